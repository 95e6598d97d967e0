/*
 * Shows the downloads held by the Fetch download manager and lets the user start, pause, resume or
 * remove them. On resume it loads one download group and sorts it newest first. It skips cancelled
 * entries, removes those whose file no longer exists, and fills the adapter with the rest. It then
 * registers a listener whose callbacks push each status or progress change into the adapter and
 * show or hide the empty-list text. The listener is removed in onPause, so updates arrive only
 * while the screen is in front; row actions come back through the DownloadActionListener methods
 * as download ids.
 */
package com.lambda.downloader.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.lambda.common.adapter.DownloadActionListener;
import com.lambda.common.adapter.DownloadListAdapter;
import com.lambda.common.util.FileUtils;
import com.lambda.downloader.billing.AdPreferences;
import com.lambdallc.videodownloader.forfacebook.R;
import com.tonyodev.fetch2.AbstractFetchListener;
import com.tonyodev.fetch2.Download;
import com.tonyodev.fetch2.Error;
import com.tonyodev.fetch2.Fetch;
import com.tonyodev.fetch2.FetchListener;
import com.tonyodev.fetch2.Status;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

public class DownloadListActivity extends AppCompatActivity implements DownloadActionListener {
    /**
     * Shown when the adapter holds no downloads and hidden otherwise; each callback that can
     * change the count re-checks it.
     */
    TextView noDownloadText;
    private DownloadListAdapter adapter;
    /**
     * Assigned at the end of onCreate, so it is set before onResume and the row-action methods use
     * it.
     */
    private Fetch downloadManager;
    /**
     * Receives manager events only between onResume and onPause; each callback refreshes the
     * matching adapter row.
     */
    private final FetchListener downloadListener = new AbstractFetchListener() {
        @Override
        public void onAdded(Download download) {
            // A new download adds a row, so the count can only grow here, and the empty text is
            // re-evaluated afterwards.
            adapter.addDownload(download);
            if (adapter.getDownloadCount() > 0) {
                noDownloadText.setVisibility(View.INVISIBLE);
            } else {
                noDownloadText.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onPaused(Download download) {
            // Non-progress events carry no timing data, so -1 is passed as the ETA and 0 as the
            // bytes-per-second speed.
            adapter.updateDownload(download, -1L, 0L);
        }

        @Override
        public void onResumed(Download download) {
            adapter.updateDownload(download, -1L, 0L);
        }

        @Override
        public void onRemoved(Download download) {

            // Removal only updates the row here rather than dropping it, yet the empty text is
            // still re-checked against the adapter's count.
            adapter.updateDownload(download, -1L, 0L);
            if (adapter.getDownloadCount() > 0) {
                noDownloadText.setVisibility(View.INVISIBLE);
            } else {
                noDownloadText.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onDeleted(Download download) {
            adapter.updateDownload(download, -1L, 0L);
            if (adapter.getDownloadCount() > 0) {
                noDownloadText.setVisibility(View.INVISIBLE);
            } else {
                noDownloadText.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onCancelled(Download download) {
            adapter.updateDownload(download, -1L, 0L);
        }

        @Override
        public void onCompleted(Download download) {
            super.onCompleted(download);
            // The finished file's path is handed to FileUtils before the row is refreshed to its
            // completed state.
            FileUtils.handleDownloadedFile(getApplicationContext(), download.getFile());
            adapter.updateDownload(download, -1L, 0L);
        }

        @Override
        public void onQueued(Download download, boolean waitingOnNetwork) {
            adapter.updateDownload(download, -1L, 0L);
        }

        @Override
        public void onError(
                Download download,
                Error error,
                Throwable throwable
        ) {
            super.onError(download, error, throwable);

            adapter.updateDownload(download, -1L, 0L);
        }

        @Override
        public void onProgress(
                Download download,
                long etaInMilliSeconds,
                long downloadedBytesPerSecond
        ) {
            // Only progress events pass real ETA and speed figures through to the adapter.
            adapter.updateDownload(download, etaInMilliSeconds, downloadedBytesPerSecond);

        }
    };

    private void setupRecyclerView() {
        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        // The activity is passed as the adapter's DownloadActionListener, so row buttons call back
        // into the methods below.
        adapter = new DownloadListAdapter(this);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void startDownload(int downloadId) {
        // Starting is done through retry on the existing download id rather than by enqueueing a
        // new request.
        downloadManager.retry(downloadId);
    }

    @Override
    public void pauseDownload(int downloadId) {
        downloadManager.pause(downloadId);
    }

    @Override
    public void resumeDownload(int downloadId) {
        downloadManager.resume(downloadId);
    }

    @Override
    public void onBackPressed() {
        Intent i = getIntent();
        // Without the hasParent extra the activity was opened with no screen beneath it, so the
        // main screen is launched instead of simply returning.
        if (i.getBooleanExtra("hasParent", false)) {
            super.onBackPressed();
            finish();
        } else {
            Intent backIntent = new Intent(this, MainActivity.class);
            // CLEAR_TOP reuses an existing MainActivity in the task and drops the activities above
            // it.
            backIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(backIntent);
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        setContentView(R.layout.activity_download_list);
        noDownloadText = findViewById(R.id.noDownloadText);

        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        // The up arrow is redrawn as a close icon; its click reaches onOptionsItemSelected as
        // android.R.id.home.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.close);
        getSupportActionBar().setTitle(getString(R.string.download_manager_title));
        setupRecyclerView();

        // Any failure while loading the banner is only logged to Crashlytics, so screen creation
        // still completes.
        try {
            AdView mAdView = findViewById(R.id.download_list_admobBanner);
            mAdView.bringToFront();
            AdRequest adRequest = new AdRequest.Builder().build();
            mAdView.loadAd(adRequest);
        } catch (Exception e) {
            Crashlytics.logException(e);
        }


        downloadManager = Fetch.Impl.getDefaultInstance();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id != android.R.id.home) {
            return super.onOptionsItemSelected(item);
        } else {
            onBackPressed();
            // Both branches of onBackPressed already call finish, so this second call only repeats
            // it.
            finish();
            return true;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Detaching here stops callbacks from touching the adapter and views while the activity is
        // not in front.
        downloadManager.removeListener(downloadListener);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // This runs on every resume, so a purchase made elsewhere hides the banner when the user
        // returns.
        if (AdPreferences.isAdsRemoved(this)) {
            findViewById(R.id.download_list_admobBanner).setVisibility(View.GONE);
        }
        final Fetch dm = this.downloadManager;
        // Load the downloads of group 423432, newest first
        dm.getDownloadsInGroup(423432, downloads -> {


            // The loop walks this copy, so removing entries from the original downloads list does
            // not disturb the iteration.
            ArrayList<Download> sortedList = new ArrayList<>(downloads);
            // Orders by creation time descending, so the larger value comes first; comparing explicitly
            // instead of subtracting avoids long overflow in the result.
            Collections.sort(sortedList, (first, second) -> {

                long f = second.getCreated();
                long s = first.getCreated();
                // Example: first created at 200 and second at 100 gives f=100, s=200, so the
                // result is -1 and the newer first item stays ahead.
                return f < s ? -1 : f == s ? 0 : 1;
            });


            for (final Download download : sortedList) {
                // Cancelled downloads are left out of the list entirely.
                if (download.getStatus() == Status.CANCELLED) {
                    continue;
                }

                // A download whose file is gone is removed from the manager and not listed.
                File file = new File(download.getFile());
                if (!file.exists()) {
                    // Removal is asked of the manager by id; the entry is only skipped here, not
                    // added.
                    downloads.remove(download);
                    downloadManager.remove(download.getId());
                    continue;
                }
                adapter.addDownload(download);
            }
            // Evaluated after the whole sorted list is processed, so an all-cancelled or
            // all-missing group shows the empty text.
            if (adapter.getDownloadCount() > 0) {
                noDownloadText.setVisibility(View.INVISIBLE);
            } else {
                noDownloadText.setVisibility(View.VISIBLE);
            }
        });
        // The listener is added after the group query is issued, and onPause removes it again.
        dm.addListener(downloadListener);
    }

    @Override
    public void removeDownload(int downloadId) {
        downloadManager.remove(downloadId);
    }
}
