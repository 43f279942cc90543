/*
 * Holds one place parsed from search results, with its place id, name, formatted address and type,
 * plus the coordinates inherited from AddressBase. Code that treats it as an AddressBase gets name
 * as the title and formatted_address as the address info, and toString prints every field for
 * logging.
 */
package me.onehome.map.parser;

import me.onehome.map.model.AddressBase;

public class ParserAddressNode extends AddressBase {

    public String place_id;
    public String name;
    public String formatted_address;

    public String type;

    @Override
    public String getTitle() {
        return name;
    }

    @Override
    public String getAddressInfo() {
        return formatted_address;
    }

    @Override
    public String toString() {
        return "AddressNode{" +
                "place_id='" + place_id + '\'' +
                ", name='" + name + '\'' +
                ", formatted_address='" + formatted_address + '\'' +
                ", latitude=" + latitude +
                ", longitude=" + longitude +
                ", type='" + type + '\'' +
                '}';
    }
}
