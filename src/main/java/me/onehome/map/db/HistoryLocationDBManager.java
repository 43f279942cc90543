/*
 * Keeps a per-device history of chosen places in the history_location table. Each row holds one of
 * three AddressBase kinds, told apart by a type column. makeCV turns an object into column values
 * for insert, and getAddressBase reads the type column and hands the row to the matching reader to
 * rebuild the object. All methods share one static database handle and use the DBHelper instance
 * as their lock. Each public operation reopens the handle if it is closed, runs inside a
 * transaction and closes the handle when it finishes, so getInstance must run first to set the
 * helper and handle.
 */
package me.onehome.map.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import me.onehome.map.model.AddressBase;
import me.onehome.map.model.AddressNode;
import me.onehome.map.model.HouseMini;
import me.onehome.map.model.Scenic;
import me.onehome.map.utils.string.StringUtils;

public class HistoryLocationDBManager {

    public final static String TAG = HistoryLocationDBManager.class.getSimpleName();
    /**
     * Created lazily on the first getInstance call; later calls return it and do not use their
     * Context.
     */
    private static HistoryLocationDBManager historyLocationDBManager = null;
    /**
     * Serves both as the factory for the handle and as the lock object that every database method
     * synchronizes on.
     */
    private static DBHelper helper;
    /**
     * Shared by all methods and replaced with a fresh handle whenever a method finds it closed.
     */
    private static SQLiteDatabase db;

    /**
     * Every query, insert and delete targets this table, and each one filters or tags rows by the
     * imei column.
     */
    private String tableName = "history_location";

    /**
     * The helper is fetched and a writable handle opened only on the first call, so the Context
     * argument matters only then.
     */
    public static HistoryLocationDBManager getInstance(Context context) {
        if (historyLocationDBManager == null) {
            helper = DBHelper.getInstance(context);
            synchronized (helper) {
                db = helper.getWritableDatabase();
            }

            historyLocationDBManager = new HistoryLocationDBManager();
        }

        return historyLocationDBManager;
    }

    /**
     * Adds one history row built by makeCV. Any exception is caught and dropped, so the call
     * returns normally whether or not the row was written.
     */
    public void insert(String IMEI, AddressBase address) {
        try {
            synchronized (helper) {
                // The previous operation closed the handle in its finally block, so it is reopened
                // here before use.
                if (!db.isOpen()) {
                    db = helper.getWritableDatabase();
                }
                db.beginTransaction();
                try {
                    ContentValues cv = makeCV(IMEI, address);
                    db.insert(tableName, null, cv);
                    db.setTransactionSuccessful();
                } catch (Exception e) {
                } finally {
                    db.endTransaction();
                    // Closing after every call is why each method checks isOpen before it starts.
                    db.close();
                }
            }
        } catch (Exception ex) {
        }
    }

    // type: 1 = house, 2 = address node, 3 = scenic spot
    ContentValues makeCV(String IMEI, AddressBase addressBase) {
        ContentValues cv = new ContentValues();
        cv.put("imei", IMEI);
        // An AddressNode fills the place columns. The types list and the four bounding-box corners
        // are written only when types is non-empty, and getAddressNode reads the corners back only
        // under the same condition.
        if (addressBase instanceof AddressNode) {
            AddressNode addressNode = (AddressNode) addressBase;
            cv.put("type", AddressBase.TYPE_AddressNode);
            cv.put("place_id", addressNode.place_id);
            cv.put("title", addressNode.name);
            cv.put("address_info", addressNode.formatted_address);
            cv.put("longitude", addressNode.longitude);
            cv.put("latitude", addressNode.latitude);
            cv.put("searchType", addressNode.searchType);
            cv.put("level", addressNode.level);
            cv.put("region", addressNode.region);
            cv.put("zoneLevel", addressNode.zoneLevel);
            cv.put("cityMainPicture", addressNode.cityMainPicture);
            if (addressNode.types != null && addressNode.types.length > 0) {
                StringBuilder typesSb = new StringBuilder();
                // Joins types with commas and no trailing comma, so {"a","b","c"} becomes "a,b,c",
                // which getAddressNode splits back into the same array.
                int i = 0;
                while (i < addressNode.types.length) {
                    typesSb.append(addressNode.types[i]);
                    if (i != addressNode.types.length - 1) {
                        typesSb.append(",");
                    }
                    i++;
                }
                String typesStr = typesSb.toString();
                cv.put("types", typesStr);
                cv.put("latitudeNE", addressNode.latitudeNE);
                cv.put("latitudeSW", addressNode.latitudeSW);
                cv.put("longitudeNE", addressNode.longitudeNE);
                cv.put("longitudeSW", addressNode.longitudeSW);
            }
        } else if (addressBase instanceof HouseMini) {
            HouseMini houseMini = (HouseMini) addressBase;
            cv.put("type", AddressBase.TYPE_HouseMini);
            cv.put("house_id", houseMini.id);
            cv.put("title", houseMini.title);
            cv.put("price_per_night", houseMini.pricePerNight);
            cv.put("address_info", houseMini.street);
            cv.put("longitude", houseMini.longitude);
            cv.put("latitude", houseMini.latitude);
            cv.put("main_picture_url", houseMini.newUrl);

        } else if (addressBase instanceof Scenic) {
            Scenic scenic = (Scenic) addressBase;
            cv.put("type", AddressBase.TYPE_Scenic);
            cv.put("scenic_id", scenic.id);
            cv.put("title", scenic.name);
            cv.put("address_info", scenic.address);
            cv.put("longitude", scenic.longitude);
            cv.put("latitude", scenic.latitude);
            cv.put("main_picture_url", scenic.newUrl);
            cv.put("city_name", scenic.cityName);
            cv.put("mark", scenic.mark);
            cv.put("rank", scenic.rank);
            cv.put("region", scenic.region);
            cv.put("level", scenic.level);
        }
        // For an object of any other kind, only imei is set.
        return cv;
    }

