package com.cocos.analytics.b;

/** The heartbeat task, run every 30 s on the queue's scheduler. */
final class b implements Runnable {
    private final a a;

    b(a a1) {
        a = a1;
    }

    @Override
    public final void run() {
        a.access$3200(a);
    }
}
