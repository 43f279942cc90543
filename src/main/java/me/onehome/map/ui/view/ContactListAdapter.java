/*
 * Sorts the caller's list in place with ContactItemComparator when constructed. It then inflates
 * the given row layout or reuses a recycled row, and hands each row with its item to
 * populateDataForRow.
 */
package me.onehome.map.ui.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import java.util.Collections;
import java.util.List;

/** Rows of contact-like items, sorted by their index key; subclasses fill each row. */
public class ContactListAdapter extends ArrayAdapter<ContactItemInterface> {

    private final int resource;

    public ContactListAdapter(Context _context, int _resource, List<ContactItemInterface> _items) {
        super(_context, _resource, _items);
        this.resource = _resource;
        // Only the constructor sorts, so items added afterwards keep the order in which they are
        // added.
        Collections.sort(_items, new ContactItemComparator());
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView
                : LayoutInflater.from(getContext()).inflate(resource, parent, false);
        populateDataForRow(view, getItem(position), position);
        return view;
    }

    /**
     * Does nothing here; rows stay as the layout inflated them unless a subclass overrides this
     * method.
     */
    public void populateDataForRow(View parentView, ContactItemInterface item, int position) {
    }
}