    /**
     * Deletes every history row stored for the given device.
     */
    public void clearTable(String IMEI) {

        synchronized (helper) {
            if (!db.isOpen()) {
                db = helper.getWritableDatabase();
            }
            db.beginTransaction();
            try {

                String whereClause = "imei = ?";
                String[] whereArgs = new String[]{IMEI};
                db.delete(tableName, whereClause, whereArgs);
                db.setTransactionSuccessful();
            } catch (Exception e) {
            } finally {
                db.endTransaction();
                db.close();
            }
        }
    }

    /**
     * Removes one item's rows, matched by device, kind and that kind's own id column. The type is
     * matched as a literal string, not through the constant. An unrecognised type deletes nothing
     * but still commits the empty transaction.
     */
    public void delete(String IMEI, int type, String id) {

        synchronized (helper) {
            if (!db.isOpen()) {
                db = helper.getWritableDatabase();
            }
            db.beginTransaction();
            try {
                if (type == AddressBase.TYPE_HouseMini) {
                    String whereClause = "imei = ? and type = ? and house_id = ? ";
                    String[] whereArgs = new String[]{IMEI, "1", id};
                    db.delete(tableName, whereClause, whereArgs);
                } else if (type == AddressBase.TYPE_AddressNode) {
                    String whereClause = "imei = ? and type = ? and place_id = ? ";
                    String[] whereArgs = new String[]{IMEI, "2", id};
                    db.delete(tableName, whereClause, whereArgs);
                } else if (type == AddressBase.TYPE_Scenic) {
                    String whereClause = "imei = ? and type = ? and scenic_id = ? ";
                    String[] whereArgs = new String[]{IMEI, "3", id};
                    db.delete(tableName, whereClause, whereArgs);
                }
                db.setTransactionSuccessful();
            } catch (Exception e) {
            } finally {
                db.endTransaction();
                db.close();
            }
        }
    }

    /**
     * Picks the id column that fits each kind. The int house id becomes a String with + "" because
     * delete takes a String id. An object of any other kind causes no delete call.
     */
    public void delete(String IMEI, AddressBase addressBase) {
        if (addressBase instanceof AddressNode) {
            AddressNode addressNode = (AddressNode) addressBase;
            delete(IMEI, AddressBase.TYPE_AddressNode, addressNode.place_id);
        } else if (addressBase instanceof HouseMini) {
            HouseMini houseMini = (HouseMini) addressBase;
            delete(IMEI, AddressBase.TYPE_HouseMini, houseMini.id + "");
        } else if (addressBase instanceof Scenic) {
            Scenic scenic = (Scenic) addressBase;
            delete(IMEI, AddressBase.TYPE_Scenic, scenic.id);
        }
    }

    /**
     * price_per_night is read through getFloat, so a stored 120 comes back as the string "120.0".
     */
    HouseMini getHouseMini(Cursor c) {
        HouseMini houseMini = new HouseMini();
        houseMini.id = c.getInt(c.getColumnIndex("house_id"));
        houseMini.title = c.getString(c.getColumnIndex("title"));
        houseMini.pricePerNight = String.valueOf(c.getFloat(c.getColumnIndex("price_per_night")));
        houseMini.street = c.getString(c.getColumnIndex("address_info"));
        houseMini.latitude = c.getFloat(c.getColumnIndex("latitude"));
        houseMini.longitude = c.getFloat(c.getColumnIndex("longitude"));
        houseMini.newUrl = c.getString(c.getColumnIndex("main_picture_url"));
        return houseMini;
    }

