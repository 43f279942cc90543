/*
 * Stores a device's collected places in the collect_location table and reads them back as
 * AddressNode, Scenic or HouseMini objects. makeCV flattens an object into one row whose type
 * column records its subclass, and getAddressBase reads that column to hand the row to
 * getHouseMini, getAddressNode or getScenic. Every database method locks on the shared DBHelper,
 * opens the database, does its work and closes it again, so no connection outlives a call. Every
 * read and delete filters by imei, so several device ids can share the table without seeing each
 * other's rows.
 */
package me.onehome.map.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import me.onehome.map.model.AddressBase;
import me.onehome.map.model.AddressNode;
import me.onehome.map.model.HouseMini;
import me.onehome.map.model.Scenic;

public class CollectLocationDBManager {
    public static final String TAG = CollectLocationDBManager.class.getSimpleName();

    /**
     * Built once by getInstance and then handed to every caller.
     */
    private static CollectLocationDBManager collectLocationDBManager = null;
    /**
     * Static and set by getInstance; it is also the monitor every database method locks on, so
     * their open, work and close sequences run one after another.
     */
    private static DBHelper helper;
    private String tableName = DBHelper.TABLE_COLLECT_LOCATION;

    /**
     * Only the first call's context is used; later calls return the existing instance and ignore
     * their argument.
     */
    public static CollectLocationDBManager getInstance(Context context) {
        if (collectLocationDBManager == null) {
            helper = DBHelper.getInstance(context);
            collectLocationDBManager = new CollectLocationDBManager();
        }
        return collectLocationDBManager;
    }


    /**
     * 插入一条收藏地点
     */
    public void insert(String IMEI, AddressBase addressBase) {
        // Holding the helper's lock makes this whole insert finish before another method of this
        // class opens or closes the database.
        synchronized (helper) {
            SQLiteDatabase db = helper.getWritableDatabase();
            // The insert gets its own transaction, committed because setTransactionSuccessful runs
            // before endTransaction. Nothing checks for an existing row, so collecting the same
            // place twice stores two rows. db.insert reports failure by returning -1 rather than
            // throwing, and that value is not read here.
            db.beginTransaction();
            //把计算要好插入数据库的内容放到一起
            ContentValues cv = makeCV(IMEI, addressBase);
            //执行插入操作
            db.insert(tableName, null, cv);
            //设置事务的一个标记
            db.setTransactionSuccessful();
            //事务结束
            if (db != null) {
                db.endTransaction();
                db.close();
            }
        }
    }

