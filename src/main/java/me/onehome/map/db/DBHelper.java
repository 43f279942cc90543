/*
 * Owns the SQLite file that holds collected places, location history, notices and message-center
 * entries, along with the table and column names other classes use to reach them. The schema is
 * built in numbered steps: onCreate and onUpgrade both walk upgradeTo from the stored version plus
 * one up to DATABASE_VERSION, so a fresh install and an upgraded one end with the same tables.
 * getInstance keeps one shared helper, which CollectLocationDBManager also uses as its lock.
 */
package me.onehome.map.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

public class DBHelper extends SQLiteOpenHelper {

    /**
     * Set once by getInstance and never cleared.
     */
    private static DBHelper mInstance;
    public static final String DATABASE_NAME = "OneHomeMap.db";

    /**
     * Raising this number makes SQLiteOpenHelper call onUpgrade on existing files. Each new number
     * needs its own case in upgradeTo, or the default branch throws and the database fails to
     * open.
     */
    public static final int DATABASE_VERSION = 6;

    /**
     * Used by both location tables; every lookup in the manager filters on it.
     */
    public static final String COLUMN_IMEI = "imei";

    public static final String TABLE_COLLECT_LOCATION = "collect_location";
    /**
     * The collect and history constants use identical strings, so a constant from either set names
     * the same column in either table.
     */
    public static final String COLUMN_COLLECT_LOCATION_KEY_ID = "key_id";
    public static final String COLUMN_COLLECT_LOCATION_TPYE = "type";
    public static final String COLUMN_COLLECT_LOCATION_PLACE_ID = "place_id";
    public static final String COLUMN_COLLECT_LOCATION_TITLE = "title";
    public static final String COLUMN_COLLECT_LOCATION_ADDRESS_INFO = "address_info";
    public static final String COLUMN_COLLECT_LOCATION_LONGITUDE = "longitude";
    public static final String COLUMN_COLLECT_LOCATION_LATITUDE = "latitude";
    public static final String COLUMN_COLLECT_LOCATION_PRICE_PER_NIGHT = "price_per_night";
    public static final String COLUMN_COLLECT_LOCATION_HOUSE_ID = "house_id";
    public static final String COLUMN_COLLECT_LOCATION_SEARCH_TYPE = "searchType";
    public static final String COLUMN_COLLECT_LOCATION_SERVER_DATABASE_ID = "server_database_id";
    public static final String COLUMN_COLLECT_LOCATION_LEVEL = "level";
    public static final String COLUMN_COLLECT_LOCATION_MAIN_PICTURE_URL = "main_picture_url";
    public static final String COLUMN_COLLECT_LOCATION_SCENIC_ID = "scenic_id";
    public static final String COLUMN_COLLECT_LOCATION_CITY_NAME = "city_name";
    public static final String COLUMN_COLLECT_LOCATION_MARK = "mark";
    public static final String COLUMN_COLLECT_LOCATION_RANK = "rank";
    public static final String COLUMN_COLLECT_LOCATION_TYPES = "types";
    public static final String COLUMN_COLLECT_LOCATION_LATITUDE_NE = "latitudeNE";
    public static final String COLUMN_COLLECT_LOCATION_LONGITUDE_NE = "longitudeNE";
    public static final String COLUMN_COLLECT_LOCATION_LATITUDE_SW = "latitudeSW";
    public static final String COLUMN_COLLECT_LOCATION_LONGITUDE_SW = "longitudeSW";
    public static final String COLUMN_COLLECT_LOCATION_ZONELEVEL = "zoneLevel";
    public static final String COLUMN_COLLECT_LOCATION_CITYMAINPICTURE = "cityMainPicture";
    public static final String COLUMN_COLLECT_LOCATION_INTRODUCE = "introduce";
    public static final String COLUMN_COLLECT_LOCATION_SPOTTYPE = "spotType";

