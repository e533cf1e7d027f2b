package com.cocos.analytics.b;

/** The check-and-upload task, run every 60 s on the queue's scheduler. */
final class CheckAndUploadTask implements Runnable {
    private final EventQueue queue;

    CheckAndUploadTask(EventQueue queue) {
        this.queue = queue;
    }

    @Override
    public final void run() {
        // Runs on the scheduler thread, so it never overlaps a flush or a heartbeat.
        EventQueue.checkAndUploadLog(queue);
    }
}
