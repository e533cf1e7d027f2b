package com.cocos.analytics.b;

import android.content.Context;

import com.cocos.analytics.CAAgent;
import com.cocos.analytics.a.Event;
import com.cocos.analytics.a.HeartbeatEvent;
import com.cocos.analytics.c.Logger;

import java.io.UnsupportedEncodingException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Buffers events in memory and writes them to the database from a single scheduler thread. Uploads
 * run on a separate single-thread executor.
 */
public final class a {
    private ScheduledExecutorService a = null;
    ExecutorService b_3 = null;
    Future c = null;
    boolean f_2 = false;
    private JSONArray d = new JSONArray();
    private static final Object e = new Object();

    public a() {
        // One scheduler thread runs both periodic tasks and the per-event task queued in a(c), so
        // none of them overlap.
        a = Executors.newSingleThreadScheduledExecutor();
        // Fixed delay: first runs come 30 s and 60 s after construction. Each later run starts
        // that long after the previous one ends, so a slow run pushes the next back.
        a.scheduleWithFixedDelay(new b(this), 30, 30, TimeUnit.SECONDS);
        a.scheduleWithFixedDelay(new c(this), 60, 60, TimeUnit.SECONDS);
        b_3 = Executors.newSingleThreadExecutor();
    }

    // Moves pending events into the database and starts an upload when records are stored
    static void access$3000(a a1) {
        Logger.debug("checkAndUploadLog");
        if (CAAgent.isInited()) {
            if (!EventDatabase.isOpen()) {
                EventDatabase.open();
            }
            if (!EventDatabase.isOpen()) {
                Logger.error("checkAndUploadLog, database is not open!");
                return;
            }
            a1.d();
            // Submits an upload only when stored records exist and no earlier upload is still
            // running. c stays null until the first submit.
            if (EventDatabase.count() != 0 && (a1.c == null || a1.c.isDone())) {
                a1.c = a1.b_3.submit(new d(a1));
            }
        }
    }

    private synchronized void a(String tableName, String data) {
        if (!EventDatabase.isOpen()) {
            Logger.error("addRecordToDataBase, database init failed!");
            return;
        }

        EventDatabase.insert(tableName, a(data));
    }

    /**
     * Returns null for null input, which is then passed on to EventDatabase.insert.
     */
    private static byte[] a(String s) {
        if (s != null) {
            try {
                return s.getBytes("UTF-8");
            } catch (UnsupportedEncodingException e1) {}
        }
        return null;
    }

    // Sends a heartbeat event while heartbeats are enabled
    static void access$3200(a a1) {
        // Starts false, so heartbeats are sent only after c() and until b().
        if (a1.f_2) {
            Logger.debug("send heartbeat event");
            Context context = CAAgent.sharedInstance().getContext();
            if (context != null) {
                a1.a(new HeartbeatEvent(context));
            }
        }
    }

    /**
     * Writes every buffered event to "userEvent", then replaces the buffer. Runs under the same
     * lock as a(c), so no event is added mid-flush and lost. A bad entry is logged and the rest
     * are still written.
     */
    final void d() {
        if (d != null) {
            synchronized (e) {
                for(int i=0; i < d.length(); i++) {
                    try {
                        a("userEvent", d.get(i).toString());
                    } catch (JSONException e) {
                        Logger.error(e);
                    }
                }
                d = new JSONArray();
            }
        }
    }

    public final void a() {
        Logger.debug("destroy...");
        d();
    }

    public final void a(Event paramEv) {
        if (d != null) {
            synchronized (e) {
                // Each event also queues one task on the scheduler thread.
                d.put(paramEv.toJson());
                a.execute(new e(this));
            }
        }
    }

    public final void b() {
        f_2 = false;
    }

    public final void c() {
        f_2 = true;
    }
}
