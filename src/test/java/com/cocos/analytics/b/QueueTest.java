/*
 * Robolectric tests of the analytics queue. Each test builds MainActivity, which runs
 * CAAgent.init, then reads the EventQueue that CAAgent holds through reflection. The tests call
 * its flush, heartbeat and upload steps directly and check the effect through EventDatabase.count
 * and the events Collector received. Most checks compare against a count read earlier in the same
 * test rather than a fixed number.
 */
package com.cocos.analytics.b;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.cocos.analytics.CAAgent;
import com.cocos.analytics.a.HeartbeatEvent;
import com.norneVio.MainActivity;
import com.norneVio.R;

import collector.Collector;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class QueueTest {
    private ActivityController<MainActivity> mController;
    private EventQueue mQueue;

    /**
     * Reflection by name. Only fields declared on the owner's own class are found, not inherited
     * ones.
     */
    private static Object field(Object owner, String name) throws Exception {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    @Before
    public void start() throws Exception {
        mController = Robolectric.buildActivity(MainActivity.class).setup();
        // queue is CAAgent's private field, created by init while setup runs onCreate.
        mQueue = (EventQueue) field(CAAgent.sharedInstance(), "queue");
    }

    private void heartbeat() {
        mQueue.addEvent(new HeartbeatEvent(mController.get()));
    }

    private void upload() throws Exception {
        // Runs the check step at once instead of waiting for the 60 s schedule, then waits up to
        // 10 s on the queue's uploadFuture before the caller looks at the database.
        EventQueue.checkAndUploadLog(mQueue);
        mQueue.uploadFuture.get(10, TimeUnit.SECONDS);
    }

    @Test
    public void anEventReachesTheDatabaseThenTheCollector() throws Exception {
        // Collector listens on the host, port and path of the configured upload URL, so the upload
        // reaches its handler.
        Collector collector = new Collector(mController.get().getString(R.string.analytics_upload_url));
        try {
            heartbeat();
            // flush is called directly so the event is in the database before counting, without
            // waiting for the queued FlushTask.
            mQueue.flush();
            assertTrue(EventDatabase.count() > 0);
            upload();
            assertEquals(0, EventDatabase.count());
            List<String> events = collector.events();
            // read orders by id, so the heartbeat just added should be the last event in the
            // upload.
            assertTrue(events.get(events.size() - 1).contains("\"event\":\"heartbeat\""));
        } finally {
            // Stopped in finally so the port is freed even when an assertion fails.
            collector.stop();
        }
    }

    @Test
    public void heartbeatsAreSentOnlyWhileResumed() {
        int stored = EventDatabase.count();
        EventQueue.sendHeartbeat(mQueue);
        mQueue.flush();
        assertEquals(stored + 1, EventDatabase.count());

        // pause reaches CAAgent.onPause and so stopHeartbeat. After it, the test expects
        // sendHeartbeat to store nothing.
        mController.pause();
        EventQueue.sendHeartbeat(mQueue);
        mQueue.flush();
        assertEquals(stored + 1, EventDatabase.count());
    }

    @Test
    public void onDestroyWritesTheBufferedEvents() throws Exception {
        mController.pause();
        int stored = EventDatabase.count();
        // Holds the scheduler, so that the task queued with the event can't write it first.
        CountDownLatch hold = new CountDownLatch(1);
        ((ScheduledExecutorService) field(mQueue, "scheduler")).execute(() -> {
            try {
                hold.await();
            } catch (InterruptedException ignored) {
            }
        });
        // The event is only buffered: with the scheduler held by the task above, the count must
        // not have moved yet.
        heartbeat();
        assertEquals(stored, EventDatabase.count());
        // stop then destroy reach CAAgent.onDestroy and queue.destroy. A count one higher shows
        // that the buffered event was written by then.
        mController.stop().destroy();
        assertEquals(stored + 1, EventDatabase.count());
        // Releases the held task so the scheduler thread is not left waiting on the latch.
        hold.countDown();
    }

    @Test
    public void recordsStayWhenTheUploadFails() throws Exception {
        heartbeat();
        mQueue.flush();
        int stored = EventDatabase.count();
        // No Collector has been started yet in this test, so the upload gets no 2xx answer and the
        // count must stay the same.
        upload();
        assertEquals(stored, EventDatabase.count());

        // Up, but on another path: the upload is answered 404.
        Collector collector = new Collector(mController.get().getString(R.string.analytics_upload_url) + "x");
        try {
            upload();
            assertEquals(stored, EventDatabase.count());
            // Collector registered only the path ending in x, which the upload path does not start
            // with, so its handler saw nothing.
            assertTrue(collector.events().isEmpty());
        } finally {
            collector.stop();
        }
    }
}
