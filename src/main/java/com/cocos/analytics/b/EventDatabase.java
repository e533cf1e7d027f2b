/*
 * Keeps analytics events in one SQLite table, userEvent, with an autoincrement id and the event
 * bytes in a data column, all behind one static handle. open needs CAAgent.init to have set the
 * context first. count, insert, read and delete use the handle with no null check, so they throw a
 * NullPointerException if open failed or never ran; isOpen is the check for that. Every method is
 * static synchronized, so calls from different threads run one at a time on the class lock.
 */
package com.cocos.analytics.b;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.cocos.analytics.CAAgent;
import com.cocos.analytics.c.Logger;

import java.nio.charset.StandardCharsets;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** The event database: SQLite in CAAgent's context, one record an event. */
public final class EventDatabase {
    private static SQLiteDatabase database = null;

    /** Opens the database, closing the handle of an earlier open (CAAgent.init runs again when the activity is re-created). */
    public static synchronized void open() {
        // Closing the earlier handle first keeps a second open from leaving the first connection
        // open.
        if (database != null) {
            database.close();
        }
        try {
            database = CAAgent.sharedInstance().getContext().openOrCreateDatabase("cocos_analytics.db", Context.MODE_PRIVATE, null);
            // IF NOT EXISTS lets a repeated open keep the rows already stored.
            database.execSQL("CREATE TABLE IF NOT EXISTS userEvent (id INTEGER PRIMARY KEY AUTOINCREMENT, data BLOB)");
        } catch (RuntimeException e) {
            Logger.error(e);
            // Set to null so that isOpen reports false and no later call uses a handle left over
            // from the failed open.
            database = null;
        }
    }

    static synchronized boolean isOpen() {
        return database != null && database.isOpen();
    }

    static synchronized int count() {
        return (int) DatabaseUtils.queryNumEntries(database, "userEvent");
    }

    /**
     * The table comes from the caller, unlike the other methods, which use userEvent. The row id
     * that insert returns, or -1 on failure, is dropped.
     */
    static synchronized void insert(String tableName, byte[] data) {
        ContentValues values = new ContentValues();
        values.put("data", data);
        database.insert(tableName, null, values);
    }

    /** Reads the stored events in order, and their record ids into ids. */
    static synchronized JSONArray read(List<Long> ids) throws JSONException {
        JSONArray events = new JSONArray();
        // Ordered by id, so events come out in insertion order. Each id is added in the same step
        // as its event, so with an empty list the i-th id belongs to the i-th event.
        try (Cursor cursor = database.query("userEvent", new String[] {"id", "data"}, null, null, null, null, "id")) {
            while (cursor.moveToNext()) {
                ids.add(cursor.getLong(0));
                byte[] data = cursor.getBlob(1);
                // A null blob becomes JSONObject.NULL so that positions stay aligned. A blob that
                // is not valid JSON throws JSONException out of read, and the cursor is still
                // closed by the try-with-resources.
                events.put(data == null ? JSONObject.NULL : new JSONObject(new String(data, StandardCharsets.UTF_8)));
            }
        }
        return events;
    }

    /** Deletes the records with these ids. */
    static synchronized void delete(List<Long> ids) {
        // One transaction makes the deletes all-or-nothing: endTransaction without
        // setTransactionSuccessful, as after an exception, rolls them back.
        database.beginTransaction();
        try {
            for (Long id : ids) {
                database.delete("userEvent", "id = ?", new String[] {String.valueOf(id)});
            }
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }
}