    public static final String TABLE_HISTORY_LOCATION = "history_location";
    public static final String COLUMN_HISTORY_LOCATION_KEY_ID = "key_id";
    public static final String COLUMN_HISTORY_LOCATION_TPYE = "type";
    public static final String COLUMN_HISTORY_LOCATION_PLACE_ID = "place_id";
    public static final String COLUMN_HISTORY_LOCATION_TITLE = "title";
    public static final String COLUMN_HISTORY_LOCATION_ADDRESS_INFO = "address_info";
    public static final String COLUMN_HISTORY_LOCATION_LONGITUDE = "longitude";
    public static final String COLUMN_HISTORY_LOCATION_LATITUDE = "latitude";
    public static final String COLUMN_HISTORY_LOCATION_PRICE_PER_NIGHT = "price_per_night";
    public static final String COLUMN_HISTORY_LOCATION_HOUSE_ID = "house_id";
    public static final String COLUMN_HISTORY_LOCATION_SEARCH_TYPE = "searchType";
    public static final String COLUMN_HISTORY_LOCATION_SERVER_DATABASE_ID = "server_database_id";
    public static final String COLUMN_HISTORY_LOCATION_LEVEL = "level";
    public static final String COLUMN_HISTORY_LOCATION_MAIN_PICTURE_URL = "main_picture_url";
    public static final String COLUMN_HISTORY_LOCATION_SCENIC_ID = "scenic_id";
    public static final String COLUMN_HISTORY_LOCATION_CITY_NAME = "city_name";
    public static final String COLUMN_HISTORY_LOCATION_MARK = "mark";
    public static final String COLUMN_HISTORY_LOCATION_RANK = "rank";
    public static final String COLUMN_HISTORY_LOCATION_TYPES = "types";
    public static final String COLUMN_HISTORY_LOCATION_LATITUDE_NE = "latitudeNE";
    public static final String COLUMN_HISTORY_LOCATION_LONGITUDE_NE = "longitudeNE";
    public static final String COLUMN_HISTORY_LOCATION_LATITUDE_SW = "latitudeSW";
    public static final String COLUMN_HISTORY_LOCATION_LONGITUDE_SW = "longitudeSW";
    public static final String COLUMN_HISTORY_LOCATION_ZONELEVEL = "zoneLevel";
    public static final String COLUMN_HISTORY_LOCATION_CITYMAINPICTURE = "cityMainPicture";
    public static final String COLUMN_HISTORY_LOCATION_REGION = "region";

    //========================消息中心消息表===============================
    public static final String TABLE_MESSAGE_CENTER = "message_center";
    /**
     * _id is the autoincrement key, while id holds a separate text value.
     */
    public static final String COLUMN_MESSAGE_PRIMARY = "_id";
    public static final String COLUMN_MESSAGE_ID = "id";
    public static final String COLUMN_MESSAGE_PUBLISHTIME = "publishTime";
    public static final String COLUMN_MESSAGE_H5MESSAGE = "h5message";
    public static final String COLUMN_MESSAGE_TITLE = "title";
    public static final String COLUMN_MESSAGE_CONTENT = "content";
    public static final String COLUMN_MESSAGE_ISNOTIFIFLAG = "isNotifiFlag";
    public static final String COLUMN_MESSAGE_MESSAGE_KEY = "message_key";

    /**
     * Synchronized, so threads making the first call together still get one helper; only the first
     * context is kept.
     */
    public static synchronized DBHelper getInstance(Context context) {

        if (mInstance == null) {
            mInstance = new DBHelper(context);
        }
        return mInstance;

    }

    /**
     * DBHelper的构造函数
     */
    public DBHelper(Context context) {
        // SQLiteOpenHelper compares DATABASE_VERSION with the version stored in the file when it
        // first opens the database, and calls onCreate or onUpgrade to close the gap.
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // A new database runs every step from 1 to DATABASE_VERSION, so step 5's DROP finds the
        // Notification table that step 3 made, and step 6 makes it again.
        onUpgrade(db, 0, DATABASE_VERSION);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Running the steps in order keeps each step's assumptions true, for example step 2 alters
        // tables that step 1 made. Going from version 4 to 6 runs step 5 and then step 6.
        // SQLiteOpenHelper wraps this in a transaction, so a step that throws leaves the stored
        // version unchanged and the next open retries. A lower newVersion runs no step here,
        // because downgrades go to onDowngrade.
        for (int i = oldVersion + 1; i <= newVersion; i++) {
            upgradeTo(db, i);
        }
    }