    /***
     * 添加所有字段的值到ContentValues中
     *
     * @return ContentValues
     */
    ContentValues makeCV(String IMEI, AddressBase addressBase) {
        // Only imei, the server id and the columns of the matching subclass are filled; the other
        // subclasses' columns are left out and so stored as NULL. An object of none of the three
        // subclasses gets no type value, so no typed lookup or typed delete below can match its
        // row.
        ContentValues cv = new ContentValues();
        cv.put(DBHelper.COLUMN_IMEI, IMEI);
        cv.put(DBHelper.COLUMN_COLLECT_LOCATION_SERVER_DATABASE_ID, addressBase.serverDatabaseId);
        // The type value written in each branch must equal the literal that the matching lookup
        // and delete bind for that subclass, or the row can never be found or removed by type.
        if (addressBase instanceof AddressNode) {
            AddressNode addressNode = (AddressNode) addressBase;
            cv.put(DBHelper.COLUMN_COLLECT_LOCATION_TPYE, AddressBase.TYPE_AddressNode);
            cv.put(DBHelper.COLUMN_COLLECT_LOCATION_TITLE, addressNode.name);
            cv.put(DBHelper.COLUMN_COLLECT_LOCATION_LEVEL, addressNode.level);
            cv.put(DBHelper.COLUMN_COLLECT_LOCATION_PLACE_ID, addressNode.place_id);
            // These coordinates go into REAL columns but getAddressNode reads them back through
            // getFloat, so only about seven significant digits survive; 31.2304567 comes back near
            // 31.230457.
            cv.put(DBHelper.COLUMN_COLLECT_LOCATION_LATITUDE, addressNode.latitude);
            cv.put(DBHelper.COLUMN_COLLECT_LOCATION_ZONELEVEL, addressNode.zoneLevel);
            cv.put(DBHelper.COLUMN_COLLECT_LOCATION_LONGITUDE, addressNode.longitude);
            cv.put(DBHelper.COLUMN_COLLECT_LOCATION_SEARCH_TYPE, addressNode.searchType);
            cv.put(DBHelper.COLUMN_COLLECT_LOCATION_ADDRESS_INFO, addressNode.formatted_address);
            cv.put(DBHelper.COLUMN_COLLECT_LOCATION_CITYMAINPICTURE, addressNode.cityMainPicture);
            cv.put(DBHelper.COLUMN_COLLECT_LOCATION_INTRODUCE, addressNode.introduce);
        } else if (addressBase instanceof Scenic) {
            Scenic scenic = (Scenic) addressBase;
            cv.put(DBHelper.COLUMN_COLLECT_LOCATION_TPYE, AddressBase.TYPE_Scenic);
            cv.put(DBHelper.COLUMN_COLLECT_LOCATION_MARK, scenic.mark);
            cv.put(DBHelper.COLUMN_COLLECT_LOCATION_RANK, scenic.rank);
            cv.put(DBHelper.COLUMN_COLLECT_LOCATION_TITLE, scenic.name);
            cv.put(DBHelper.COLUMN_COLLECT_LOCATION_SCENIC_ID, scenic.id);
            // spotType later sorts scenic rows in queryMap: 0 goes to the Scenic list, 1 to Cate
            // and 2 to Shop.
            cv.put(DBHelper.COLUMN_COLLECT_LOCATION_SPOTTYPE, scenic.spotType);
            cv.put(DBHelper.COLUMN_COLLECT_LOCATION_LATITUDE, scenic.latitude);
            cv.put(DBHelper.COLUMN_COLLECT_LOCATION_CITY_NAME, scenic.cityName);
            cv.put(DBHelper.COLUMN_COLLECT_LOCATION_LONGITUDE, scenic.longitude);
            cv.put(DBHelper.COLUMN_COLLECT_LOCATION_ADDRESS_INFO, scenic.address);
            cv.put(DBHelper.COLUMN_COLLECT_LOCATION_MAIN_PICTURE_URL, scenic.newUrl);
        } else if (addressBase instanceof HouseMini) {
            HouseMini houseMini = (HouseMini) addressBase;
            cv.put(DBHelper.COLUMN_COLLECT_LOCATION_TPYE, AddressBase.TYPE_HouseMini);
            cv.put(DBHelper.COLUMN_COLLECT_LOCATION_TITLE, houseMini.title);
            cv.put(DBHelper.COLUMN_COLLECT_LOCATION_HOUSE_ID, houseMini.id);
            // price_per_night is a REAL column, so SQLite stores numeric-looking text as a real
            // number and getString later returns it in that form; "120" comes back as "120.0".
            // Text that does not look numeric stays text.
            cv.put(DBHelper.COLUMN_COLLECT_LOCATION_PRICE_PER_NIGHT, houseMini.pricePerNight);
            cv.put(DBHelper.COLUMN_COLLECT_LOCATION_LATITUDE, houseMini.latitude);
            cv.put(DBHelper.COLUMN_COLLECT_LOCATION_LONGITUDE, houseMini.longitude);
            // address_info is shared by street, scenic.address and formatted_address; only the
            // type column tells which field it fills when read back.
            cv.put(DBHelper.COLUMN_COLLECT_LOCATION_ADDRESS_INFO, houseMini.street);
            cv.put(DBHelper.COLUMN_COLLECT_LOCATION_MAIN_PICTURE_URL, houseMini.newUrl);
        }
        return cv;
    }

