/*
 * Wraps either a house (type 1) or an address node (type 2) behind one pair of title and address
 * getters, and is serializable.
 */
package me.onehome.map.model;

import java.io.Serializable;

public class AddressCommon implements Serializable {

    private static final long serialVersionUID = 4L;
    public int type;
    public AddressNode addressNode;
    public HouseMini houseMini;

    /**
     * Type 1 reads houseMini and type 2 reads addressNode, so the matching object must be
     * non-null. Any other type, including the default 0, returns an empty string.
     */
    public String getTitle() {
        String title = "";
        if (type == 1) {
            title = houseMini.title;
        } else if (type == 2) {
            title = addressNode.name;
        }
        return title;
    }

    public String getAddressInfo() {
        String addressInfo = "";
        if (type == 1) {
            addressInfo = houseMini.street;
        } else if (type == 2) {
            addressInfo = addressNode.formatted_address;
        }
        return addressInfo;
    }

    /**
     * Also switches type to 2, so both getters read from this node.
     */
    public void setAddressNode(AddressNode addressNode) {
        this.type = 2;
        this.addressNode = addressNode;
    }
}
