package me.onehome.map.view;

import java.util.Comparator;

public class ContactItemComparator implements Comparator<ContactItemInterface>
{
    @Override
    public int compare(ContactItemInterface lhs, ContactItemInterface rhs) 
    {
    	if(lhs.getItemForIndex()!=null && rhs.getItemForIndex()!=null){
    		return lhs.getItemForIndex().compareTo(rhs.getItemForIndex());
    	}else{
    		// A null key sorts before any other, and two null keys are equal.
    		return lhs.getItemForIndex() == null ? (rhs.getItemForIndex() == null ? 0 : -1) : 1;
    	}
    }
}
