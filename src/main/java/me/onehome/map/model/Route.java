package me.onehome.map.model;

import java.io.Serializable;

/**
 * Passed as the "route" extra. All coordinates are kept as strings, so readers must parse them.
 */
public class Route implements Serializable {
    private static final long serialVersionUID = 1L;

    public String type;
    /**
     * destination	String	目的地名字
     * destinationLat	String	目的地的纬度
     * destinationLng	String	目的地的经度
     * starting String
     * 起点名字
     * startLat / startLng String
     * 起点的经纬度
     */
    public String destination;
    public String destinationLat;
    public String destinationLng;
    public String starting;
    public String startLat;
    public String startLng;

    public String myLongitude;//记录用户所在的经纬度
    public String myLatitude;

}
