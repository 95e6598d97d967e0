/*
 * Sets up the process at start-up: crash reporting, the ad SDKs, a receiver for finished system
 * downloads, a media scan of the app's external folder, and billing. The application context is
 * also stored in a static field returned by getAppContext, which stays null until onCreate reaches
 * initAppContext.
 */
package com.lambda;

import android.app.DownloadManager;
import android.content.Context;
import android.content.IntentFilter;
import android.media.MediaScannerConnection;
import android.os.Build;
import android.os.Environment;
import android.os.StrictMode;

import com.appbrain.f_2;
import com.applovin.sdk.AppLovinSdk;
import com.crashlytics.android.Crashlytics;
import com.google.android.gms.ads.MobileAds;
import com.lambda.downloader.billing.BillingManager;
import com.lambda.downloader.receivers.DownloadCompleteReceiver;

import io.fabric.sdk.android.Fabric;

import androidx.multidex.MultiDex;
import androidx.multidex.MultiDexApplication;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;

public class LambdaApp extends MultiDexApplication {
    private static Context appContext;

    /**
     * On a separate thread, hands the media scanner the absolute path of each direct entry in the
     * external-storage folder named after the package, so those files are indexed by the media
     * store.
     */
    private void scanExternalFiles() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    File dir = new File(Environment.getExternalStorageDirectory(), getPackageName());
                    if (dir.isDirectory() && dir.listFiles().length != 0) {
                        ArrayList<String> filesWithPaths = new ArrayList<>();
                        for (File file : dir.listFiles()) {
                            filesWithPaths.add(file.getAbsolutePath());
                        }
                        String[] paths = filesWithPaths.toArray(new String[filesWithPaths.size()]);
                        MediaScannerConnection.scanFile(getApplicationContext(), paths, null, null);

                    }
                } catch (Exception e) {
                    Crashlytics.logException(e);
                }
            }
        }).start();
    }

    public static Context getAppContext() {
        return appContext;
    }

    private void initAppContext() {
        appContext = getApplicationContext();
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Installs the secondary dex files before code that may live in them runs.
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        Fabric.with(this, new Crashlytics());

        try {
            MobileAds.initialize(getApplicationContext(), "ca-app-pub-0000000000000000~0000000000");
        } catch (Exception e) {

        }

        AppLovinSdk.initializeSdk(getApplicationContext());
        f_2.b(getApplicationContext());

        // From Android N, calling StrictMode's disableDeathOnFileUriExposure by reflection lets
        // file URIs be passed to other apps without an exception.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            try {
                Method m = StrictMode.class.getMethod("disableDeathOnFileUriExposure");
                m.invoke(null);
            } catch (Exception e) {
                e.printStackTrace();
                Crashlytics.logException(e);
            }
        }
        // Registered on the application context, so download-complete broadcasts reach the
        // receiver while the process lives.
        registerReceiver(new DownloadCompleteReceiver(), new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));

        scanExternalFiles();
        // Must come before the billing setup, which is handed appContext and would otherwise get
        // null.
        initAppContext();
        BillingManager.getInstance().init(appContext);

    }
}
