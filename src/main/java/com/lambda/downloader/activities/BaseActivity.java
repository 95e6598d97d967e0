package com.lambda.downloader.activities;

import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.crashlytics.android.Crashlytics;
import com.lambda.downloader.billing.BillingManager;
import com.lambda.downloader.receivers.DownloadResultReceiver;

/**
 * Listens for download success and failure broadcasts while resumed, and makes sure BillingManager
 * is set up.
 */
public class BaseActivity extends AppCompatActivity {
    BroadcastReceiver resultReceiver;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        resultReceiver = new DownloadResultReceiver(this);
        try {
            // Initialized only once, with the application context rather than this activity.
            if (!BillingManager.getInstance().hasContext())
                BillingManager.getInstance().init(getApplicationContext());
        }catch (Exception e){
            Crashlytics.logException(e);
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            // This is also unregistered in onPause and onStop. Once one call succeeds, the others
            // throw because the receiver is no longer registered, and that is ignored.
            unregisterReceiver(resultReceiver);
        }catch (Exception e){

        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        try {
            unregisterReceiver(resultReceiver);
        }catch (Exception e){

        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.lambda.fast_video_downloader.DOWNLOAD_SUCCESSFUL");
        filter.addAction("com.lambda.fast_video_downloader.DOWNLOAD_FAILED");
        registerReceiver(resultReceiver,filter);
    }

    @Override
    protected void onStop() {
        super.onStop();
        try {
            unregisterReceiver(resultReceiver);
        }catch (Exception e){

        }
    }
}
