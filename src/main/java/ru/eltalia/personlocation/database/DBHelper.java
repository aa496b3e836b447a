/*
 * Owns the SQLite schema for the Persons and History tables and offers static helpers that read
 * and write them with values passed through AES encryption. Each static helper builds a fresh
 * DBHelper on M.context, opens the writable database, does one operation and closes it, so
 * M.context must be set before any call. Writes encrypt each map value under the device's
 * ANDROID_ID. Reads decrypt every column back into a map keyed by column name, the shape
 * HistoryAdapter binds from.
 */
package ru.eltalia.personlocation.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.Settings;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import ru.eltalia.personlocation.include.AESCrypt;
import ru.eltalia.personlocation.include.M;

public class DBHelper extends SQLiteOpenHelper {
    public static final String TABLE_NAME_PERSONS = "Persons";
    public static final String TABLE_NAME_HISTORY = "History";
    public static final String DB_NAME = "PersonLocation.db";
    /**
     * Raising this makes onUpgrade run on existing databases; onUpgrade only has a step for
     * version 2.
     */
    public static final int DATABASE_VERSION = 2;
    private static final String TEXT_TYPE = " TEXT";
    private static final String COMMA_SEP = ",";
    /**
     * Every column apart from id is TEXT, since values are stored as the strings returned by
     * encrypt.
     */
    private static final String SQL_CREATE_PERSONS =
            "CREATE TABLE IF NOT EXISTS " + TABLE_NAME_PERSONS + " (" +
                    "id INTEGER PRIMARY KEY AUTOINCREMENT," +
                    "name" + TEXT_TYPE + COMMA_SEP +
                    "phone" + TEXT_TYPE +
                    " )";
    /**
     * History rows carry their own name and phone besides person_id, and those copies are what
     * HistoryAdapter shows.
     */
    private static final String SQL_CREATE_HISTORY =
            "CREATE TABLE IF NOT EXISTS " + TABLE_NAME_HISTORY + " (" +
                    "id INTEGER PRIMARY KEY AUTOINCREMENT," +
                    "person_id" + TEXT_TYPE + COMMA_SEP +
                    "name" + TEXT_TYPE + COMMA_SEP +
                    "phone" + TEXT_TYPE + COMMA_SEP +
                    "type" + TEXT_TYPE + COMMA_SEP +
                    "battery" + TEXT_TYPE + COMMA_SEP +
                    "network" + TEXT_TYPE + COMMA_SEP +
                    "volume" + TEXT_TYPE + COMMA_SEP +
                    "cmd" + TEXT_TYPE + COMMA_SEP +
                    "gps_latitude" + TEXT_TYPE + COMMA_SEP +
                    "gps_longitude" + TEXT_TYPE + COMMA_SEP +
                    "gsm_latitude" + TEXT_TYPE + COMMA_SEP +
                    "gsm_longitude" + TEXT_TYPE + COMMA_SEP +
                    "gsm_radius" + TEXT_TYPE + COMMA_SEP +
                    "cid" + TEXT_TYPE + COMMA_SEP +
                    "lac" + TEXT_TYPE + COMMA_SEP +
                    "mnc" + TEXT_TYPE + COMMA_SEP +
                    "mcc" + TEXT_TYPE + COMMA_SEP +
                    "date" + TEXT_TYPE + COMMA_SEP +
                    "time" + TEXT_TYPE +
                    " )";

    public DBHelper() {
        // The context comes from the static M.context, so a helper can be built from any class
        // once that field is set.
        super(M.context, DB_NAME, null, DATABASE_VERSION);
    }

    /**
     * The where clause takes its values as bound arguments in whereArgs. Keys are used unencrypted
     * as column names; a null map value throws on toString.
     */
    public static void update(String tableName, String where, String[] whereArgs, HashMap<String, String> data) {
        String colName;
        String value;
        Iterator iterator;
        ContentValues values = new ContentValues();
        SQLiteDatabase db = new DBHelper().getWritableDatabase();

        iterator = data.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry pair = (Map.Entry) iterator.next();
            colName = pair.getKey().toString();
            value = pair.getValue().toString();
            // Only values are encrypted; keys stay plain column names.
            values.put(colName, encrypt(value));
        }

