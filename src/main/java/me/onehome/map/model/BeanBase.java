package me.onehome.map.model;

import java.io.Serializable;
import java.util.Date;

import me.onehome.map.utils.string.DateUtil;

import org.json.JSONObject;

/**
 * Base of the beans filled from the server's JSON: a local id and the server's date format.
 */
public class BeanBase implements Serializable {

    public int _id;

    public BeanBase() {
    }

    /** Fills the fields from json; false when it cannot. */
    public boolean fromJSONObject(JSONObject json) {
        return false;
    }

    public static Date strToDate1(String date) {
        return DateUtil.strToDate1(date);
    }
}
