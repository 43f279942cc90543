/*
 * Holds a city's details and its geometry: a centre location plus a viewport whose corners reuse
 * Location. Only City is Serializable, so only it can be put into an intent extra.
 */
package me.onehome.map.model;

import java.io.Serializable;

public class PlaceInfo {

    public City city;
    public Geometry geometry;

    public class City implements Serializable {
        public String name;
        public String introduce;
        public String picture;
        public String id;
    }
    public class Geometry {
        public Location location;
        public Viewport viewport;
    }
    public class Location {
        public double lat;
        public double lng;
    }
    public class Viewport {
        public Location northeast;
        public Location southwest;
    }

}
