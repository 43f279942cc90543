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
    		// If either key is null, lhs sorts first, whichever side the null is on.
    		return -1;
    	}
    }
}