    AddressNode getAddressNode(Cursor c) {
        AddressNode addressNode = new AddressNode();
        addressNode.place_id = c.getString(c.getColumnIndex("place_id"));
        addressNode.name = c.getString(c.getColumnIndex("title"));
        addressNode.formatted_address = c.getString(c.getColumnIndex("address_info"));
        addressNode.latitude = c.getFloat(c.getColumnIndex("latitude"));
        addressNode.longitude = c.getFloat(c.getColumnIndex("longitude"));
        addressNode.searchType = c.getInt(c.getColumnIndex("searchType"));
        addressNode.level = c.getString(c.getColumnIndex("level"));
        addressNode.zoneLevel = c.getInt(c.getColumnIndex("zoneLevel"));
        addressNode.cityMainPicture = c.getString(c.getColumnIndex("cityMainPicture"));
        addressNode.region = c.getString(c.getColumnIndex("region"));

        // A null or empty types column means the bounding box was not written, so the corner
        // fields keep their defaults.
        String typesStr = c.getString(c.getColumnIndex("types"));
        if (!StringUtils.isEmpty(typesStr)) {
            addressNode.types = typesStr.split(",");
            addressNode.latitudeNE = c.getFloat(c.getColumnIndex("latitudeNE"));
            addressNode.latitudeSW = c.getFloat(c.getColumnIndex("latitudeSW"));
            addressNode.longitudeNE = c.getFloat(c.getColumnIndex("longitudeNE"));
            addressNode.longitudeSW = c.getFloat(c.getColumnIndex("longitudeSW"));
        }
        return addressNode;
    }

    /**
     * Dispatches on the type column. An unknown type returns null, and query adds that null to its
     * list.
     */
    AddressBase getAddressBase(Cursor c) {
        AddressBase addressBase = null;
        int type = c.getInt(c.getColumnIndex("type"));
        if (type == AddressBase.TYPE_HouseMini) {
            addressBase = getHouseMini(c);
        } else if (type == AddressBase.TYPE_AddressNode) {
            addressBase = getAddressNode(c);
        } else if (type == AddressBase.TYPE_Scenic) {
            addressBase = getScenic(c);
        }
        return addressBase;
    }

    Scenic getScenic(Cursor c) {
        Scenic scenic = new Scenic();
        scenic.id = c.getString(c.getColumnIndex("scenic_id"));
        scenic.serverDatabaseId = c.getString(c.getColumnIndex("server_database_id"));
        scenic.name = c.getString(c.getColumnIndex("title"));
        scenic.address = c.getString(c.getColumnIndex("address_info"));
        scenic.latitude = c.getFloat((c.getColumnIndex("latitude")));
        scenic.longitude = c.getFloat((c.getColumnIndex("longitude")));
        scenic.cityName = c.getString((c.getColumnIndex("city_name")));
        scenic.newUrl = c.getString(c.getColumnIndex("main_picture_url"));
        scenic.mark = c.getFloat((c.getColumnIndex("mark")));
        scenic.rank = c.getInt((c.getColumnIndex("rank")));
        scenic.level = c.getString((c.getColumnIndex("level")));
        scenic.region = c.getString((c.getColumnIndex("region")));
        return scenic;
    }

    /**
     * Returns the device's history newest first by ordering on key_id descending. When nothing
     * matches, the list is empty. If reading fails partway, the list keeps the items read before
     * the failure.
     */
    public List<AddressBase> query(String IMEI) {
        List<AddressBase> addressBaseList = new ArrayList<>();
        synchronized (helper) {
            if (!db.isOpen()) {
                db = helper.getWritableDatabase();
            }
            db.beginTransaction();
            Cursor c = null;
            try {
                c = db.query(tableName, null, "imei= ?",
                        new String[]{String.valueOf(IMEI)}, null, null, "key_id DESC", null);

                while (c.moveToNext()) {
                    AddressBase addressBase = getAddressBase(c);
                    addressBaseList.add(addressBase);
                }
                db.setTransactionSuccessful();
            } catch (Exception e) {
            } finally {
                // The cursor is closed before the transaction ends and the handle is closed.
                if (c != null) {
                    c.close();
                }
                db.endTransaction();
                db.close();
            }
        }
        return addressBaseList;
    }
}
