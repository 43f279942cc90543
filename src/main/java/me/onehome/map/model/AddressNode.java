/*
 * A searched place shown on the map, with a south-west/north-east bounding box, a name and a
 * formatted address. Its title is name and its address line is formatted_address.
 */
package me.onehome.map.model;

public class AddressNode extends AddressBase {
    public double latitudeSW;
    public double longitudeSW;
    public double latitudeNE;
    public double longitudeNE;
    public String name;
    public String formatted_address;
    public String level;
    public String type;
    public String place_id;
    public int zoneLevel;
    public int searchType;

    public String cityMainPicture;
    public String introduce;

    public AddressNode() {
    }

    @Override
    public String getTitle() {
        return name;
    }

    @Override
    public String getAddressInfo() {
        return formatted_address;
    }
}
