/*
 * A parsed place on the map, a smaller form of AddressNode without bounds. Its title is name and
 * its address line is formatted_address.
 */
package me.onehome.map.model;

/**
 * 解析地址信息
 */
public class ParserAddressNode extends AddressBase {

    public String place_id;
    public String type;
    public String formatted_address;
    public String name;
    public int zoneLevel;

    public ParserAddressNode() {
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
