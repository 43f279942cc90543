/*
 * A plain AddressBase whose title is its name and whose address is its formatted address, plus a
 * helper that parses year-month-day text into a Date.
 */
package me.onehome.map.db;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import me.onehome.map.model.AddressBase;

public class DataBean extends AddressBase implements Serializable {
    public int _id;
    public String name;
    public String formatted_address;

    @Override
    public String getTitle() {
        return name;
    }

    @Override
    public String getAddressInfo() {
        return formatted_address;
    }

    public static Date strToDate2(String date) {

        // Returns null when parsing fails. The default lenient parse rolls out-of-range fields
        // over and ignores any text after the date.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");

        Date d = null;

        try {

            d = format.parse(date);

        } catch (ParseException e) {

            e.printStackTrace();

        }

        return d;

    }
}
