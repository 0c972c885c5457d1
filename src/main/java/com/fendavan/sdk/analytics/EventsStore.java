/*
 * Persists key/value string pairs in a single SQLite table, allowing many values per key, with an
 * autoincrement id fixing their order. Every method opens the database, does one operation and
 * closes it inside a block locked on a static monitor, so calls are serialized across all
 * instances. Errors from the operations are swallowed. A failed write just doesn't happen, and
 * getValue returns whatever it had collected, possibly an empty list.
 */
package com.fendavan.sdk.analytics;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

public class EventsStore extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "events.db";
    /**
     * Raising this version runs onUpgrade, which drops the table with every stored entry.
     */
    private static final int DATABASE_VERSION = 1;

    private static final String TABLE_NAME = "event";

    private static final String _ID = "id";
    private static final String KEY = "key";
    private static final String VALUE = "value";
    /**
     * The order matters: getValue reads column index 2, which is VALUE.
     */
    private static final String [] COLUMNS = { _ID, KEY, VALUE };
    /**
     * Ascending id returns values in the order they were inserted.
     */
    private static final String ORDER_BY = _ID + " ASC";

    /**
     * Synchronize all database reading and writing
     */
    private static final Object sDatabaseSync = new Object();

    public EventsStore(Context context){
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * The key is required, while the value may be null.
     */
    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        String createTable = "CREATE TABLE " + TABLE_NAME + " ("
                + _ID + " INTEGER PRIMARY KEY " + "AUTOINCREMENT, "
                + KEY + " TEXT NOT NULL, "
                + VALUE + " TEXT );";
        sqLiteDatabase.execSQL(createTable);
    }

    /**
     * Discards all rows rather than migrating them, then recreates the empty table.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
        onCreate(db);
    }

    /**
     * Deletes every row but keeps the table.
     */
    public void clearAllData(){
        synchronized (sDatabaseSync) {
            SQLiteDatabase database = getWritableDatabase();
            try{
                database.delete(TABLE_NAME, null, null);
            }catch (Exception ex){
            } finally {
                database.close();
            }
        }
    }

    /**
     * Deletes all values stored under the key.
     */
    public void clearKey(String key) {
        final String where = KEY + "=?";
        synchronized (sDatabaseSync) {
            SQLiteDatabase database = getWritableDatabase();
            try{
                database.delete(TABLE_NAME, where, new String[] { key });
            }catch (Exception ex){
            } finally {
                database.close();
            }
        }
    }

    /**
     * Removes every row matching both key and value, so duplicate pairs added by addEntry
     * disappear together.
     */
    public void removeEntry(String key, String value) {
        final String where = KEY + "=? AND " + VALUE + "=?";
        synchronized (sDatabaseSync) {
            SQLiteDatabase database = getWritableDatabase();
            try{
                database.delete(TABLE_NAME, where, new String[] { key, value });
            }catch (Exception ex){
            } finally {
                database.close();
            }
        }
    }

    /**
     * Returns the key's values in insertion order. An unknown key gives an empty list; an error
     * gives the values read before it, or an empty list.
     */
    public List<String> getValue(String key){
        List<String> values = new ArrayList<>();
        final String where = KEY + "=?";
        Cursor cursor = null;
        synchronized (sDatabaseSync) {
            SQLiteDatabase database = getReadableDatabase();
            try {
                cursor = database.query(TABLE_NAME, COLUMNS, where, new String[] { key }, null, null, ORDER_BY);
                if (cursor != null && cursor.moveToFirst()) {
                    do {
                        values.add(cursor.getString(2));
                    } while (cursor.moveToNext());
                }
            } catch (Exception ex) {
            } finally {
                // The cursor and the database are closed even when the query throws.
                if (cursor != null) {
                    cursor.close();
                }
                database.close();
            }
        }
        return values;
    }

    /**
     * Appends a new row; a pair already present is stored again as a separate row.
     */
    public void addEntry(String key, String value) {

        final ContentValues values = new ContentValues();
        values.put(KEY, key);
        values.put(VALUE, value);
        synchronized (sDatabaseSync) {
            SQLiteDatabase database = getWritableDatabase();
            try{
                database.insert(TABLE_NAME, null, values);
            }catch (Exception ex){
            } finally {
                database.close();
            }
        }
    }

}
