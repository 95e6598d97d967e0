/*
 * Tests for ad removal through in-app billing. TestStore is a binder that answers the billing
 * calls, and installStore registers it so that binding to the billing intent reaches it. Tests
 * then check the remove-ads menu item and banner, the flag kept by AdPreferences, and IabHelper's
 * rule of one async call at a time. Without installStore no service answers, which drives the
 * error-dialog case.
 */
package com.lambda.downloader.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;

import androidx.appcompat.widget.Toolbar;

import com.android.vending.billing.IInAppBillingService;
import com.lambda.TestSupport;
import com.lambda.downloader.billing.AdPreferences;
import com.lambda.downloader.billing.BillingManager;
import com.lambda.downloader.billing.IabHelper;
import com.lambdallc.videodownloader.forfacebook.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RemoveAdsTest {
    /**
     * Purchase data naming the subscription product; the store returns it as owned inventory, and
     * the purchase test sends it back as the buy result.
     */
    private static final String SUBSCRIPTION = "{\"productId\":\"com.lambda.videodownloader.subscription\"}";
    private final Context app = RuntimeEnvironment.getApplication();

    /** A store that only the tests supply: it owns the subscription when told to. */
    static class TestStore extends IInAppBillingService.Stub {
        /**
         * Volatile because the test thread sets it while the billing calls may read it on another
         * thread.
         */
        volatile boolean owned;
        /**
         * Counted after each reply is built, so a test that waits for 1 knows the first inventory
         * query has completed.
         */
        volatile int inventoryQueries;
        /**
         * A zero count makes await return at once. A test swaps in a count of one to hold a query
         * open until it calls countDown.
         */
        CountDownLatch inventoryHeld = new CountDownLatch(0);

        /**
         * Returns 0, the billing success code, for every version, package and type.
         */
        @Override
        public int isBillingSupported(int apiVersion, String packageName, String type) {
            return 0;
        }

        /**
         * Blocks on the latch for at most ten seconds, and an interrupt just ends the wait. When
         * owned, it lists one purchase with a matching signature; otherwise both lists are empty.
         * The two lists always have the same length.
         */
        @Override
        public Bundle getPurchases(int apiVersion, String packageName, String type, String token) {
            try {
                inventoryHeld.await(10, TimeUnit.SECONDS);
            } catch (InterruptedException ignored) {
            }
            Bundle bundle = new Bundle();
            bundle.putInt("RESPONSE_CODE", 0);
            bundle.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<>(owned ? Arrays.asList(SUBSCRIPTION) : Arrays.asList()));
            bundle.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", new ArrayList<>(owned ? Arrays.asList("signature") : Arrays.asList()));
            inventoryQueries++;
            return bundle;
        }

        /**
         * The buy intent is an immutable PendingIntent for a "buy" action that carries the
         * requested sku; no screen handles it, and the tests answer through onActivityResult
         * themselves.
         */
        @Override
        public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String payload) {
            Bundle bundle = new Bundle();
            bundle.putInt("RESPONSE_CODE", 0);
            bundle.putParcelable("BUY_INTENT", PendingIntent.getActivity(RuntimeEnvironment.getApplication(), 0,
                    new Intent("buy").putExtra("sku", sku), PendingIntent.FLAG_IMMUTABLE));
            return bundle;
        }
    }

    /**
     * Every player built here needs media info for its https source; this is the same provider as
     * in the download tests.
     */
    @Before
    public void playerPlays() {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
    }

    /**
     * Registers a service component with an intent filter for the billing bind action, then maps
     * that bind intent to the new store as its binder. Each call makes a fresh store, so state
     * such as owned never carries between tests.
     */
    private TestStore installStore() {
        TestStore store = new TestStore();
        Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
        ComponentName component = new ComponentName("com.android.vending", "BillingService");
        shadowOf(app.getPackageManager()).addServiceIfNotPresent(component);
        shadowOf(app.getPackageManager()).addIntentFilterForService(component, new IntentFilter(bind.getAction()));
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(bind, component, store);
        return store;
    }

    /**
     * Unlike the download tests, this does not wait after setup; callers wait only where billing
     * work is involved.
     */
    private VideoPlayerActivity player() {
        Intent intent = new Intent(app, VideoPlayerActivity.class).putExtra("videoUrl", "https://cdn.example/v.mp4").putExtra("streamed", false);
        return Robolectric.buildActivity(VideoPlayerActivity.class, intent).setup().get();
    }

    /**
     * True only when both the remove-ads item and the banner are visible; hiding either one makes
     * it false.
     */
    private static boolean adsShown(VideoPlayerActivity player) {
        Menu menu = ((Toolbar) player.findViewById(R.id.toolbar)).getMenu();
        return menu.findItem(R.id.action_remove_ads).isVisible()
                && player.findViewById(R.id.video_player_activity_admobBanner).getVisibility() == View.VISIBLE;
    }

    /**
     * With no store installed, remove-ads must show the billing-unavailable message and leave the
     * ads in place.
     */
    @Test
    public void withNoStoreRemoveAdsShowsTheErrorDialog() {
        VideoPlayerActivity player = player();
        shadowOf(player).clickMenuItem(R.id.action_remove_ads);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Billing is not available. Sign in to Google Play and try again.", shadowOf(dialog).getMessage().toString());
        assertTrue(adsShown(player));
    }

    /**
     * Ads show first, because init has not run when the player opens. Once init finds the owned
     * subscription, the stored flag is set and the already-open player hides its ads.
     */
    @Test
    public void anOwnedSubscriptionRemovesTheAdsAtStart() {
        TestStore store = installStore();
        store.owned = true;
        VideoPlayerActivity player = player();
        assertTrue(adsShown(player));
        BillingManager.getInstance().init(app);
        TestSupport.waitFor(() -> AdPreferences.isAdsRemoved(app));
        TestSupport.waitFor(() -> !adsShown(player));
        assertEquals(View.GONE, player.findViewById(R.id.video_appBrainBanner).getVisibility());
    }

    /**
     * Waiting for the first inventory query makes sure setup has finished before a purchase
     * starts. 1001 is the request code the test hands back with each result.
     */
    @Test
    public void aCompletedPurchaseRemovesTheAdsAndACancelledOneLeavesThem() {
        TestStore store = installStore();
        BillingManager.getInstance().init(app);
        TestSupport.waitFor(() -> store.inventoryQueries == 1);
        VideoPlayerActivity player = player();

        shadowOf(player).clickMenuItem(R.id.action_remove_ads);
        // A cancelled result carries no data, so neither the flag nor the ads may change.
        player.onActivityResult(1001, Activity.RESULT_CANCELED, null);
        TestSupport.waitFor(() -> true);
        assertFalse(AdPreferences.isAdsRemoved(app));
        assertTrue(adsShown(player));

        shadowOf(player).clickMenuItem(R.id.action_remove_ads);
        Intent result = new Intent().putExtra("RESPONSE_CODE", 0).putExtra("INAPP_PURCHASE_DATA", SUBSCRIPTION)
                .putExtra("INAPP_DATA_SIGNATURE", "signature");
        // An OK result carrying the subscription's data and signature must set the flag and hide
        // the ads.
        player.onActivityResult(1001, Activity.RESULT_OK, result);
        TestSupport.waitFor(() -> !adsShown(player));
        assertTrue(AdPreferences.isAdsRemoved(app));
    }

    /**
     * The first inventory query is held on the latch, so a second async call arrives while it is
     * still running and must throw.
     */
    @Test
    public void aSecondAsyncCallWhileOneRunsThrows() throws Exception {
        TestStore store = installStore();
        IabHelper helper = new IabHelper(app, "key");
        // A one-element array lets the setup callback record success from inside the lambda.
        boolean[] ready = new boolean[1];
        helper.startSetup(result -> ready[0] = result.isSuccess());
        TestSupport.waitFor(() -> ready[0]);

        store.inventoryHeld = new CountDownLatch(1);
        helper.queryInventoryAsync((result, inventory) -> { });
        try {
            helper.queryInventoryAsync((result, inventory) -> { });
            fail("a second inventory query started");
        } catch (IabHelper.IabAsyncInProgressException expected) {
        } finally {
            // Releasing the latch lets the held query finish instead of waiting out its ten
            // seconds.
            store.inventoryHeld.countDown();
        }
    }
}
