package me.onehome.map.ui.view;

import java.util.Comparator;

/**
 * Sorts items by their index key with String.compareTo, which is case-sensitive; items without a
 * key come first.
 */
public class ContactItemComparator implements Comparator<ContactItemInterface> {

	@Override
	public int compare(ContactItemInterface lhs, ContactItemInterface rhs) {
		if(lhs.getItemForIndex()==null||rhs.getItemForIndex()==null){
			return lhs.getItemForIndex()==rhs.getItemForIndex() ? 0 : lhs.getItemForIndex()==null ? -1 : 1;
		}
		return lhs.getItemForIndex().compareTo(rhs.getItemForIndex());
	}

}
