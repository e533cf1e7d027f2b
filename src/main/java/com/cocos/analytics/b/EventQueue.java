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
public final class EventQueue {
    private ScheduledExecutorService scheduler = null;
    ExecutorService uploadExecutor = null;
    Future uploadFuture = null;
    boolean heartbeatEnabled = false;
    private JSONArray pendingEvents = new JSONArray();
    /**
     * Static, so the buffers of all EventQueues share one lock.
     */
    private static final Object LOCK = new Object();

    public EventQueue() {
        // One scheduler thread runs both periodic tasks and the per-event task queued in addEvent, so
        // none of them overlap.
        scheduler = Executors.newSingleThreadScheduledExecutor();
        // Fixed delay: first runs come 30 s and 60 s after construction. Each later run starts
        // that long after the previous one ends, so a slow run pushes the next back.
        scheduler.scheduleWithFixedDelay(new HeartbeatTask(this), 30, 30, TimeUnit.SECONDS);
        scheduler.scheduleWithFixedDelay(new CheckAndUploadTask(this), 60, 60, TimeUnit.SECONDS);
        // Uploads get their own thread, so a slow request does not hold up heartbeats or flushes.
        uploadExecutor = Executors.newSingleThreadExecutor();
    }

    // Moves pending events into the database and starts an upload when records are stored
    static void checkAndUploadLog(EventQueue queue) {
        Logger.debug("checkAndUploadLog");
        if (CAAgent.isInited()) {
            if (!EventDatabase.isOpen()) {
                // Retries an open that failed, or reopens a closed handle.
                EventDatabase.open();
            }
            if (!EventDatabase.isOpen()) {
                Logger.error("checkAndUploadLog, database is not open!");
                return;
            }
            // Flushes first, so events buffered since the last write go into this upload.
            queue.flush();
            // Submits an upload only when stored records exist and no earlier upload is still
            // running. uploadFuture stays null until the first submit.
            if (EventDatabase.count() != 0 && (queue.uploadFuture == null || queue.uploadFuture.isDone())) {
                // Set on the scheduler thread. The tests read it to wait for the upload.
                queue.uploadFuture = queue.uploadExecutor.submit(new UploadTask(queue));
            }
        }
    }

    private synchronized void addRecordToDataBase(String tableName, String data) {
        if (!EventDatabase.isOpen()) {
            Logger.error("addRecordToDataBase, database init failed!");
            return;
        }

        // A null string is stored as a null blob, which read turns into JSON null.
        EventDatabase.insert(tableName, toBytes(data));
    }

    /**
     * Returns null for null input, which is then passed on to EventDatabase.insert.
     */
    private static byte[] toBytes(String s) {
        if (s != null) {
            try {
                // Every Java platform must support UTF-8, so the empty catch is not reached.
                return s.getBytes("UTF-8");
            } catch (UnsupportedEncodingException e) {}
        }
        return null;
    }

    // Sends a heartbeat event while heartbeats are enabled
    static void sendHeartbeat(EventQueue queue) {
        // Starts false, so heartbeats are sent only after startHeartbeat() and until stopHeartbeat().
        if (queue.heartbeatEnabled) {
            Logger.debug("send heartbeat event");
            Context context = CAAgent.sharedInstance().getContext();
            if (context != null) {
                // The context is null before CAAgent.init, and then no event is made.
                queue.addEvent(new HeartbeatEvent(context));
            }
        }
    }

    /**
     * Writes every buffered event to "userEvent", then replaces the buffer. Runs under the same
     * lock as addEvent, so no event is added mid-flush and lost. A bad entry is logged and the rest
     * are still written.
     */
    final void flush() {
        if (pendingEvents != null) {
            synchronized (LOCK) {
                for(int i=0; i < pendingEvents.length(); i++) {
                    try {
                        // Each entry is the JSONObject from toJson, stored as its JSON text.
                        addRecordToDataBase("userEvent", pendingEvents.get(i).toString());
                    } catch (JSONException e) {
                        Logger.error(e);
                    }
                }
                // A fresh array replaces the old one, whose entries are by now in the database or
                // logged.
                pendingEvents = new JSONArray();
            }
        }
    }

    public final void destroy() {
        Logger.debug("destroy...");
        // Writes on the caller's thread, which is the main thread when called from
        // MainActivity.onDestroy. The scheduler and the upload executor keep running afterwards.
        flush();
    }

    public final void addEvent(Event event) {
        if (pendingEvents != null) {
            synchronized (LOCK) {
                // Each event also queues one task on the scheduler thread.
                pendingEvents.put(event.toJson());
                // There is one FlushTask per event. After a burst of events, one task may write
                // several of them, and the tasks after it find the buffer empty.
                scheduler.execute(new FlushTask(this));
            }
        }
    }

    public final void stopHeartbeat() {
        heartbeatEnabled = false;
    }

    public final void startHeartbeat() {
        // Called from CAAgent.onResume. HeartbeatTask checks this flag every 30 s.
        heartbeatEnabled = true;
    }
}
