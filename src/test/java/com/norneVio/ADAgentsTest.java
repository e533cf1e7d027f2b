/*
 * Robolectric tests of the two ad agents that MainActivity creates. They drive load, open and
 * close for interstitials and banners, and read the results back through ADParam's status and
 * clicks, the activity's view tree, and the latest dialog Robolectric recorded. Each test builds a
 * fresh activity in the @Before method. One test builds only to create() to see the SDK before it
 * is ready. Heights are compared in pixels through dp(), and the banner container is found by its
 * position in the content view.
 */
package com.norneVio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.res.Resources;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class ADAgentsTest {
    private MainActivity mActivity;

    @Before
    public void start() {
        mActivity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * Converts dp to pixels with the system display density, rounded, because layout heights are
     * compared in pixels. At density 2.0, dp(50) is 100.
     */
    private static int dp(int dp) {
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }

    /** The banner container that an agent's loadBanner added over the activity content. */
    private ViewGroup bannerContainer() {
        // Walks from the content view to its first child and then to that child's first child.
        // This finds the banner container only if the agent adds it at index 0 there.
        ViewGroup content = mActivity.findViewById(android.R.id.content);
        return (ViewGroup) ((ViewGroup) content.getChildAt(0)).getChildAt(0);
    }

    /**
     * Child 0 of the ad view is the Close button that AdWorkerFactory's worker adds. Clicking it
     * recycles the worker and calls onAdDismissed.
     */
    private static void close(View adView) {
        ((ViewGroup) adView).getChildAt(0).performClick();
    }

    @Test
    public void miAgentInterstitialRetriesUntilTheSdkIsReadyThenOpensAndCloses() {
        // A new start: the ad SDK it initialises is not ready yet.
        mActivity = Robolectric.buildActivity(MainActivity.class).create().get();
        ADParam adParam = new ADParam(1, "interstitial");
        mActivity.mMiAgent.loadIntersitial(adParam);
        // A load made before the SDK is ready is expected to report LOAD_FAIL at once.
        assertEquals(ADParam.Status.LOAD_FAIL, adParam.getStatus());

        // Runs one second of the main looper. This lets the queued ready flag be set and gives the
        // agent's retry time to run, after which LOAD_SUCCESS is expected.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(ADParam.Status.LOAD_SUCCESS, adParam.getStatus());

        ViewGroup decor = (ViewGroup) mActivity.getWindow().getDecorView();
        // The child count before opening is the index at which the interstitial view should then
        // appear.
        int views = decor.getChildCount();
        mActivity.mMiAgent.openIntersitial(adParam);
        assertEquals(ADParam.Status.OPENED, adParam.getStatus());
        View adView = decor.getChildAt(views);
        // A click on the ad view itself, not on Close, counts as one ad click.
        adView.performClick();
        assertEquals(1, adParam.getClicks());
        close(adView);
        assertEquals(ADParam.Status.CLOSED, adParam.getStatus());
        // Closing must take the ad view back out of the decor, restoring the earlier count.
        assertEquals(views, decor.getChildCount());
    }

    @Test
    public void miAgentBannerOpensInTheBottomContainerAndCloses() {
        ADParam adParam = new ADParam(2, "banner");
        mActivity.mMiAgent.loadBanner(adParam);
        assertEquals(ADParam.Status.LOAD_SUCCESS, adParam.getStatus());
        ViewGroup container = bannerContainer();
        // MiAgent's banner container is 50 dp tall. MiNativeAgent's, in the test below, is 80 dp.
        assertEquals(dp(50), container.getLayoutParams().height);

        mActivity.mMiAgent.openBanner(adParam);
        assertEquals(ADParam.Status.OPENED, adParam.getStatus());
        // Opening puts exactly one ad view into the container, and closing below must leave it
        // empty.
        assertEquals(1, container.getChildCount());

        mActivity.mMiAgent.closeBanner(adParam);
        assertEquals(ADParam.Status.CLOSED, adParam.getStatus());
        assertEquals(0, container.getChildCount());
    }

    @Test
    public void miNativeAgentInterstitialShowsInADialogUntilClosed() {
        ADParam adParam = new ADParam(3, "native interstitial");
        mActivity.mMiNativeAgent.loadIntersitial(adParam);
        assertEquals(ADParam.Status.LOAD_SUCCESS, adParam.getStatus());

        mActivity.mMiNativeAgent.openIntersitial(adParam);
        // The latest dialog Robolectric recorded as created is the one this open showed.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(ADParam.Status.OPENED, adParam.getStatus());
        // The ad view is expected as the first child of the dialog's content frame. Closing it
        // must also dismiss the dialog.
        ViewGroup content = dialog.findViewById(android.R.id.content);
        close(content.getChildAt(0));
        assertFalse(dialog.isShowing());
        assertEquals(ADParam.Status.CLOSED, adParam.getStatus());

        // The Close click recycled the worker and cleared its ready flag, so a second open is
        // expected to show nothing and leave the status CLOSED.
        mActivity.mMiNativeAgent.openIntersitial(adParam);
        assertFalse(dialog.isShowing());
        assertEquals(ADParam.Status.CLOSED, adParam.getStatus());
    }

    @Test
    public void miNativeAgentBannerPlacesTheNativeViewAndCloses() {
        ADParam adParam = new ADParam(4, "native banner");
        mActivity.mMiNativeAgent.loadBanner(adParam);
        ViewGroup container = bannerContainer();
        // The native banner container is 80 dp, while the native view placed in it is 50 dp high.
        assertEquals(dp(80), container.getLayoutParams().height);

        mActivity.mMiNativeAgent.openBanner(adParam);
        assertEquals(1, container.getChildCount());
        assertEquals(dp(50), container.getChildAt(0).getLayoutParams().height);

        mActivity.mMiNativeAgent.closeBanner(adParam);
        assertEquals(ADParam.Status.CLOSED, adParam.getStatus());
        assertEquals(0, container.getChildCount());
    }

    @Test
    public void openBeforeLoadAndAnEmptyAdCodeShowNothing() {
        ADParam notLoaded = new ADParam(5, "interstitial");
        // Opening a param that was never loaded must leave its status NONE on both agents and show
        // no dialog.
        mActivity.mMiAgent.openIntersitial(notLoaded);
        mActivity.mMiNativeAgent.openIntersitial(notLoaded);
        assertEquals(ADParam.Status.NONE, notLoaded.getStatus());
        assertNull(ShadowDialog.getLatestDialog());

        ADParam noCode = new ADParam(6, "");
        // An empty ad code makes the worker's load call onAdFailed, so the status becomes
        // LOAD_FAIL, and opening afterwards must not change it.
        mActivity.mMiAgent.loadIntersitial(noCode);
        assertEquals(ADParam.Status.LOAD_FAIL, noCode.getStatus());
        mActivity.mMiAgent.openIntersitial(noCode);
        assertEquals(ADParam.Status.LOAD_FAIL, noCode.getStatus());

        // The banner path with the same empty code must not put anything into the container.
        mActivity.mMiAgent.loadBanner(noCode);
        mActivity.mMiAgent.openBanner(noCode);
        assertEquals(ADParam.Status.LOAD_FAIL, noCode.getStatus());
        assertEquals(0, bannerContainer().getChildCount());
    }
}
