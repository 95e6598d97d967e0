/*
 * Manages an ad-removing in-app subscription on top of IabHelper, through one shared instance.
 * init stores a context, builds the helper and starts setup. SetupFinishedListener marks setup
 * done on success and queries inventory, whose listener saves ownership of the subscription SKU in
 * AdPreferences and broadcasts ACTION_REMOVE_ADS_PURCHASED when it is owned. launchPurchaseFlow
 * needs setup to have succeeded. Its result must be passed back through handleActivityResult so
 * the helper can deliver it to purchaseListener, which updates the same preference and broadcast.
 */
package com.lambda.downloader.billing;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.ContextThemeWrapper;

import com.lambda.LambdaApp;
import com.lambdallc.videodownloader.forfacebook.R;

public class BillingManager {
    /**
     * Created lazily by getInstance and shared by every caller.
     */
    public static volatile BillingManager instance;

    private IabHelper helper;
    /**
     * Set only by SetupFinishedListener; queryInventory and launchPurchaseFlow do nothing useful
     * until it is true.
     */
    private boolean setupDone;
    boolean removeAdsPurchased = false;
    /**
     * Used for preferences and broadcasts; set by init, replaced by launchPurchaseFlow with the
     * application context, and filled from LambdaApp by the inventory listener when null.
     */
    private Context context;

    IabHelper.QueryInventoryFinishedListener inventoryListener = new IabHelper.QueryInventoryFinishedListener() {
        @Override
        public void onQueryInventoryFinished(PurchaseResult iabResult, Inventory inv) {
            Log.d("TEST", "IAP Query inventory finished.");
            if (helper == null) {
                Log.d("TEST", "IAP mBillingHelper null");
                return;
            } else if (iabResult.isFailure()) {
                Log.d("TEST", "IAP Failed to query inventory: " + iabResult);
                return;
            } else {
                Log.d("TEST", "IAP Query inventory was successful.");
                // Falls back to the app-wide context so the preference can still be written when
                // none is held.
                if (context == null) {
                    context = LambdaApp.getAppContext();
                }
                if (context != null) {
                    // Only this one SKU decides the flag; owning any other SKU leaves it false.
                    removeAdsPurchased = inv.hasPurchase("com.lambda.videodownloader.subscription");
                    AdPreferences.setAdsRemoved(context, removeAdsPurchased);
                    if (removeAdsPurchased) {
                        // Broadcast only when owned; a missing subscription just clears the saved
                        // flag.
                        context.sendBroadcast(new Intent("android.action.ACTION_REMOVE_ADS_PURCHASED"));
                    }
                    Log.d("TEST", "IAP REMOVE ADS " + removeAdsPurchased);
                    return;
                }
                Log.d("TEST", "IAP mGotInventoryListener context null");
                return;
            }
        }
    };

    IabHelper.OnIabPurchaseFinishedListener purchaseListener = new IabHelper.OnIabPurchaseFinishedListener() {
        @Override
        public void onIabPurchaseFinished(PurchaseResult result, Purchase info) {
            if (result.isFailure()) {
                Log.d("TEST", "IAP result.isFailure() ");
            } else if (info == null || !info.getSku().equals("com.lambda.videodownloader.subscription")) {
                AdPreferences.setAdsRemoved(context, false);
            } else {
                Log.d("TEST", "IAP setPremium1Purchased true ");
                AdPreferences.setAdsRemoved(context, true);
                context.sendBroadcast(new Intent("android.action.ACTION_REMOVE_ADS_PURCHASED"));
            }
        }
    };

    /**
     * Acts only on what == 1: drops other queued copies of message 1, then sends the removal
     * broadcast once.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                handler.removeMessages(1);
                context.sendBroadcast(new Intent("android.action.ACTION_REMOVE_ADS_PURCHASED"));
                handler.sendEmptyMessageDelayed(2, 100);
            }
        }
    };

    /**
     * Private so instances come only from getInstance.
     */
    private BillingManager() {
    }