    /**
     * 清空表
     */
    public void clearTable(String IMEI) {
        // Removes only rows whose imei equals the argument; other device ids keep their rows. If
        // the delete throws, the exception is swallowed and endTransaction, with no success mark
        // set, rolls it back.
        synchronized (helper) {
            SQLiteDatabase db = null;
            try {
                db = helper.getWritableDatabase();
                db.beginTransaction();
                db.delete(tableName, DBHelper.COLUMN_IMEI + " = ?", new String[]{IMEI});
                db.setTransactionSuccessful();

            } catch (Exception e) {

            } finally {

                if (db != null) {
                    db.endTransaction();
                    db.close();
                }
            }
        }
    }

    /**
     * The type picks the column that id is matched against: house_id for 1, place_id for 2, scenic_id for 3. Any
     * other type deletes nothing but still commits. Exceptions are caught here, so the caller sees
     * no difference between a failed delete and one that matched nothing.
     */
    public void delete(String IMEI, int type, String id) {

        synchronized (helper) {
            SQLiteDatabase db = null;
            try {
                db = helper.getWritableDatabase();
                db.beginTransaction();

                // Every bound argument is text, but house_id and type have INTEGER affinity, so
                // SQLite converts "42" to 42 before comparing; a numeric id passed as a string
                // still matches.
                if (type == AddressBase.TYPE_HouseMini) {
                    db.delete(tableName, DBHelper.COLUMN_IMEI + " = ? and " + DBHelper.COLUMN_COLLECT_LOCATION_TPYE + " = ? and " + DBHelper.COLUMN_COLLECT_LOCATION_HOUSE_ID + " = ? ",
                            new String[]{IMEI, "1", id});
                } else if (type == AddressBase.TYPE_AddressNode) {
                    db.delete(tableName, DBHelper.COLUMN_IMEI + " = ? and " + DBHelper.COLUMN_COLLECT_LOCATION_TPYE + " = ? and " + DBHelper.COLUMN_COLLECT_LOCATION_PLACE_ID + " = ? ",
                            new String[]{IMEI, "2", id});
                } else if (type == AddressBase.TYPE_Scenic) {
                    db.delete(tableName, DBHelper.COLUMN_IMEI + " = ? and " + DBHelper.COLUMN_COLLECT_LOCATION_TPYE + " = ? and " + DBHelper.COLUMN_COLLECT_LOCATION_SCENIC_ID + " = ? ",
                            new String[]{IMEI, "3", id});

                }
                db.setTransactionSuccessful();

            } catch (Exception e) {

            } finally {

                if (db != null) {
                    db.endTransaction();
                    db.close();
                }
            }
        }

    }

    /**
     * 查询指定
     */
    public AddressNode queryAddressNode(String IMEI, String place_id) {
        // Takes whichever matching row the cursor yields first; duplicates can exist and no ORDER
        // BY is given. The result is null when nothing matches.
        AddressNode addressNode = null;
        synchronized (helper) {
            SQLiteDatabase db = null;
            Cursor c = null;
            try {
                db = helper.getReadableDatabase();
                db.beginTransaction();
                c = db.rawQuery("SELECT * FROM " + tableName +
                                " WHERE " + DBHelper.COLUMN_IMEI + " = ?" +
                                " and " + DBHelper.COLUMN_COLLECT_LOCATION_TPYE + " = ?"
                                + " and " + DBHelper.COLUMN_COLLECT_LOCATION_PLACE_ID + " = ? ",
                        new String[]{IMEI, "2", place_id});
                if (c != null && c.moveToNext()) {
                    addressNode = getAddressNode(c);
                }
                //设置事务注志
                db.setTransactionSuccessful();
                // Returning from inside try still runs finally, which closes the cursor and
                // database; the node's fields were already copied out, so closing is harmless.
                return addressNode;
            } catch (Exception ex) {
            } finally {
                if (c != null) {
                    c.close();
                }

                if (db != null) {
                    db.endTransaction();
                    db.close();
                }
            }
            // Reached only after a caught exception, which the caller sees exactly like "not
            // found".
            return null;
        }
    }

