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
public final class f {
    private static SQLiteDatabase a = null;

    /** Opens the database, closing the handle of an earlier open (CAAgent.init runs again when the activity is re-created). */
    public static synchronized void a() {
        if (a != null) {
            a.close();
        }
        try {
            a = CAAgent.sharedInstance().getContext().openOrCreateDatabase("cocos_analytics.db", Context.MODE_PRIVATE, null);
            a.execSQL("CREATE TABLE IF NOT EXISTS userEvent (id INTEGER PRIMARY KEY AUTOINCREMENT, data BLOB)");
        } catch (RuntimeException e) {
            Logger.error(e);
            a = null;
        }
    }

    static synchronized boolean b() {
        return a != null && a.isOpen();
    }

    static synchronized int c() {
        return (int) DatabaseUtils.queryNumEntries(a, "userEvent");
    }

    static synchronized void a(String tableName, byte[] data) {
        ContentValues values = new ContentValues();
        values.put("data", data);
        a.insert(tableName, null, values);
    }

    /** Reads the stored events in order, and their record ids into ids. */
    static synchronized JSONArray a(List<Long> ids) throws JSONException {
        JSONArray events = new JSONArray();
        try (Cursor cursor = a.query("userEvent", new String[] {"id", "data"}, null, null, null, null, "id")) {
            while (cursor.moveToNext()) {
                ids.add(cursor.getLong(0));
                byte[] data = cursor.getBlob(1);
                events.put(data == null ? JSONObject.NULL : new JSONObject(new String(data, StandardCharsets.UTF_8)));
            }
        }
        return events;
    }

    /** Deletes the records with these ids. */
    static synchronized void b(List<Long> ids) {
        a.beginTransaction();
        try {
            for (Long id : ids) {
                a.delete("userEvent", "id = ?", new String[] {String.valueOf(id)});
            }
            a.setTransactionSuccessful();
        } finally {
            a.endTransaction();
        }
    }
}
