/*
 * Holds one shared static flag, messageBol, which starts out false.
 */
package me.onehome.map.navigate;

public class EVOverall {

    public static boolean messageBol = false;

}
