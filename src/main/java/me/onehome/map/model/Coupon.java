/*
 * Plain holder of four double edges and an int width and height.
 */
package me.onehome.map.model;

public class Coupon {
    public double left;
    public double right;
    public double top;
    public double bottom;
    public int height;
    public int width;
}