    /**
     * Skipped before setup succeeds; if the helper already has an async operation running, the
     * query is dropped and only a stack trace is printed.
     */
    private void queryInventory() {
        if (setupDone) {
            try {
                helper.queryInventoryAsync(inventoryListener);
            } catch (IabHelper.IabAsyncInProgressException e) {
                e.printStackTrace();
            }
        }
    }

    public static BillingManager getInstance() {
        if (instance == null) {
            instance = new BillingManager();
        }
        return instance;
    }

    public boolean hasContext() {
        return context != null;
    }

    /**
     * Must run before purchases or activity results are handled, since helper stays null until
     * here; setup completes asynchronously in SetupFinishedListener.
     */
    public void init(Context context) {
        this.context = context;

        String base64EncodedPublicKey = "BASE64_PUBLIC_KEY_PLACEHOLDER";

        helper = new IabHelper(context, base64EncodedPublicKey);

        // debug logging off
        helper.enableDebugLogging(false);

        // Start setup; the listener is called once setup completes.
        helper.startSetup(new SetupFinishedListener());

    }

    /**
     * Success sets setupDone and starts the inventory query; a failed result or a thrown exception
     * leaves setupDone false.
     */
    class SetupFinishedListener implements IabHelper.OnIabSetupFinishedListener {
        SetupFinishedListener() {
        }

        @Override
        public void onIabSetupFinished(PurchaseResult result) {
            try {
                Log.d("TEST", "IAP Setup finished.");
                if (result.isSuccess()) {
                    // IAB is fully set up. Now, let's get an inventory of stuff we own.
                    setupDone = true;
                    Log.d("TEST", "IAP Setup successful. Querying inventory.");
                    queryInventory();
                    return;
                }
            } catch (Exception e) {
                // Exceptions are reported to Crashlytics, then fall through to clear the setup
                // flag.
                com.crashlytics.android.Crashlytics.logException(e);
            }
            setupDone = false;
        }
    }

    /**
     * Builds a one-button dialog themed Holo light on API 11 and above, plain light otherwise; any
     * exception while building or showing it is swallowed.
     */
    public void showDialog(Activity activity, String title, String message) {
        AlertDialog.Builder alert;
        try {
            if (Build.VERSION.SDK_INT >= 11) {
                alert = new AlertDialog.Builder(new ContextThemeWrapper(activity, android.R.style.Theme_Holo_Light_Dialog_NoActionBar));
            } else {
                alert = new AlertDialog.Builder(new ContextThemeWrapper(activity, android.R.style.Theme_Light_NoTitleBar));
            }
            alert.setMessage(message).setTitle(title);

            alert.setPositiveButton("Ok", new android.content.DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog1, int which1) {
                    dialog1.dismiss();
                }
            });

            AlertDialog alertDialog = alert.create();
            alertDialog.show();
        } catch (Exception e) {

        }
    }

    /**
     * Hands a purchase screen's result to the helper, which reports it to purchaseListener.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Returns false when init has not run, so the caller can treat the result as not handled.
        return helper != null && helper.handleActivityResult(requestCode, resultCode, data);
    }

    /**
     * Starts a "subs" purchase with request code 1001; the activity must forward its result to
     * handleActivityResult.
     */
    public void launchPurchaseFlow(Activity activity, String SKU_ID) {
        context = activity.getApplicationContext();
        if (setupDone) {
            if (helper != null) {
                // Clears the helper's in-progress flag so an earlier unfinished operation does not
                // block this launch.
                helper.flagEndAsync();
                Log.d("TEST", "IAP startPurchaseFlow ");
                try {
                    helper.launchPurchaseFlow(activity, SKU_ID, "subs", null, 1001, purchaseListener, "");
                } catch (IabHelper.IabAsyncInProgressException e) {
                    e.printStackTrace();
                }
            }
        } else {
            // Before setup succeeds, shows an error dialog with the login-needed message instead
            // of launching.
            showDialog(activity, activity.getResources().getString(R.string.error), activity.getResources().getString(R.string.login_needed_message));
        }
    }


}
