/*
 * Contract for list rows: sort key, phone prefix and display text.
 */
package me.onehome.map.view;

public interface ContactItemInterface {
    public String getItemForIndex();
    public String getPhonePrefixNum();
    public String getDisplayInfo();
}
