/*
 * Common base of map items: coordinates, a visibility flag that starts false, region and type
 * data, and the TYPE_ codes 1 to 3. It is Serializable, so items can travel whole as intent
 * extras.
 */
package me.onehome.map.model;

import java.io.Serializable;

public abstract class AddressBase implements Serializable {
    private static final long serialVersionUID = 5L;

    public static final int TYPE_AddressNode = 2;
    public static final int TYPE_HouseMini = 1;
    public static final int TYPE_Scenic = 3;

    public double latitude;
    public double longitude;
    public boolean isShow;
    public String[] types;
    public String region;
    public String serverDatabaseId;

    public AddressBase() {
        isShow = false;
    }

    public abstract String getTitle();
    public abstract String getAddressInfo();
}
