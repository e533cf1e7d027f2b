package com.cocos.analytics.b;

/** The task queued with each event: writes the buffered events into the database. */
final class FlushTask implements Runnable {
    private final EventQueue queue;

    FlushTask(EventQueue queue) {
        this.queue = queue;
    }

    @Override
    public final void run() {
        // Runs on the scheduler thread. It writes nothing if an earlier flush already took the
        // buffer.
        queue.flush();
    }
}