    /**
     * 查询指定
     */
    public Scenic queryScenicById(String IMEI, String scenicId) {
        Scenic scenic = null;
        synchronized (helper) {
            SQLiteDatabase db = null;
            Cursor c = null;
            try {
                db = helper.getReadableDatabase();
                db.beginTransaction();
                // scenic_id is a TEXT column, so the id is compared as an exact string; "007" does
                // not match "7".
                c = db.rawQuery("SELECT * FROM " + tableName +
                                " WHERE " + DBHelper.COLUMN_IMEI + " = ?" +
                                " and " + DBHelper.COLUMN_COLLECT_LOCATION_TPYE + " = ?"
                                + " and " + DBHelper.COLUMN_COLLECT_LOCATION_SCENIC_ID + " = ? ",
                        new String[]{IMEI, "3", scenicId});
                if (c != null && c.moveToNext()) {

                    scenic = getScenic(c);
                }
                //设置事务注志
                db.setTransactionSuccessful();
                // As in queryAddressNode, finally closes everything before the scenic reaches the
                // caller.
                return scenic;
            } catch (Exception ex) {
            } finally {
                if (c != null) {
                    c.close();
                }

                if (db != null) {
                    db.endTransaction();
                    db.close();
                }
            }
            // Only an exception leads here; it looks the same as a missing scenic.
            return null;
        }
    }

    /**
     * The collected house with this id, or null.
     */
    public HouseMini queryHouseMini(String IMEI, long houseId) {
        synchronized (helper) {
            SQLiteDatabase db = helper.getReadableDatabase();
            Cursor c = db.rawQuery("SELECT * FROM " + tableName + " WHERE " + DBHelper.COLUMN_IMEI + " = ? and "
                            + DBHelper.COLUMN_COLLECT_LOCATION_TPYE + " = ? and " + DBHelper.COLUMN_COLLECT_LOCATION_HOUSE_ID + " = ? ",
                    new String[]{IMEI, "1", String.valueOf(houseId)});
            // Unlike the other lookups there is no catch and no transaction, so a failure inside
            // getHouseMini reaches the caller. Once the cursor exists, finally closes it and the
            // database after the result is built.
            try {
                return c.moveToNext() ? getHouseMini(c) : null;
            } finally {
                c.close();
                db.close();
            }
        }
    }

    /**
     * The readers look columns up by name, so they need a row holding every named column, as
     * SELECT * gives.
     */
    HouseMini getHouseMini(Cursor c) {
        HouseMini houseMini = new HouseMini();
        houseMini.id = c.getLong(c.getColumnIndex(DBHelper.COLUMN_COLLECT_LOCATION_HOUSE_ID));
        houseMini.serverDatabaseId = c.getString(c.getColumnIndex(DBHelper.COLUMN_COLLECT_LOCATION_SERVER_DATABASE_ID));
        houseMini.title = c.getString(c.getColumnIndex(DBHelper.COLUMN_COLLECT_LOCATION_TITLE));
        houseMini.pricePerNight = c.getString(c.getColumnIndex(DBHelper.COLUMN_COLLECT_LOCATION_PRICE_PER_NIGHT));
        houseMini.street = c.getString(c.getColumnIndex(DBHelper.COLUMN_COLLECT_LOCATION_ADDRESS_INFO));
        houseMini.newUrl = c.getString(c.getColumnIndex(DBHelper.COLUMN_COLLECT_LOCATION_MAIN_PICTURE_URL));
        houseMini.latitude = c.getDouble(c.getColumnIndex(DBHelper.COLUMN_COLLECT_LOCATION_LATITUDE));
        houseMini.longitude = c.getDouble(c.getColumnIndex(DBHelper.COLUMN_COLLECT_LOCATION_LONGITUDE));
        return houseMini;
    }

