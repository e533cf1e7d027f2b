package com.cocos.analytics.b;

/** The task queued with each event: writes the buffered events into the database. */
final class e implements Runnable {
    private final a a;

    e(a a1) {
        a = a1;
    }

    @Override
    public final void run() {
        a.d();
    }
}