    private void upgradeTo(SQLiteDatabase db, int version) {
        switch (version) {
            case 1:
                // Step 1 makes both location tables with their base columns.
                createTable(db);
                break;
            case 2:
                // ALTER TABLE ADD COLUMN gives rows saved before this step NULL in the new column.
                addColumn(db, TABLE_COLLECT_LOCATION, COLUMN_COLLECT_LOCATION_SCENIC_ID, "TEXT");
                addColumn(db, TABLE_COLLECT_LOCATION, COLUMN_COLLECT_LOCATION_CITY_NAME, "TEXT");
                addColumn(db, TABLE_COLLECT_LOCATION, COLUMN_COLLECT_LOCATION_MARK, "REAL");
                addColumn(db, TABLE_COLLECT_LOCATION, COLUMN_COLLECT_LOCATION_RANK, "REAL");

                addColumn(db, TABLE_HISTORY_LOCATION, COLUMN_HISTORY_LOCATION_SCENIC_ID, "TEXT");
                addColumn(db, TABLE_HISTORY_LOCATION, COLUMN_HISTORY_LOCATION_CITY_NAME, "TEXT");
                addColumn(db, TABLE_HISTORY_LOCATION, COLUMN_HISTORY_LOCATION_MARK, "REAL");
                addColumn(db, TABLE_HISTORY_LOCATION, COLUMN_HISTORY_LOCATION_RANK, "REAL");
                break;

            case 3:
                createTableForChat(db);
                break;
            case 4:
                // The same six columns go into both location tables.
                addColumn(db, TABLE_COLLECT_LOCATION, COLUMN_COLLECT_LOCATION_SEARCH_TYPE, "INTEGER");
                addColumn(db, TABLE_COLLECT_LOCATION, COLUMN_COLLECT_LOCATION_TYPES, "TEXT");
                addColumn(db, TABLE_COLLECT_LOCATION, COLUMN_COLLECT_LOCATION_LATITUDE_NE, "REAL");
                addColumn(db, TABLE_COLLECT_LOCATION, COLUMN_COLLECT_LOCATION_LONGITUDE_NE, "REAL");
                addColumn(db, TABLE_COLLECT_LOCATION, COLUMN_COLLECT_LOCATION_LATITUDE_SW, "REAL");
                addColumn(db, TABLE_COLLECT_LOCATION, COLUMN_COLLECT_LOCATION_LONGITUDE_SW, "REAL");


                addColumn(db, TABLE_HISTORY_LOCATION, COLUMN_HISTORY_LOCATION_SEARCH_TYPE, "INTEGER");
                addColumn(db, TABLE_HISTORY_LOCATION, COLUMN_HISTORY_LOCATION_TYPES, "TEXT");
                addColumn(db, TABLE_HISTORY_LOCATION, COLUMN_HISTORY_LOCATION_LATITUDE_NE, "REAL");
                addColumn(db, TABLE_HISTORY_LOCATION, COLUMN_HISTORY_LOCATION_LONGITUDE_NE, "REAL");

                addColumn(db, TABLE_HISTORY_LOCATION, COLUMN_HISTORY_LOCATION_LATITUDE_SW, "REAL");
                addColumn(db, TABLE_HISTORY_LOCATION, COLUMN_HISTORY_LOCATION_LONGITUDE_SW, "REAL");
                break;

            // Besides the new columns, step 5 also makes message_center.
            case 5:
                // A DROP without IF EXISTS throws if Notification is missing. An upgrade reaches
                // this line only from version 3 or 4, or after running step 3 in the same pass.
                db.execSQL("DROP TABLE Notification");

                addColumn(db, TABLE_HISTORY_LOCATION, COLUMN_HISTORY_LOCATION_LEVEL, "TEXT");
                addColumn(db, TABLE_COLLECT_LOCATION, COLUMN_COLLECT_LOCATION_LEVEL, "TEXT");

                addColumn(db, TABLE_COLLECT_LOCATION, COLUMN_COLLECT_LOCATION_SPOTTYPE, "INTEGER");


                addColumn(db, TABLE_HISTORY_LOCATION, COLUMN_HISTORY_LOCATION_ZONELEVEL, "INTEGER");
                addColumn(db, TABLE_HISTORY_LOCATION, COLUMN_HISTORY_LOCATION_CITYMAINPICTURE, "TEXT");
                addColumn(db, TABLE_HISTORY_LOCATION, COLUMN_HISTORY_LOCATION_REGION, "TEXT");


                addColumn(db, TABLE_COLLECT_LOCATION, COLUMN_COLLECT_LOCATION_ZONELEVEL, "INTEGER");
                addColumn(db, TABLE_COLLECT_LOCATION, COLUMN_COLLECT_LOCATION_CITYMAINPICTURE, "TEXT");
                addColumn(db, TABLE_COLLECT_LOCATION, COLUMN_COLLECT_LOCATION_INTRODUCE, "TEXT");

                //消息中心消息表
                createTableForChatCenter(db);
                break;
            case 6:
                // the ui generation's message store (ChatMessageLocationDBManager) still keeps its notices here
                createTableForChat(db);
                break;

            default:
                // Reached for any step number without a case, such as 7 before a case 7 exists;
                // the exception stops the database from opening.
                throw new IllegalStateException("Don't know how to upgrade to " + version);
        }
    }

