/*
 * Covers the main screen: toolbar and tabs, back handling with the exit dialog, the exit dialog's
 * buttons, the one-time spotlight over Saved Videos, the browser's URL handling and the paste-link
 * downloader. Tests start MainActivity, reach the pager's fragments by position and read started
 * intents from Robolectric's queue, which removes each intent as it is read. The link test runs a
 * local server so pages with and without a video tag can be fetched.
 */
package com.lambda.downloader.activities;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Environment;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;
import com.lambda.LambdaApp;
import com.lambda.TestSupport;
import com.lambda.facebook.browser.FacebookBrowserFragment;
import com.lambda.facebook.browser.UrlDownloaderFragment;
import com.lambdallc.videodownloader.forfacebook.R;
import com.sun.net.httpserver.HttpServer;
import com.wooplr.spotlight.SpotlightView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    /**
     * Runs the full lifecycle, then drains the main looper once so posted startup work is done.
     */
    private MainActivity start() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestSupport.waitFor(() -> true);
        return activity;
    }

    /**
     * Casts to whatever type the caller assigns to, so a wrong position shows up as a
     * ClassCastException at the call site.
     */
    private static <T> T page(MainActivity activity, int position) {
        return (T) activity.pagerAdapter.getFragment(position);
    }

    /**
     * Each call takes the next started intent off the queue, so a second call sees the following
     * one or null.
     */
    private static Intent nextStarted(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void startShowsToolbarTabsAndMakesTheAppFolder() {
        MainActivity activity = start();
        assertTrue(activity.getApplication() instanceof LambdaApp);
        assertEquals("Video Downloader", activity.getSupportActionBar().getTitle().toString());
        TabLayout tabs = activity.findViewById(R.id.tabLayout);
        assertEquals(3, tabs.getTabCount());
        assertEquals("Browser", tabs.getTabAt(0).getText().toString());
        assertEquals("Paste Link", tabs.getTabAt(1).getText().toString());
        assertEquals("Saved Videos", tabs.getTabAt(2).getText().toString());
        // Starting creates a folder named after the package under external storage.
        assertTrue(new File(Environment.getExternalStorageDirectory(), activity.getPackageName()).isDirectory());

        // Selecting a tab moves the pager to the same position.
        tabs.getTabAt(1).select();
        assertEquals(1, activity.pager.getCurrentItem());
        assertTrue(page(activity, 1) instanceof UrlDownloaderFragment);
    }

    @Test
    public void backGoesBackInTheBrowserElseAsksToExit() {
        MainActivity activity = start();
        activity.pager.setCurrentItem(0);
        WebView webView = (WebView) ((FacebookBrowserFragment) page(activity, 0)).getView();
        // When the browser can go back, back goes back in it once and starts nothing.
        shadowOf(webView).setCanGoBack(true);
        activity.onBackPressed();
        assertEquals(1, shadowOf(webView).getGoBackInvocations());
        assertNull(nextStarted(activity));

        shadowOf(webView).setCanGoBack(false);
        activity.onBackPressed();
        // Otherwise back opens ExitDialog for a result with request code 100; a cancelled result
        // leaves the activity running.
        ShadowActivity.IntentForResult exit = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(ExitDialog.class.getName(), exit.intent.getComponent().getClassName());
        assertEquals(100, exit.requestCode);
        shadowOf(activity).receiveResult(exit.intent, Activity.RESULT_CANCELED, null);
        assertFalse(activity.isFinishing());

        // From the Saved Videos page back asks too, and an OK result finishes the activity.
        activity.pager.setCurrentItem(2);
        activity.onBackPressed();
        exit = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).receiveResult(exit.intent, Activity.RESULT_OK, null);
        assertTrue(activity.isFinishing());

        // A new start, then a turn of the phone: back still goes back in the browser.
        ActivityController<MainActivity> again = Robolectric.buildActivity(MainActivity.class).setup();
        // A copy of the current configuration turned to landscape; the controller applies it, and
        // the browser fragment fetched afterwards must still take back presses.
        Configuration turned = new Configuration(again.get().getResources().getConfiguration());
        turned.orientation = Configuration.ORIENTATION_LANDSCAPE;
        again.configurationChange(turned);
        webView = (WebView) ((FacebookBrowserFragment) page(again.get(), 0)).getView();
        shadowOf(webView).setCanGoBack(true);
        again.get().onBackPressed();
        assertEquals(1, shadowOf(webView).getGoBackInvocations());
    }

    @Test
    public void exitDialogButtons() {
        ExitDialog dialog = Robolectric.buildActivity(ExitDialog.class).setup().get();
        // Sharing starts a chooser wrapping an intent whose text ends with id= followed by the
        // package name.
        dialog.findViewById(R.id.shareAppButton).performClick();
        Intent chooser = nextStarted(dialog);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("id=" + dialog.getPackageName()));

        dialog.findViewById(R.id.instagramPageButton).performClick();
        // The Instagram button targets the Instagram app's package.
        assertEquals("com.instagram.android", nextStarted(dialog).getPackage());

        Uri web = Uri.parse("https://m.facebook.com/100000000000001/");
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        // Registers a browser for viewing the page address, and checkActivities makes starting an
        // intent that nothing resolves throw; the started intent must then carry that web address.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, web), browser);
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        dialog.findViewById(R.id.facebookPageButton).performClick();
        assertEquals(web, nextStarted(dialog).getData());

        // No sets a cancelled result; Yes sets OK and finishes the dialog, which MainActivity
        // reads as the choice to exit.
        dialog.findViewById(R.id.confirmNoExit).performClick();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(dialog).getResultCode());
        dialog.findViewById(R.id.confirmYesExit).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(dialog).getResultCode());
        assertTrue(dialog.isFinishing());
    }

    @Test
    public void savedVideosSpotlightShowsOnceOnly() {
        // Marks videos as already loaded before the activity exists; setup consumes the flag, but
        // the spotlight waits until the window gains focus.
        MainActivity.pendingVideosLoaded = true;
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        assertFalse(MainActivity.pendingVideosLoaded);
        assertNull(TestSupport.findText(activity, "Your downloaded videos are kept here"));

        // Focus shows the spotlight; clicking it moves to tab 2, Saved Videos, and stores key
        // my_first_time11 in MyPrefsFile.
        controller.windowFocusChanged(true);
        TestSupport.waitFor(() -> true);
        TextView heading = TestSupport.findText(activity, "Your downloaded videos are kept here");
        assertNotNull(heading);
        SpotlightView spotlight = (SpotlightView) heading.getParent().getParent();
        spotlight.performClick();
        assertEquals(2, activity.pager.getCurrentItem());
        assertTrue(activity.getSharedPreferences("MyPrefsFile", 0).contains("my_first_time11"));
        assertNull(TestSupport.findText(activity, "Your downloaded videos are kept here"));

        // Even with preferences cleared, a later onVideosLoaded on the same activity does not show
        // it again.
        activity.getSharedPreferences("MyPrefsFile", 0).edit().clear().commit();
        activity.onVideosLoaded();
        assertNull(TestSupport.findText(activity, "Your downloaded videos are kept here"));
    }

    @Test
    public void browserOpensVideoLinksInThePlayer() {
        MainActivity activity = start();
        WebView webView = (WebView) ((FacebookBrowserFragment) page(activity, 0)).getView();
        // The browser opens the mobile Facebook site with JavaScript on.
        assertEquals("https://m.facebook.com", shadowOf(webView).getLastLoadedUrl());
        assertTrue(webView.getSettings().getJavaScriptEnabled());

        // Ordinary links are loaded in the same WebView and start no activity.
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "https://m.facebook.com/home.php"));
        assertEquals("https://m.facebook.com/home.php", shadowOf(webView).getLastLoadedUrl());
        assertNull(nextStarted(activity));
        // The save-device page is not loaded, so the last loaded URL stays the start page.
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "https://www.facebook.com/login/save-device/");
        assertEquals("https://m.facebook.com", shadowOf(webView).getLastLoadedUrl());
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView,
                "https://m.facebook.com/video_redirect/?src=https%3A%2F%2Fvideo.example%2Fv.mp4"));
        Intent player = nextStarted(activity);
        assertEquals(VideoPlayerActivity.class.getName(), player.getComponent().getClassName());
        assertEquals("https://video.example/v.mp4", player.getStringExtra("videoUrl"));
        assertTrue(player.getBooleanExtra("streamed", false));
    }

    @Test
    public void linkDownloaderOpensThePlayerOrSaysWhy() throws Exception {
        MainActivity activity = start();
        UrlDownloaderFragment fragment = page(activity, 1);
        EditText link = fragment.getView().findViewById(R.id.urlEditText);
        HttpServer server = TestSupport.serve(
                "/video", "<html><head><meta content=\"https://cdn.example/v.mp4?a=1&amp;b=2\" property=\"og:video\"></head></html>",
                "/plain", "<html><head><title>no video</title></head></html>");
        try {
            // Whitespace alone counts as no link: a toast asks for one and nothing starts.
            link.setText("  ");
            fragment.getView().findViewById(R.id.downloadButton).performClick();
            assertEquals("Paste a link first", ShadowToast.getTextOfLatestToast());
            assertNull(nextStarted(activity));

            // A direct video address opens the player at once, so no wait is needed.
            link.setText("https://cdn.example/direct.mp4");
            fragment.getView().findViewById(R.id.downloadButton).performClick();
            assertEquals("https://cdn.example/direct.mp4", nextStarted(activity).getStringExtra("videoUrl"));

            // A page link is fetched in the background, so the test polls; the og:video content is
            // passed on with &amp; turned into &, e.g. ?a=1&amp;b=2 becomes ?a=1&b=2.
            link.setText(TestSupport.url(server, "/video"));
            fragment.getView().findViewById(R.id.downloadButton).performClick();
            Intent[] started = new Intent[1];
            TestSupport.waitFor(() -> (started[0] = nextStarted(activity)) != null);
            assertEquals("https://cdn.example/v.mp4?a=1&b=2", started[0].getStringExtra("videoUrl"));
            assertTrue(started[0].getBooleanExtra("streamed", false));

            // A page without such a tag ends in a toast and starts nothing.
            link.setText(TestSupport.url(server, "/plain"));
            fragment.getView().findViewById(R.id.downloadButton).performClick();
            TestSupport.waitFor(() -> "No video found at this link".equals(ShadowToast.getTextOfLatestToast()));
            assertNull(nextStarted(activity));
        } finally {
            // Stops the server even when an assertion fails, so its port and thread are freed.
            server.stop(0);
        }
    }
}
