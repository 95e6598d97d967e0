/*
 * Checks the tutorial's ways out, the interstitial ad schedule and the hiding of banners once ads
 * are removed. tutorial builds HelpActivity with an optional canCancel extra, and finishSlides
 * pages to the last of its three slides and presses Done; the tests compare what each way out
 * finishes or starts. The ad tests call AdManager directly and idle the main looper between
 * requests so a new ad can load.
 */
package com.lambda.downloader.activities;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.lambda.AdManager;
import com.lambda.TestSupport;
import com.lambda.downloader.billing.AdPreferences;
import com.lambda.facebook.browser.VideoGridFragment;
import com.lambdallc.videodownloader.forfacebook.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HelpAndAdsTest {
    /**
     * View ids of the skip and done buttons from the intro library's own layout.
     */
    private static final int SKIP = com.github.paolorotolo.appintro.R.id.skip;
    private static final int DONE = com.github.paolorotolo.appintro.R.id.done;

    /**
     * A null canCancel leaves the extra out, so the activity's default applies; the second test
     * shows that this default allows cancelling.
     */
    private HelpActivity tutorial(Boolean canCancel) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HelpActivity.class);
        if (canCancel != null) {
            intent.putExtra("canCancel", canCancel);
        }
        HelpActivity help = Robolectric.buildActivity(HelpActivity.class, intent).setup().get();
        TestSupport.waitFor(() -> true);
        return help;
    }

    private static void finishSlides(HelpActivity help) {
        ViewPager pager = help.findViewById(com.github.paolorotolo.appintro.R.id.view_pager);
        // Checks there are three slides and the first slide's texts are shown, then jumps to index
        // 2, the last, before pressing Done.
        assertEquals(3, pager.getAdapter().getCount());
        assertNotNull(TestSupport.findText(help, "Browse"));
        assertNotNull(TestSupport.findText(help, "Open a video on Facebook in the Browser tab"));
        pager.setCurrentItem(2);
        TestSupport.waitFor(() -> true);
        help.findViewById(DONE).performClick();
    }

    @Test
    public void tutorialThatCannotBeCancelledEndsInMainActivity() {
        HelpActivity help = tutorial(false);
        // A tutorial that cannot be cancelled hides Skip and ignores back, and Done goes on to
        // MainActivity.
        assertTrue(help.findViewById(SKIP).getVisibility() != View.VISIBLE);
        help.onBackPressed();
        assertFalse(help.isFinishing());
        finishSlides(help);
        assertEquals(MainActivity.class.getName(), shadowOf(help).getNextStartedActivity().getComponent().getClassName());
        assertTrue(help.isFinishing());
    }

    @Test
    public void cancellableTutorialClosesOnBackSkipAndDone() {
        // A cancellable tutorial finishes on Skip, on back and on Done, and Done starts nothing.
        HelpActivity help = tutorial(null);
        assertEquals(View.VISIBLE, help.findViewById(SKIP).getVisibility());
        help.findViewById(SKIP).performClick();
        assertTrue(help.isFinishing());

        help = tutorial(true);
        help.onBackPressed();
        assertTrue(help.isFinishing());

        help = tutorial(true);
        finishSlides(help);
        assertNull(shadowOf(help).getNextStartedActivity());
        assertTrue(help.isFinishing());
    }

    @Test
    public void interstitialShowsOnEverySecondRequestAndHoldsItsSlotUntilReady() {
        DownloadsProgressActivity activity = Robolectric.buildActivity(DownloadsProgressActivity.class).setup().get();
        // The first request comes before the ad has loaded and returns false; the next request
        // showing proves it did not use up a slot.
        AdManager.loadInterstitial(activity);
        assertFalse("not loaded yet", AdManager.showInterstitial(activity));
        boolean[] expected = {true, false, true, false, true};
        // Idling before each request lets the next ad load; the slots then alternate on, off, on,
        // off, on.
        for (boolean shown : expected) {
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(shown, AdManager.showInterstitial(activity));
        }
        shadowOf(Looper.getMainLooper()).idle();
        // The next slot was off; the two counter updates move past it once and stop on the on
        // slot, so the following request shows.
        AdManager.updateCounter();
        AdManager.updateCounter();
        assertTrue("updateCounter skips only the off slot", AdManager.showInterstitial(activity));

        shadowOf(Looper.getMainLooper()).idle();
        AdManager.showInterstitial(activity);
        // After one more request, marking ads removed makes the next request return false.
        AdPreferences.setAdsRemoved(activity, true);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(AdManager.showInterstitial(activity));
    }

    @Test
    public void bannersHideWhenAdsAreRemoved() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View gridBanner = null;
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof VideoGridFragment) {
                // Keeps the banner view of the grid fragment found among the main activity's
                // fragments.
                gridBanner = fragment.getView().findViewById(R.id.grid_admobBanner);
            }
        }
        assertEquals(View.VISIBLE, gridBanner.getVisibility());
        AdPreferences.setAdsRemoved(main, true);
        // The broadcast tells the open activity to hide its banner; the idle inside waitFor lets
        // the receiver run.
        main.sendBroadcast(new Intent("android.action.ACTION_REMOVE_ADS_PURCHASED"));
        TestSupport.waitFor(() -> true);
        assertEquals(View.GONE, gridBanner.getVisibility());

        // An activity created after ads were removed hides its banner from the start.
        DownloadListActivity list = Robolectric.buildActivity(DownloadListActivity.class).setup().get();
        assertEquals(View.GONE, list.findViewById(R.id.download_list_admobBanner).getVisibility());
    }
}
