/*
 * Drives DownloadListActivity against real downloads fetched from a local HTTP server. Each test
 * enqueues files into one fixed group through the default Fetch instance, opens the activity, and
 * polls until the list shows the expected rows, statuses and buttons. Before each test the server
 * starts and any downloads already in the group are removed; after it the slow response is
 * released and the server stopped. Rows are read after forcing a layout, so that child index
 * equals adapter position.
 */
package com.lambda.downloader.activities;

import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lambda.TestSupport;
import com.lambdallc.videodownloader.forfacebook.R;
import com.sun.net.httpserver.HttpServer;
import com.tonyodev.fetch2.Download;
import com.tonyodev.fetch2.Fetch;
import com.tonyodev.fetch2.Status;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaScannerConnection;

import java.io.File;
import java.io.OutputStream;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DownloadListTest {
    /**
     * All downloads of these tests share this group id, so leftovers from earlier runs can be
     * found and removed.
     */
    private static final int GROUP = 423432;
    /**
     * Target folder for the downloaded files, under external storage.
     */
    private final File folder = new File(Environment.getExternalStorageDirectory(), "fetch");
    /**
     * Counted down once, by the pause test or in stopServer, to let /slow.mp4 send its second
     * half.
     */
    private final CountDownLatch release = new CountDownLatch(1);
    private HttpServer server;
    private DownloadListActivity activity;
    private RecyclerView list;

    @Before
    public void startServer() throws Exception {
        server = TestSupport.serve("/a.mp4", "first video", "/b.mp4", "second video");
        // "/slow.mp4" sends half of its bytes, then waits for the test to release the rest.
        server.createContext("/slow.mp4", exchange -> {
            // Announces 20 bytes but sends only 10 until released, so the download stays in
            // progress; if the latch is not released within 10 seconds the rest is sent anyway.
            exchange.sendResponseHeaders(200, 20);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(new byte[10]);
                out.flush();
                release.await(10, TimeUnit.SECONDS);
                out.write(new byte[10]);
            } catch (InterruptedException ignored) {
            }
        });
        // The lookup answers through a callback, so its result is stored in a one-element array
        // and waitFor polls until it is filled.
        List<Download>[] old = new List[1];
        Fetch.Impl.getDefaultInstance().getDownloadsInGroup(GROUP, downloads -> old[0] = downloads);
        TestSupport.waitFor(() -> old[0] != null);
        // Removing earlier downloads of the group keeps each test's row counts exact.
        for (Download download : old[0]) {
            Fetch.Impl.getDefaultInstance().remove(download.getId());
        }
    }

    @After
    public void stopServer() {
        // Releases a still-held slow response so its handler does not block for the full 10
        // seconds while the server stops.
        release.countDown();
        server.stop(0);
    }

    private int enqueue(String path) {
        // Saves each path under the folder without its leading slash, e.g. "/a.mp4" becomes
        // fetch/a.mp4, and returns the download id that tests compare against.
        return Fetch.Impl.getDefaultInstance().enqueue(TestSupport.url(server, path), new File(folder, path.substring(1)).getAbsolutePath(), GROUP);
    }

    private void open() {
        activity = Robolectric.buildActivity(DownloadListActivity.class).setup().get();
        list = activity.findViewById(R.id.recyclerView);
    }

    private View row(int position) {
        // Measuring unspecified and laying out on a 1000 by 4000 area makes the RecyclerView bind
        // its rows; with every row fitting and no scroll, child index equals adapter position.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 4000);
        return list.getChildAt(position);
    }

    private String text(int position, int id) {
        return ((TextView) row(position).findViewById(id)).getText().toString();
    }

    @Test
    public void listsTheGroupNewestFirstAndHandsOnFinishedFiles() throws Exception {
        enqueue("/a.mp4");
        // Both the wall clock and Android's clock move on 10 ms, so b.mp4 is created later than
        // a.mp4 and sorts first.
        Thread.sleep(10);
        android.os.SystemClock.sleep(10);
        enqueue("/b.mp4");
        TestSupport.waitFor(() -> true);
        open();
        // Waits for both rows and both COMPLETED, because statuses arrive through asynchronous
        // progress events.
        TestSupport.waitFor(() -> list.getAdapter().getItemCount() == 2 && text(0, R.id.statusTextView).equals("COMPLETED")
                && text(1, R.id.statusTextView).equals("COMPLETED"));
        assertEquals("b.mp4", text(0, R.id.titleTextView));
        assertEquals("a.mp4", text(1, R.id.titleTextView));
        assertTrue(text(0, R.id.progressTextView).startsWith("100%"));
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.noDownloadText).getVisibility());
        // The newest finished file must have been handed to the media scanner.
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(new File(folder, "b.mp4").getAbsolutePath()));
    }

    @Test
    public void leavesOutCancelledAndDropsDownloadsWhoseFileIsGone() throws Exception {
        int cancelled = enqueue("/a.mp4");
        enqueue("/b.mp4");
        TestSupport.waitFor(() -> new File(folder, "a.mp4").length() > 0 && new File(folder, "b.mp4").length() > 0);
        List<Download>[] downloads = new List[1];
        Fetch.Impl.getDefaultInstance().getDownloadsInGroup(GROUP, result -> downloads[0] = result);
        TestSupport.waitFor(() -> downloads[0] != null);
        // The status field is set through reflection to make a.mp4's download look cancelled;
        // b.mp4's file is then deleted, so neither should yield a row.
        for (Download download : downloads[0]) {
            if (download.getId() == cancelled) {
                java.lang.reflect.Field status = Download.class.getDeclaredField("status");
                status.setAccessible(true);
                status.set(download, Status.CANCELLED);
            }
        }
        assertTrue(new File(folder, "b.mp4").delete());
        // Only create runs here, so the observer is registered before start and resume load the
        // list; it counts every item insertion the adapter announces.
        ActivityController<DownloadListActivity> controller = Robolectric.buildActivity(DownloadListActivity.class).create();
        int[] inserted = new int[1];
        ((RecyclerView) controller.get().findViewById(R.id.recyclerView)).getAdapter().registerAdapterDataObserver(
                new RecyclerView.AdapterDataObserver() {
                    @Override
                    public void onItemRangeInserted(int start, int count) {
                        inserted[0] += count;
                    }
                });
        activity = controller.start().resume().visible().get();
        TestSupport.waitFor(() -> activity.findViewById(R.id.noDownloadText).getVisibility() == View.VISIBLE);
        // No row was inserted at any point, not even briefly, and the empty text is shown.
        assertEquals(0, inserted[0]);
    }

    @Test
    public void queuedDownloadStaysListedAndRowButtonsPauseResumeAndRemove() {
        // /slow.mp4 holds at 10 of its 20 bytes while a.mp4, enqueued behind it, stays QUEUED.
        enqueue("/slow.mp4");
        enqueue("/a.mp4");
        open();
        TestSupport.waitFor(() -> list.getAdapter().getItemCount() == 2);
        // Progress events may list the running download before the load does.
        int queued = text(0, R.id.titleTextView).equals("a.mp4") ? 0 : 1;
        // The slow row is the other one; e.g. with a.mp4 at position 0, queued is 0 and slow is 1.
        int slow = 1 - queued;
        TestSupport.waitFor(() -> text(slow, R.id.statusTextView).equals("DOWNLOADING"));
        assertEquals("QUEUED", text(queued, R.id.statusTextView));
        // The action button pauses a running download, and its label turns to Resume.
        row(slow).findViewById(R.id.actionButton).performClick();
        TestSupport.waitFor(() -> text(slow, R.id.statusTextView).equals("PAUSED"));
        assertEquals("Resume", text(slow, R.id.actionButton));
        // Releasing lets the held response finish; a.mp4 then completes with the 11 bytes of
        // "first video".
        release.countDown();
        TestSupport.waitFor(() -> text(queued, R.id.statusTextView).equals("COMPLETED"));
        assertEquals(11, new File(folder, "a.mp4").length());

        // A second click on the same button resumes, and the finished file holds all 20 bytes.
        row(slow).findViewById(R.id.actionButton).performClick();
        TestSupport.waitFor(() -> text(slow, R.id.statusTextView).equals("COMPLETED"));
        assertEquals(20, new File(folder, "slow.mp4").length());

        // Removing the slow row and then the remaining one empties the list and shows the empty
        // text, while slow.mp4 stays on disk.
        row(slow).findViewById(R.id.removeButton).performClick();
        TestSupport.waitFor(() -> list.getAdapter().getItemCount() == 1);
        row(0).findViewById(R.id.removeButton).performClick();
        TestSupport.waitFor(() -> list.getAdapter().getItemCount() == 0);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.noDownloadText).getVisibility());
        assertTrue(new File(folder, "slow.mp4").exists());
    }

    @Test
    public void backReturnsToMainActivityUnlessItHasAParent() {
        open();
        // With no hasParent extra, back starts MainActivity.
        activity.onBackPressed();
        Intent back = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), back.getComponent().getClassName());

        // With hasParent set, back only finishes the activity and starts nothing.
        Intent withParent = new Intent(RuntimeEnvironment.getApplication(), DownloadListActivity.class).putExtra("hasParent", true);
        DownloadListActivity child = Robolectric.buildActivity(DownloadListActivity.class, withParent).setup().get();
        child.onBackPressed();
        assertEquals(null, shadowOf(child).getNextStartedActivity());
        assertTrue(child.isFinishing());
    }
}
