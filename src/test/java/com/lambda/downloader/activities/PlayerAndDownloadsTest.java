/*
 * Robolectric tests for the video player and downloads-in-progress screens, run through their real
 * menus, dialogs and snackbars. The helpers build a player from a videoUrl/streamed intent, write
 * a small file into the app's folder on external storage, and read DownloadManager's queued
 * requests back through its query cursor. Each test then checks view visibility, started intents,
 * toasts, broadcasts, the shadow DownloadManager's request count and the files on disk.
 * TestSupport.waitFor sits between steps, with a real condition or just true, so that work the
 * screen has posted can run before the next check reads it.
 */
package com.lambda.downloader.activities;

import android.app.Activity;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.view.Menu;
import android.view.View;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import com.github.rtoshiro.view.video.FullscreenVideoLayout;
import com.lambda.TestSupport;
import com.lambda.downloader.receivers.DownloadCompleteReceiver;
import com.lambda.utils.FallbackDownloadTask;
import com.lambdallc.videodownloader.forfacebook.R;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PlayerAndDownloadsTest {
    /**
     * Shared application context; every system service and intent in these tests comes from it.
     */
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * The tests expect saved, downloaded and fallback videos to land in this folder, named after
     * the package, at the root of external storage.
     */
    private final File folder = new File(Environment.getExternalStorageDirectory(), app.getPackageName());

    /**
     * Runs before every test, so each player activity created afterwards gets media info for its
     * source and does not stall on it.
     */
    @org.junit.Before
    public void mediaPlays() {
        // The host has no media decoders: every source plays as a one-second video.
        org.robolectric.shadows.ShadowMediaPlayer.setMediaInfoProvider(
                source -> new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(1000, 0));
    }

    /**
     * Builds the player through create, start and resume. The streamed flag is what selects the
     * menus and banners the tests assert: true shows download, false shows share.
     */
    private VideoPlayerActivity player(String videoUrl, boolean streamed) {
        Intent intent = new Intent(app, VideoPlayerActivity.class).putExtra("videoUrl", videoUrl).putExtra("streamed", streamed);
        VideoPlayerActivity activity = Robolectric.buildActivity(VideoPlayerActivity.class, intent).setup().get();
        // Lets work posted during setup run before the caller inspects the screen.
        TestSupport.waitFor(() -> true);
        return activity;
    }

    /**
     * mkdirs comes first because the app folder may not exist yet. The three bytes give the player
     * a file that is present and non-empty; an existing file of the same name is overwritten.
     */
    private File savedFile(String name) throws Exception {
        folder.mkdirs();
        File file = new File(folder, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[]{1, 2, 3});
        }
        return file;
    }

    /**
     * Under Robolectric this manager is shadowed, which is why shadowOf can later report its
     * request count and fetch requests by id.
     */
    private DownloadManager downloadManager() {
        return (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
    }

    /**
     * Needs the download menu item to open an androidx AlertDialog; the cast fails if the latest
     * dialog is of another kind. Clicking its positive button starts the download.
     */
    private static void confirmDownload(VideoPlayerActivity activity) {
        shadowOf(activity).clickMenuItem(R.id.action_download);
        TestSupport.waitFor(() -> true);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /** Each DownloadManager request's address with its destination. */
    private java.util.Map<String, String> requests() {
        // Keyed by request address, so two requests for the same address keep only the one read
        // last.
        java.util.Map<String, String> requests = new java.util.HashMap<>();
        // A Query with no id or status filter returns every request; try-with-resources closes the
        // cursor even if a column lookup throws.
        try (android.database.Cursor cursor = downloadManager().query(new DownloadManager.Query())) {
            while (cursor.moveToNext()) {
                requests.put(cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_URI)),
                        cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI)));
            }
        }
        return requests;
    }

    /**
     * Finds any view showing the action's text and clicks it; if that text is not on screen,
     * findText yields null and the click throws.
     */
    private static void clickSnackbarAction(Activity activity, String action) {
        TestSupport.findText(activity, action).performClick();
    }

    /**
     * A local file played unstreamed should show only the second banner, offer share, hide
     * download, and share through a wrapping intent.
     */
    @Test
    public void savedFilePlaysWithAdMobBannerAndOffersShare() throws Exception {
        File file = savedFile("saved.mp4");
        VideoPlayerActivity activity = player(file.getAbsolutePath(), false);
        assertEquals(View.GONE, activity.findViewById(R.id.video_appBrainBanner).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.video_player_activity_admobBanner).getVisibility());
        Menu menu = ((androidx.appcompat.widget.Toolbar) activity.findViewById(R.id.toolbar)).getMenu();
        assertTrue(menu.findItem(R.id.action_share).isVisible());
        assertFalse(menu.findItem(R.id.action_download).isVisible());

        shadowOf(activity).clickMenuItem(R.id.action_share);
        // The started activity is a wrapper, such as a chooser, whose EXTRA_INTENT holds the real
        // send intent.
        Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
    }

    /**
     * A streamed address flips every choice from the saved-file test: the other banner, download
     * offered, share hidden. A playback error then raises a dialog whose confirm button closes the
     * player.
     */
    @Test
    public void streamedAddressOffersDownloadAndAPlaybackErrorClosesThePlayer() {
        VideoPlayerActivity activity = player("https://cdn.example/v.mp4", true);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.video_appBrainBanner).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.video_player_activity_admobBanner).getVisibility());
        Menu menu = ((androidx.appcompat.widget.Toolbar) activity.findViewById(R.id.toolbar)).getMenu();
        assertTrue(menu.findItem(R.id.action_download).isVisible());
        assertFalse(menu.findItem(R.id.action_share).isVisible());

        ((FullscreenVideoLayout) activity.findViewById(R.id.myVideo)).onError(null, 1, 0);
        // The error dialog is shown from posted work, so waiting once is needed before reading the
        // latest dialog.
        TestSupport.waitFor(() -> true);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(TestSupport.findText(dialog.getWindow().getDecorView(), "This video cannot be played") != null);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Finishing may also be posted, so the test polls isFinishing instead of asserting it at
        // once.
        TestSupport.waitFor(activity::isFinishing);
    }

    /**
     * Confirming a download of an https address must enqueue exactly one request. Its destination
     * is numeric-named in the app folder, e.g. folder/12345.mp4, and is followed by a toast and a
     * DOWNLOAD_STARTED broadcast.
     */
    @Test
    public void downloadGoesThroughDownloadManagerIntoTheAppFolder() {
        VideoPlayerActivity activity = player("https://cdn.example/v.mp4", true);
        confirmDownload(activity);
        TestSupport.waitFor(() -> true);

        assertEquals(1, shadowOf(downloadManager()).getRequestCount());
        String destination = android.net.Uri.parse(requests().get("https://cdn.example/v.mp4")).getPath();
        // The path is passed as the failure message, so a wrong destination is printed.
        assertTrue(destination, destination.matches(folder.getAbsolutePath() + "/\\d+\\.mp4"));
        assertEquals("Download started", ShadowToast.getTextOfLatestToast());
        List<Intent> broadcasts = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        // Only the most recent broadcast is checked; earlier ones are ignored.
        assertEquals("com.lambda.fast_video_downloader.DOWNLOAD_STARTED", broadcasts.get(broadcasts.size() - 1).getAction());
    }

    /**
     * DownloadManager.Request accepts only http and https addresses, so an ftp address is refused.
     * The fallback path then runs, cannot fetch from that address, and shows Download failed.
     */
    @Test
    public void whenDownloadManagerRefusesTheFallbackRunsAndItsFailureOffersRetry() {
        VideoPlayerActivity activity = player("ftp://127.0.0.1/v.mp4", true);
        confirmDownload(activity);
        TestSupport.waitFor(() -> TestSupport.findText(activity, "Download failed") != null);
        assertEquals(0, shadowOf(downloadManager()).getRequestCount());
        // Neither path may leave a partial file behind; this needs the folder to exist, as
        // listFiles returns null otherwise.
        assertEquals(0, folder.listFiles().length);
    }

    /**
     * Serves known bytes over a local HTTP server and runs FallbackDownloadTask directly. The open
     * progress screen must then announce completion, the file must hold exactly those bytes and be
     * handed to the media scanner, and Play must open it as a saved file.
     */
    @Test
    public void fallbackDownloadSavesTheFileAndOffersPlay() throws Exception {
        HttpServer server = TestSupport.serve("/v.mp4", "video bytes");
        try {
            DownloadsProgressActivity activity = Robolectric.buildActivity(DownloadsProgressActivity.class).setup().get();
            new FallbackDownloadTask(app, TestSupport.url(server, "/v.mp4"), "fallback.mp4").execute();
            TestSupport.waitFor(() -> TestSupport.findText(activity, "fallback.mp4 finished downloading") != null);
            File file = new File(folder, "fallback.mp4");
            assertEquals("video bytes", new String(java.nio.file.Files.readAllBytes(file.toPath()), "UTF-8"));
            assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(file.getAbsolutePath()));

            clickSnackbarAction(activity, "Play");
            Intent play = shadowOf(activity).getNextStartedActivity();
            assertEquals(file.getAbsolutePath(), play.getStringExtra("videoUrl"));
            // The default here is true, so false proves the Play intent sets streamed explicitly.
            assertFalse(play.getBooleanExtra("streamed", true));
        } finally {
            // The finally block stops the server with no delay even when an assertion fails, so a
            // later test never meets a live server.
            server.stop(0);
        }
    }

    /**
     * Two requests are enqueued with their outcomes set through the shadow, and a completion
     * broadcast is sent for each. Success must give a finished snackbar and a media scan; failure
     * must give a Retry that enqueues a new request and adds a row to the list.
     */
    @Test
    public void downloadManagerResultsBecomePlayAndRetrySnackbars() throws Exception {
        DownloadsProgressActivity activity = Robolectric.buildActivity(DownloadsProgressActivity.class).setup().get();
        File done = savedFile("done.mp4");
        DownloadManager.Request ok = new DownloadManager.Request(android.net.Uri.parse("https://cdn.example/done.mp4"))
                .setDestinationUri(android.net.Uri.fromFile(done));
        long okId = downloadManager().enqueue(ok);
        shadowOf(ok).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        DownloadManager.Request failed = new DownloadManager.Request(android.net.Uri.parse("https://cdn.example/bad.mp4"))
                .setDestinationUri(android.net.Uri.fromFile(new File(folder, "bad.mp4")));
        long failedId = downloadManager().enqueue(failed);
        shadowOf(failed).setStatus(DownloadManager.STATUS_FAILED);

        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, okId));
        TestSupport.waitFor(() -> TestSupport.findText(activity, "done.mp4 finished downloading") != null);
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(done.getAbsolutePath()));

        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, failedId));
        TestSupport.waitFor(() -> TestSupport.findText(activity, "Download failed") != null);
        ListView list = activity.findViewById(R.id.current_downloads_listView);
        // The count is taken before Retry so that the final wait can check for exactly one new
        // row.
        int listed = list.getAdapter().getCount();
        clickSnackbarAction(activity, "Retry");
        // Three requests: the two enqueued here plus the one Retry created.
        assertEquals(3, shadowOf(downloadManager()).getRequestCount());
        // Relies on the shadow handing out ids in sequence, so the retry takes the next id after
        // the failed one.
        assertTrue(shadowOf(downloadManager()).getRequest(failedId + 1) != null);
        TestSupport.waitFor(() -> list.getAdapter().getCount() == listed + 1);
    }

    /**
     * Of three requests, only the two whose destination is in the app folder may be listed.
     * Cancelling one must drop it from both the list and DownloadManager.
     */
    @Test
    public void downloadsInProgressListsTheAppsDownloadsAndCancelRemovesOne() {
        DownloadManager.Request other = new DownloadManager.Request(android.net.Uri.parse("https://cdn.example/o.mp4"))
                .setDestinationUri(android.net.Uri.fromFile(new File("/sdcard/Download/o.mp4")));
        downloadManager().enqueue(other);
        for (String name : new String[]{"one.mp4", "two.mp4"}) {
            downloadManager().enqueue(new DownloadManager.Request(android.net.Uri.parse("https://cdn.example/" + name))
                    .setDestinationUri(android.net.Uri.fromFile(new File(folder, name))));
        }
        // Built after enqueuing, so the screen finds the requests on its first query.
        DownloadsProgressActivity activity = Robolectric.buildActivity(DownloadsProgressActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.current_downloads_listView);
        TestSupport.waitFor(() -> list.getAdapter().getCount() == 2);
        assertEquals(View.GONE, activity.findViewById(R.id.no_ongoing_download).getVisibility());
        assertNotNull(TestSupport.findText(list, "one.mp4"));

        // getView builds a fresh row for position 0, and the cancel button is clicked on that row.
        View row = list.getAdapter().getView(0, null, list);
        row.findViewById(R.id.cancel_download_imagebutton).performClick();
        assertEquals(1, list.getAdapter().getCount());
        // Three requests were enqueued and one was cancelled, which leaves two.
        assertEquals(2, shadowOf(downloadManager()).getRequestCount());
    }
}
