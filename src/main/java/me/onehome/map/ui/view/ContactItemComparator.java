package me.onehome.map.ui.view;

import java.util.Comparator;

/**
 * Sorts items by their index key with String.compareTo, which is case-sensitive.
 */
public class ContactItemComparator implements Comparator<ContactItemInterface> {

	@Override
	public int compare(ContactItemInterface lhs, ContactItemInterface rhs) {
		if(lhs.getItemForIndex()==null||rhs.getItemForIndex()==null){
			return -1;
		}
		return lhs.getItemForIndex().compareTo(rhs.getItemForIndex());
	}

}
