/*
 * A sight spot shown on the map, with rating, rank, type and a collected flag. Its title is name
 * and its address line is address. Its id is a string, unlike HouseMini's long id.
 */
package me.onehome.map.model;

public class Scenic extends AddressBase {
    public String id;//景点id
    public String name;
    public String address;//地址
    public String newUrl;//不同size的图片，逗号分割
    public String level;//级别
    public double mark;//评分
    public int rank;//热门排名
    public int spotType;//景点类型
    public String cityName;
    public boolean isCollect;

    public Scenic() {
    }


    @Override
    public String getTitle() {
        return name;
    }


    @Override
    public String getAddressInfo() {
        return address;
    }
}
