package com.cocos.analytics.b;

/** The heartbeat task, run every 30 s on the queue's scheduler. */
final class HeartbeatTask implements Runnable {
    private final EventQueue queue;

    HeartbeatTask(EventQueue queue) {
        this.queue = queue;
    }

    @Override
    public final void run() {
        // Runs every 30 s whether or not heartbeats are enabled, because sendHeartbeat is what
        // checks the flag.
        EventQueue.sendHeartbeat(queue);
    }
}
