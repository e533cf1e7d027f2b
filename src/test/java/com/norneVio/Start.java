/*
 * Runs the whole program once. It starts Collector on the upload URL, builds MainActivity, then
 * has each ad agent load and open an interstitial and a banner and prints their statuses. It then
 * waits out one upload period and prints what Collector received before pausing, stopping and
 * destroying the activity and stopping Collector.
 */
package com.norneVio;

import collector.Collector;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Starts the program under Robolectric with the collector stand-in, plays the game's part once,
 * and shows what the analytics upload sent.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    @Test
    public void start() throws Exception {
        // Started before the activity, so Collector is already listening when any upload runs.
        Collector collector = new Collector(RuntimeEnvironment.getApplication().getString(R.string.analytics_upload_url));
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        for (BaseADAgent agent : new BaseADAgent[] {activity.mMiAgent, activity.mMiNativeAgent}) {
            // Fresh ADParam objects for each agent, so one agent's statuses and clicks don't carry
            // over to the next.
            ADParam interstitial = new ADParam(1, "interstitial");
            ADParam banner = new ADParam(2, "banner");
            agent.loadIntersitial(interstitial);
            agent.openIntersitial(interstitial);
            agent.loadBanner(banner);
            agent.openBanner(banner);
            System.out.println(agent.getAgentName() + ": interstitial " + interstitial.getStatus()
                    + ", banner " + banner.getStatus());
        }
        System.out.println("waiting for the analytics upload...");
        // 61 s is one second more than the 60 s check-and-upload period given for
        // CheckAndUploadTask, so one scheduled check can fall inside the wait.
        Thread.sleep(61_000);
        System.out.println("collector received: " + collector.events());
        // Pause, stop and destroy run CAAgent's lifecycle calls before Collector is stopped.
        controller.pause().stop().destroy();
        collector.stop();
    }
}