        db.update(tableName, values, where, whereArgs);
        db.close();
    }

    public static long insert(String tableName, HashMap<String, String> data) {
        String colName;
        String value;
        Iterator iterator;
        ContentValues values = new ContentValues();
        SQLiteDatabase db = new DBHelper().getWritableDatabase();

        iterator = data.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry pair = (Map.Entry) iterator.next();
            colName = pair.getKey().toString();
            value = pair.getValue().toString();
            values.put(colName, encrypt(value));
        }

        // SQLiteDatabase.insert returns the new row id, or -1 if the insert failed.
        long id = db.insert(tableName, null, values);
        db.close();
        return id;
    }

    public static HashMap<String, String> getRow(String tableName, String colName, String value) {
        HashMap<String, String> item = new HashMap<>();
        SQLiteDatabase db = new DBHelper().getWritableDatabase();
        // LIKE with a bound value still treats % and _ inside value as wildcards.
        Cursor cursor = db.query(tableName, null, colName + " LIKE ?", new String[]{value}, null,
                null, null);

        // All matching rows are copied into the same map, so with several matches the last row's
        // values win; no match yields an empty map.
        if (cursor.getCount() > 0 && cursor.moveToFirst()) {
            String[] cols = cursor.getColumnNames();

            do {
                int colCount;
                String tmpValue;
                String tmpColName;

                for (colCount = 0; colCount < cols.length; colCount++) {
                    tmpColName = cols[colCount];
                    tmpValue = cursor.getString(cursor.getColumnIndex(tmpColName));
                    // Every column, id included, passes through decrypt.
                    item.put(tmpColName, decrypt(tmpValue));
                }
            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();

        return item;

    }

    public static HashMap<String, String>[] getTableList(String tableName, String orderBy) {
        Cursor cursor;
        HashMap item;
        // Starts at -1 and is incremented before each store, so the first row lands at index 0 and
        // the last at getCount()-1.
        int itemCount = -1;
        SQLiteDatabase db = new DBHelper().getWritableDatabase();

        cursor = db.query(tableName, null, null, null, null, null, orderBy);
        // Sized from the cursor count, so an empty table returns a zero-length array rather than
        // null.
        HashMap<String, String>[] items = new HashMap[cursor.getCount()];

        if (cursor.moveToFirst()) {
            String[] cols = cursor.getColumnNames();

            do {
                int colCount;
                String tmpValue;
                String tmpColName;
                item = new HashMap<>();
                itemCount += 1;

                for (colCount = 0; colCount < cols.length; colCount++) {
                    tmpColName = cols[colCount];
                    tmpValue = cursor.getString(cursor.getColumnIndex(tmpColName));
                    item.put(tmpColName, decrypt(tmpValue));
                }
                items[itemCount] = item;
            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();

        return items;

    }

    public static void clearTable(String tableName) {
        SQLiteDatabase db = new DBHelper().getWritableDatabase();
        // A null where clause deletes every row; the table itself stays.
        db.delete(tableName, null, null);
        db.close();
    }

    // Falls back to the plain value if encryption fails
    public static String encrypt(String orig) {
        try {
            String key = getPassword();
            // The key is read from getPassword on every call rather than cached.
            return AESCrypt.encrypt(orig, key);
        } catch (Exception e) {
            return orig;
        }
    }

    // Falls back to the stored value if it cannot be decrypted
    public static String decrypt(String orig) {
        try {
            String key = getPassword();
            return AESCrypt.decrypt(orig, key);
        } catch (Exception e) {
            return orig;
        }
    }

    // The device's ANDROID_ID serves as the encryption key
    public static String getPassword() {
        return Settings.Secure
                .getString(M.context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Both statements use IF NOT EXISTS, so running them where the tables already exist leaves
        // those tables as they are.
        db.execSQL(SQL_CREATE_PERSONS);
        db.execSQL(SQL_CREATE_HISTORY);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Switches on the target version only; moving to version 2 adds the cmd column to History,
        // which SQL_CREATE_HISTORY already includes for databases created fresh.
        switch (newVersion) {
            case 2:
                db.execSQL("ALTER TABLE " + TABLE_NAME_HISTORY + " ADD COLUMN cmd" + TEXT_TYPE);
                break;
        }
    }

}