    private void addColumn(SQLiteDatabase db, String table, String column, String type) {

        // Table, column and type are pasted straight into the SQL text, so callers pass only the
        // constants above. Adding a column that already exists makes SQLite throw, and nothing
        // here catches it.
        db.execSQL("ALTER TABLE " + table + " ADD COLUMN " + column + " " + type);
    }

    private void createTable(SQLiteDatabase db) {
        try {
            // IF NOT EXISTS and the swallowed SQLiteException mean step 1 never throws; the later
            // steps assume both tables exist.
            db.execSQL("CREATE TABLE IF NOT EXISTS collect_location(" +
                    "key_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    "imei TEXT, " +
                    "server_database_id TEXT, " +
                    "type INTEGER, " +
                    "place_id TEXT, " +
                    "house_id INTEGER, " +
                    "title TEXT, " +
                    "address_info TEXT, " +
                    "longitude REAL, " +
                    "latitude REAL, " +
                    "main_picture_url TEXT, " +
                    "price_per_night REAL " +
                    ")");

            // server_database_id is INTEGER here but TEXT in collect_location.
            db.execSQL("CREATE TABLE IF NOT EXISTS history_location(" +
                    "key_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    "imei TEXT, " +
                    "server_database_id INTEGER, " +
                    "type INTEGER, " +
                    "place_id TEXT, " +
                    "house_id INTEGER, " +
                    "title TEXT, " +
                    "address_info TEXT, " +
                    "longitude REAL, " +
                    "latitude REAL, " +
                    "main_picture_url TEXT, " +
                    "price_per_night REAL " +
                    ")");
        } catch (SQLiteException e) {
        }
    }


    /**
     * Has no IF NOT EXISTS. Step 5 drops this table; step 6 makes it again for the ui message store.
     */
    private void createTableForChat(SQLiteDatabase db) {
        try {
            // If the table already exists, the create throws and the catch turns that into a
            // silent no-op.
            db.execSQL("CREATE TABLE Notification (" +
                    "id INTEGER PRIMARY KEY AUTOINCREMENT," +
                    "chatContent TEXT," +
                    "chatMsgSendTime TEXT," +
                    "hasReadFlag INTEGER," +
                    "isLastFlag INTEGER," +
                    "msgKey TEXT," +
                    "userId INTEGER)");
        } catch (SQLiteException e) {
        }
    }

    private void createTableForChatCenter(SQLiteDatabase db) {
        try {
            // Every value column is TEXT, isNotifiFlag included, so flags are stored and compared
            // as text.
            db.execSQL("CREATE TABLE IF NOT EXISTS message_center(" +
                    "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                    "id TEXT, " +
                    "publishTime TEXT, " +
                    "h5message TEXT, " +
                    "title TEXT, " +
                    "content TEXT, " +
                    "isNotifiFlag TEXT, " +
                    "message_key TEXT" +
                    ")");

        } catch (SQLiteException e) {
        }
    }

}
