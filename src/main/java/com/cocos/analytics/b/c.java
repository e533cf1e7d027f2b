package com.cocos.analytics.b;

/** The check-and-upload task, run every 60 s on the queue's scheduler. */
final class c implements Runnable {
    private final a a;

    c(a a1) {
        a = a1;
    }

    @Override
    public final void run() {
        a.access$3000(a);
    }
}