    /**
     * Reads back the same fields makeCV writes for an AddressNode. A new field needs a column in
     * DBHelper, an upgrade step there, a put in makeCV and a read here.
     */
    AddressNode getAddressNode(Cursor c) {
        AddressNode addressNode = new AddressNode();
        addressNode.place_id = c.getString(c.getColumnIndex(DBHelper.COLUMN_COLLECT_LOCATION_PLACE_ID));
        addressNode.serverDatabaseId = c.getString(c.getColumnIndex(DBHelper.COLUMN_COLLECT_LOCATION_SERVER_DATABASE_ID));
        addressNode.name = c.getString(c.getColumnIndex(DBHelper.COLUMN_COLLECT_LOCATION_TITLE));
        addressNode.formatted_address = c.getString(c.getColumnIndex(DBHelper.COLUMN_COLLECT_LOCATION_ADDRESS_INFO));
        addressNode.latitude = c.getFloat(c.getColumnIndex(DBHelper.COLUMN_COLLECT_LOCATION_LATITUDE));
        addressNode.longitude = c.getFloat(c.getColumnIndex(DBHelper.COLUMN_COLLECT_LOCATION_LONGITUDE));
        addressNode.level = c.getString(c.getColumnIndex(DBHelper.COLUMN_COLLECT_LOCATION_LEVEL));
        addressNode.searchType = c.getInt(c.getColumnIndex(DBHelper.COLUMN_COLLECT_LOCATION_SEARCH_TYPE));
        addressNode.zoneLevel = c.getInt(c.getColumnIndex(DBHelper.COLUMN_COLLECT_LOCATION_ZONELEVEL));
        addressNode.cityMainPicture = c.getString(c.getColumnIndex(DBHelper.COLUMN_COLLECT_LOCATION_CITYMAINPICTURE));
        addressNode.introduce = c.getString(c.getColumnIndex(DBHelper.COLUMN_COLLECT_LOCATION_INTRODUCE));
        return addressNode;
    }

    /**
     * mark is read with getFloat, but rank, stored in a REAL column, is read with getInt, which
     * drops a fraction: 4.5 becomes 4.
     */
    Scenic getScenic(Cursor c) {
        Scenic scenic = new Scenic();
        scenic.id = c.getString(c.getColumnIndex(DBHelper.COLUMN_COLLECT_LOCATION_SCENIC_ID));
        scenic.serverDatabaseId = c.getString(c.getColumnIndex(DBHelper.COLUMN_COLLECT_LOCATION_SERVER_DATABASE_ID));
        scenic.name = c.getString(c.getColumnIndex(DBHelper.COLUMN_COLLECT_LOCATION_TITLE));
        scenic.address = c.getString(c.getColumnIndex(DBHelper.COLUMN_COLLECT_LOCATION_ADDRESS_INFO));
        scenic.latitude = c.getFloat(c.getColumnIndex(DBHelper.COLUMN_COLLECT_LOCATION_LATITUDE));
        scenic.longitude = c.getFloat(c.getColumnIndex(DBHelper.COLUMN_COLLECT_LOCATION_LONGITUDE));
        scenic.cityName = c.getString(c.getColumnIndex(DBHelper.COLUMN_COLLECT_LOCATION_CITY_NAME));
        scenic.newUrl = c.getString(c.getColumnIndex(DBHelper.COLUMN_COLLECT_LOCATION_MAIN_PICTURE_URL));
        scenic.mark = c.getFloat(c.getColumnIndex(DBHelper.COLUMN_COLLECT_LOCATION_MARK));
        scenic.rank = c.getInt(c.getColumnIndex(DBHelper.COLUMN_COLLECT_LOCATION_RANK));
        scenic.spotType = c.getInt(c.getColumnIndex(DBHelper.COLUMN_COLLECT_LOCATION_SPOTTYPE));
        return scenic;
    }

    /**
     * Returns null for any type other than 1, 2 or 3, so the list from query can hold null entries.
     */
    AddressBase getAddressBase(Cursor c) {
        AddressBase addressBase = null;
        // Each row is rebuilt only by the reader for its stored type, so no row is read with
        // another subclass's fields.
        int type = c.getInt(c.getColumnIndex(DBHelper.COLUMN_COLLECT_LOCATION_TPYE));
        if (type == AddressBase.TYPE_HouseMini) {
            addressBase = getHouseMini(c);
        } else if (type == AddressBase.TYPE_AddressNode) {
            addressBase = getAddressNode(c);
        } else if (type == AddressBase.TYPE_Scenic) {
            addressBase = getScenic(c);
        }

        return addressBase;
    }

