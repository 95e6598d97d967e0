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

import c.f.a.a_2;
import c.f.a.d_2;
import c.f.a.h;
import c.f.a.i;
import c.f.a.p;
import c.f.a.z;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.lambda.common.adapter.DownloadActionListener;
import com.lambda.common.adapter.DownloadListAdapter;
import com.lambda.common.util.FileUtils;
import com.lambda.downloader.billing.AdPreferences;
import com.lambdallc.videodownloader.forfacebook.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

public class DownloadListActivity extends AppCompatActivity implements DownloadActionListener {
    TextView noDownloadText;
    private DownloadListAdapter adapter;
    private i downloadManager;
    private final p downloadListener = new a_2() {
        @Override
        public void a(d_2 download) {
            adapter.addDownload(download);
            if (adapter.getDownloadCount() > 0) {
                noDownloadText.setVisibility(View.INVISIBLE);
            } else {
                noDownloadText.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void c(d_2 download) {
            adapter.updateDownload(download, -1L, 0L);
        }

        @Override
        public void d(d_2 download) {
            adapter.updateDownload(download, -1L, 0L);
        }

        // These callbacks can change what the adapter counts, so the empty-state text is
        // recomputed after the update.
        @Override
        public void e(d_2 download) {

            adapter.updateDownload(download, -1L, 0L);
            if (adapter.getDownloadCount() > 0) {
                noDownloadText.setVisibility(View.INVISIBLE);
            } else {
                noDownloadText.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void f(d_2 download) {
            adapter.updateDownload(download, -1L, 0L);
            if (adapter.getDownloadCount() > 0) {
                noDownloadText.setVisibility(View.INVISIBLE);
            } else {
                noDownloadText.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void g(d_2 download) {
            adapter.updateDownload(download, -1L, 0L);
        }

        // The finished file is handed to FileUtils before the row is refreshed.
        @Override
        public void h(d_2 download) {
            super.h(download);
            FileUtils.handleDownloadedFile(getApplicationContext(), download.getFile());
            adapter.updateDownload(download, -1L, 0L);
        }

        @Override
        public void a(d_2 download, boolean waitingOnNetwork) {
            adapter.updateDownload(download, -1L, 0L);
        }

        @Override
        public void a(
                d_2 download,
                h error,
                Throwable throwable
        ) {
            super.a(download, error, throwable);

            adapter.updateDownload(download, -1L, 0L);
        }

        // Only this callback passes real ETA and speed values; all the others pass -1 and 0 as
        // placeholders.
        @Override
        public void a(
                d_2 download,
                long etaInMilliSeconds,
                long downloadedBytesPerSecond
        ) {
            adapter.updateDownload(download, etaInMilliSeconds, downloadedBytesPerSecond);

        }
    };

    private void setupRecyclerView() {
        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        adapter = new DownloadListAdapter(this);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void startDownload(int downloadId) {
        downloadManager.d(downloadId);
    }

    @Override
    public void pauseDownload(int downloadId) {
        downloadManager.e(downloadId);
    }

    @Override
    public void resumeDownload(int downloadId) {
        downloadManager.f(downloadId);
    }

    @Override
    public void onBackPressed() {
        // With the "hasParent" extra the normal back stack is used; otherwise MainActivity is
        // brought up with CLEAR_TOP so that back never leaves the app without a home screen.
        Intent i = getIntent();
        if (i.getBooleanExtra("hasParent", false)) {
            super.onBackPressed();
            finish();
        } else {
            Intent backIntent = new Intent(this, MainActivity.class);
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
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.close);
        getSupportActionBar().setTitle(getString(R.string.download_manager_title));
        setupRecyclerView();

        // A failure while loading the ad banner is only logged, so the download list still opens.
        try {
            AdView mAdView = findViewById(R.id.download_list_admobBanner);
            mAdView.bringToFront();
            AdRequest adRequest = new AdRequest.Builder().build();
            mAdView.loadAd(adRequest);
        } catch (Exception e) {
            Crashlytics.logException(e);
        }


        // The manager is assigned after setup, and onResume, which runs after onCreate, relies on
        // it being non-null.
        downloadManager = i.a.a();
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
            finish();
            return true;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Detaching here pairs with the attach in onResume; without it the listener would keep
        // touching views of a paused activity and be registered twice on the next resume.
        downloadManager.a(downloadListener);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (AdPreferences.isAdsRemoved(this)) {
            findViewById(R.id.download_list_admobBanner).setVisibility(View.GONE);
        }
        final i dm = this.downloadManager;
        // Load the downloads of group 423432, newest first
        dm.a(423432, downloads -> {


            ArrayList<d_2> sortedList = new ArrayList<>(downloads);
            // Orders by h() descending, so the larger value comes first; comparing explicitly
            // instead of subtracting avoids long overflow in the result.
            Collections.sort(sortedList, (first, second) -> {

                long f = second.h();
                long s = first.h();
                return f < s ? -1 : f == s ? 0 : 1;
            });


            // The copy is iterated so that removing entries from the original list inside the loop
            // cannot disturb this iteration.
            for (final d_2 download : sortedList) {
                // Cancelled downloads are never shown in the list.
                if (download.getStatus() == z.CANCELLED) {
                    continue;
                }

                // A download whose file is gone is removed from the manager and not listed.
                File file = new File(download.getFile());
                if (!file.exists()) {
                    downloads.remove(download);
                    downloadManager.remove(download.getId());
                    continue;
                }
                adapter.addDownload(download);
            }
            // The empty-state text is decided once after the whole batch is added, not per item.
            if (adapter.getDownloadCount() > 0) {
                noDownloadText.setVisibility(View.INVISIBLE);
            } else {
                noDownloadText.setVisibility(View.VISIBLE);
            }
        });
        // The listener is attached only after the load is requested and is detached again in
        // onPause, so events reach the adapter only while the screen is in the foreground.
        dm.b(downloadListener);
    }

    @Override
    public void removeDownload(int downloadId) {
        downloadManager.remove(downloadId);
    }
}
