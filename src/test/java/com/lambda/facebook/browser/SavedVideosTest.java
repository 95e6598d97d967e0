/*
 * Tests for the saved-video grid in VideoGridFragment, hosted by MainActivity. A media content
 * provider from TestSupport is registered under the media authority. video() adds a store row,
 * with or without a real file. start() opens the activity, finds the grid fragment and waits for
 * it to load. choose() taps a grid item and then an option in the list dialog that opens. Tests
 * check ordering, play and share intents, deletion, renaming and the menu actions against the
 * grid, the store rows and the files.
 */
package com.lambda.facebook.browser;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.lambda.TestSupport;
import com.lambda.downloader.activities.DownloadsProgressActivity;
import com.lambda.downloader.activities.HelpActivity;
import com.lambda.downloader.activities.MainActivity;
import com.lambda.downloader.activities.VideoPlayerActivity;
import com.lambdallc.videodownloader.forfacebook.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SavedVideosTest {
    private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
    private final File folder = new File(Environment.getExternalStorageDirectory(),
            RuntimeEnvironment.getApplication().getPackageName());
    /**
     * Both fields are set by start and used by the helpers after it; calling a helper before start
     * fails on a null grid.
     */
    private MainActivity activity;
    private VideoGridFragment grid;

    /**
     * Runs before each test: registers the media provider and creates the app folder that video()
     * writes into.
     */
    @Before
    public void mediaStore() {
        Robolectric.setupContentProvider(TestSupport.MediaProvider.class, "media");
        folder.mkdirs();
    }

    /**
     * With onDisk false, the store row points at a file that does not exist, which lets a test
     * check that missing files are dropped.
     */
    private File video(String name, long dateAdded, boolean onDisk) throws Exception {
        File file = new File(folder, name);
        if (onDisk) {
            try (FileOutputStream out = new FileOutputStream(file)) {
                out.write(1);
            }
        }
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
        values.put(MediaStore.Video.Media.DATE_ADDED, dateAdded);
        resolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
        return file;
    }

    /**
     * If several grid fragments exist the last one is kept; if none exists, the wait throws on a
     * null grid. The wait ends once the adapter holds the expected number of videos.
     */
    private void start(int expectedCount) {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof VideoGridFragment) {
                grid = (VideoGridFragment) fragment;
            }
        }
        TestSupport.waitFor(() -> grid.videoAdapter.getCount() == expectedCount);
    }

    /**
     * Counts every row under the external video URI, with no selection.
     */
    private int storeRows() {
        try (Cursor cursor = resolver.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null, null, null, null)) {
            return cursor.getCount();
        }
    }

    /**
     * The option is clicked by position in the dialog's list. The latest dialog is returned, which
     * is the follow-up confirm or rename dialog when the option opens one.
     */
    private AlertDialog choose(int position, int option) {
        grid.videoGrid.performItemClick(null, position, 0);
        TestSupport.waitFor(() -> true);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, option, option);
        TestSupport.waitFor(() -> true);
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /**
     * Clicks the positive button, then waits so the resulting file and store work can run.
     */
    private void confirm(AlertDialog dialog) {
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.waitFor(() -> true);
    }

    /**
     * Rows dated 100, 200 and 300, the newest of which has no file. Only the two real files may be
     * listed, 200 before 100. The missing file's row must also be removed from the store.
     */
    @Test
    public void listsTheAppsVideosNewestFirstAndDropsMissingFiles() throws Exception {
        video("older.mp4", 100, true);
        video("newer.mp4", 200, true);
        video("gone.mp4", 300, false);
        start(2);
        assertEquals("newer.mp4", grid.videoAdapter.getItem(0).getDisplayName());
        assertEquals("older.mp4", grid.videoAdapter.getItem(1).getDisplayName());
        TestSupport.waitFor(() -> storeRows() == 2);
        // INVISIBLE, not GONE, is the state the grid uses for its empty view when videos exist.
        assertEquals(View.INVISIBLE, grid.emptyView.getVisibility());
    }

    /**
     * With second dated later, it sits at position 0. Options 0, 1 and 2 are play, share and
     * delete. Each delete must remove the file, the grid item and the store row; the second delete
     * leaves the grid empty.
     */
    @Test
    public void playShareAndDelete() throws Exception {
        File first = video("first.mp4", 100, true);
        File second = video("second.mp4", 200, true);
        start(2);

        choose(0, 0);
        Intent play = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoPlayerActivity.class.getName(), play.getComponent().getClassName());
        assertEquals(second.getAbsolutePath(), play.getStringExtra("videoUrl"));
        assertFalse(play.getBooleanExtra("streamed", true));

        choose(1, 1);
        Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(first.getAbsolutePath(), ((android.net.Uri) share.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());

        confirm(choose(0, 2));
        assertFalse(second.exists());
        assertEquals(1, grid.videoAdapter.getCount());
        assertEquals(1, storeRows());
        confirm(choose(0, 2));
        assertEquals(View.VISIBLE, grid.emptyView.getVisibility());
    }

    /**
     * Option 3 opens the rename dialog, prefilled with the name without its extension. A name
     * already in use is refused with a toast and the file is kept. A free name renames the file,
     * repoints its store row and updates the grid item.
     */
    @Test
    public void renameRefusesAnExistingNameAndRenamesFileAndStoreRow() throws Exception {
        video("taken.mp4", 100, true);
        File clip = video("clip.mp4", 200, true);
        start(2);

        AlertDialog dialog = choose(0, 3);
        EditText name = dialog.findViewById(R.id.rename_edittext);
        assertEquals("clip", name.getText().toString());
        name.setText("taken");
        confirm(dialog);
        assertEquals("A file with this name already exists", ShadowToast.getTextOfLatestToast());
        assertTrue(clip.exists());

        dialog = choose(0, 3);
        ((EditText) dialog.findViewById(R.id.rename_edittext)).setText("holiday");
        confirm(dialog);
        assertFalse(clip.exists());
        assertTrue(new File(folder, "holiday.mp4").exists());
        try (Cursor cursor = resolver.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null,
                MediaStore.MediaColumns.DATA + " = ?", new String[]{new File(folder, "holiday.mp4").getAbsolutePath()}, null)) {
            assertEquals(1, cursor.getCount());
        }
        TestSupport.waitFor(() -> "holiday.mp4".equals(grid.videoAdapter.getItem(0).getDisplayName()));
    }

    /**
     * A file with no store row leaves the grid empty. Refresh must hand that file to the media
     * scanner. Help, progress and privacy policy each start their target, the last through
     * ACTION_VIEW.
     */
    @Test
    public void menuRefreshesAndOpensHelpProgressAndPrivacyPolicy() throws Exception {
        File unscanned = new File(folder, "unscanned.mp4");
        // Creates an empty file without a store row, so only a refresh can make it known.
        new FileOutputStream(unscanned).close();
        start(0);
        assertEquals(View.VISIBLE, grid.emptyView.getVisibility());

        grid.onOptionsItemSelected(new RoboMenuItem(R.id.action_refresh));
        TestSupport.waitFor(() -> ShadowMediaScannerConnection.getSavedPaths().contains(unscanned.getAbsolutePath()));
        grid.onOptionsItemSelected(new RoboMenuItem(R.id.action_help));
        assertEquals(HelpActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        grid.onOptionsItemSelected(new RoboMenuItem(R.id.action_go_to_download_progress));
        assertEquals(DownloadsProgressActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        grid.onOptionsItemSelected(new RoboMenuItem(R.id.action_privacy_policy));
        assertEquals(Intent.ACTION_VIEW, shadowOf(activity).getNextStartedActivity().getAction());
    }
}