    /**
     * 查询表中的所有数据
     */
    public List<AddressBase> query(String IMEI) {

        // key_id is AUTOINCREMENT and sorted DESC, so the newest rows come first: rows given ids
        // 1, 2, 3 return as 3, 2, 1. If an exception stops the loop, the rows already read stay in
        // the list and are returned with no sign of failure.
        List<AddressBase> addressBaseList = new ArrayList<>();

        synchronized (helper) {
            SQLiteDatabase db = null;
            Cursor c = null;
            try {
                db = helper.getReadableDatabase();
                db.beginTransaction();

                //把表中的数据查询出来赋值给Cursor对象c
                c = db.query(tableName, null, DBHelper.COLUMN_IMEI + " = ? ",
                        new String[]{IMEI}, null, null, DBHelper.COLUMN_COLLECT_LOCATION_KEY_ID + " DESC", null);
                while (c.moveToNext()) {
                    addressBaseList.add(getAddressBase(c));
                }
                db.setTransactionSuccessful();

            } catch (Exception ex) {
            } finally {
                if (c != null) {
                    c.close();
                }

                if (db != null) {
                    db.endTransaction();
                    db.close();
                }
            }
        }

        return addressBaseList;
    }

    public HashMap<String, ArrayList> queryMap(String IMEI) {

        // Houses go into no list, and scenic rows whose spotType is not 0, 1 or 2 are dropped.
        HashMap<String, ArrayList> hasMap = new HashMap<>();

        ArrayList<Scenic> scenicList = new ArrayList<>();

        ArrayList<Scenic> cateList = new ArrayList<>();

        ArrayList<Scenic> shopList = new ArrayList<>();

        ArrayList<AddressNode> addressNodeList = new ArrayList<>();


        synchronized (helper) {
            SQLiteDatabase db = null;
            Cursor c = null;
            try {
                db = helper.getReadableDatabase();
                db.beginTransaction();

                //把表中的数据查询出来赋值给Cursor对象c
                c = db.query(tableName, null, DBHelper.COLUMN_IMEI + " = ? ", new String[]{IMEI}, null, null, DBHelper.COLUMN_COLLECT_LOCATION_KEY_ID + " DESC", null);
                //判断是否已经移到尾部
                while (c.moveToNext()) {
                    // COLUMN_HISTORY_LOCATION_TPYE holds the same name, "type", as the collect
                    // table's column, so it reads this table's type column.
                    int type = c.getInt(c.getColumnIndex(DBHelper.COLUMN_HISTORY_LOCATION_TPYE));
                    if (type == AddressBase.TYPE_AddressNode) {
                        AddressNode addressNode = getAddressNode(c);
                        addressNodeList.add(addressNode);
                    } else if (type == AddressBase.TYPE_Scenic) {

                        Scenic scenic = getScenic(c);
                        if (scenic.spotType == 0) {
                            scenicList.add(scenic);

                        } else if (scenic.spotType == 1) {
                            cateList.add(scenic);

                        } else if (scenic.spotType == 2) {
                            shopList.add(scenic);

                        }
                    }

                }
                //设置事务注志
                db.setTransactionSuccessful();

                // The four keys are added only after the loop ends without an exception. On
                // failure the map comes back empty rather than holding empty lists, so get on any
                // of these keys can return null.
                hasMap.put("Scenic", scenicList);
                hasMap.put("Cate", cateList);
                hasMap.put("Shop", shopList);
                hasMap.put("Place", addressNodeList);

            } catch (Exception ex) {
            } finally {
                if (c != null) {
                    c.close();
                }

                if (db != null) {
                    db.endTransaction();
                    db.close();
                }
            }
        }

        return hasMap;
    }
}
