/*
 * Shows the downloads that the system DownloadManager still has running, paused or pending and
 * that belong to this app. onResume registers a receiver and calls startLoading. startLoading
 * interrupts any earlier loader thread and starts a new one that runs loadDownloads. loadDownloads
 * queries the manager off the UI thread, builds a list of DownloadItem and posts it to the adapter
 * and the empty view on the UI thread. Each broadcast the receiver gets repeats the load, and
 * onPause and onDestroy interrupt the loader and unregister the receiver.
 */
package com.lambda.downloader.activities;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.crashlytics.android.Crashlytics;
import com.lambda.AdManager;
import com.lambda.adapters.DownloadsAdapter;
import com.lambda.models.DownloadItem;
import com.lambdallc.videodownloader.forfacebook.R;

import java.io.File;
import java.util.ArrayList;

public class DownloadsProgressActivity extends BaseActivity {

    private ListView listView;
    private DownloadsAdapter adapter;

    private Thread loaderThread;
    private TextView emptyView;

    /**
     * Reloads the whole list on every broadcast it receives; it reads nothing from the intent, so
     * the actions registered in onResume only decide when a reload happens.
     */
    private class DownloadReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            startLoading();
        }
    }

    private DownloadReceiver receiver = new DownloadReceiver();

    /**
     * Synchronized, so a new loader thread waits here until an interrupted older one has returned.
     * The older one checks for interruption at each row and again before posting, so it gives up
     * early instead of posting a stale list over a newer one.
     */
    private synchronized void loadDownloads() {

        final ArrayList<DownloadItem> items = new ArrayList<DownloadItem>();

        Cursor c = null;
        try {

            DownloadManager manager = (DownloadManager) getApplicationContext().getSystemService(DOWNLOAD_SERVICE);
            DownloadManager.Query q = new DownloadManager.Query();
            // The status constants are bit flags, so OR-ing them makes the query match a download
            // in any of the three states; finished and failed downloads are left out.
            q.setFilterByStatus(DownloadManager.STATUS_RUNNING | DownloadManager.STATUS_PAUSED | DownloadManager.STATUS_PENDING);

            c = manager.query(q);
            if (c != null) {
                if (c.moveToFirst()) {
                    int index = c.getColumnIndex(DownloadManager.COLUMN_ID);
                    do {
                        if (Thread.currentThread().isInterrupted()) {
                            return;
                        }

                        long downloadId = c.getLong(index);
                        // A download without a local file yet has a null COLUMN_LOCAL_URI.
                        // toFilePath then returns null, and the row is still listed as "Unknown
                        // file" without the package check.
                        String path = toFilePath(c.getString(c.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI)));
                        if (path != null) {
                            // Keeps only files whose path contains the package name, such as those
                            // in the folder MainActivity creates. For a path ending in /clip.mp4
                            // the name is clip.mp4; a path with no separator gives lastIndexOf -1,
                            // so the whole path is used.
                            if (path.toLowerCase().contains(getPackageName())) {
                                String name = path.substring(path.lastIndexOf(File.separator) + 1);
                                DownloadItem item = new DownloadItem(downloadId, name);
                                items.add(item);
                            }
                        } else {
                            DownloadItem item = new DownloadItem(downloadId, "Unknown file");

                            items.add(item);
                        }

                    } while (c.moveToNext());
                }
                c.close();
            }

            // Checked again after the scan so that a loader superseded during the query does not
            // post its list.
            if (Thread.currentThread().isInterrupted()) {
                return;
            }

            // Views may only be touched on the UI thread; items is not changed after this point,
            // so the posted Runnable reads a finished list.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (items.size() > 0) {
                            emptyView.setVisibility(View.GONE);
                            listView.setVisibility(View.VISIBLE);
                        } else {
                            emptyView.setVisibility(View.VISIBLE);
                            listView.setVisibility(View.GONE);
                        }

                        adapter.setDownloads(items);
                    } catch (Exception e) {
                        Crashlytics.logException(e);
                    }
                }
            });

        } catch (Exception ex) {
            Crashlytics.logException(ex);
        } finally {
            if (c != null && !c.isClosed()) {
                c.close();
            }
        }

    }

    /**
     * The old thread is interrupted, not joined; the new thread then blocks on the synchronized
     * loadDownloads until the old one leaves it.
     */
    public void startLoading() {
        if (loaderThread != null) {
            loaderThread.interrupt();
            loaderThread = null;
        }
        loaderThread = new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    loadDownloads();
                } catch (Exception e) {
                    Crashlytics.logException(e);

                }

            }
        });
        loaderThread.start();
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_downloads_progress);

        AdManager.showInterstitial(this);

        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_action_close);
        ((Toolbar) findViewById(R.id.toolbar)).setTitleTextColor(ContextCompat.getColor(getApplicationContext(), R.color.white));
        ((Toolbar) findViewById(R.id.toolbar)).setTitle(getString(R.string.short_app_name));

        listView = findViewById(R.id.current_downloads_listView);
        emptyView = findViewById(R.id.no_ongoing_download);

        adapter = new DownloadsAdapter(new ArrayList<DownloadItem>(), this);
        listView.setAdapter(adapter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {

            if (loaderThread != null) {
                loaderThread.interrupt();
            }
            // Unregistering a receiver that is not registered throws IllegalArgumentException,
            // which happens here after onPause has already unregistered it; the empty catch
            // absorbs that.
            unregisterReceiver(receiver);
        } catch (Exception ignored) {
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
        try {
            if (loaderThread != null) {
                loaderThread.interrupt();
            }
            unregisterReceiver(receiver);

        } catch (Exception ignored) {
        }

    }

    @Override
    public void onResume() {
        super.onResume();

        // Registered here and unregistered in onPause, so broadcasts trigger reloads only while
        // the activity is in the foreground.
        IntentFilter filter = new IntentFilter();
        filter.addAction(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        filter.addAction("com.lambda.fast_video_downloader.DOWNLOAD_STARTED");
        registerReceiver(receiver, filter);
        startLoading();
    }

    private String toFilePath(String uri) {
        return uri != null ? new File(Uri.parse(uri).getPath()).getAbsolutePath() : null;
    }

}
