/*
 * A house listing placed on the map. Its title is title, its address line is street, and its id is
 * a long.
 */
package me.onehome.map.model;

public class HouseMini extends AddressBase {
    public String title;
    public String newUrl;//不同size的图片，逗号分割
    public String pricePerNight;//每晚价格
    public String street;//地址
    public long id;

    public HouseMini() {
    }


    @Override
    public String getTitle() {
        return title;
    }


    @Override
    public String getAddressInfo() {
        return street;
    }
}
