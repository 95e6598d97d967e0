/*
 * Asks whether the user wants to leave the app and also offers share and social-page buttons. The
 * two confirm buttons set RESULT_OK or RESULT_CANCELED and finish. MainActivity starts this screen
 * with request code 100 and finishes itself only on RESULT_OK. The page buttons try an app-bound
 * intent first and fall back to a web address.
 */
package com.lambda.downloader.activities;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.crashlytics.android.Crashlytics;
import com.lambdallc.videodownloader.forfacebook.R;

public class ExitDialog extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exit_dialog);


        findViewById(R.id.shareAppButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareApp();
            }
        });

        findViewById(R.id.instagramPageButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openInstagramPage();
            }
        });

        findViewById(R.id.facebookPageButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openFacebookPage();
            }
        });

        findViewById(R.id.confirmNoExit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                denyExit();
            }
        });

        findViewById(R.id.confirmYesExit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmExit();
            }
        });

    }

    /**
     * A cancelled result leaves the caller open, while confirmExit's RESULT_OK makes the caller
     * finish.
     */
    private void denyExit() {
        setResult(RESULT_CANCELED);
        finish();
    }

    private void confirmExit() {
        setResult(RESULT_OK);
        finish();
    }

    private void openFacebookPage() {


        Uri uri = Uri.parse("fb://page/100000000000001");

        Intent pageIntent = new Intent(Intent.ACTION_VIEW, uri);
        // setPackage limits the intent to that one installed app. If the app is absent,
        // startActivity throws ActivityNotFoundException and the web address is opened by any
        // handler of http links; a failure there is silently ignored.
        pageIntent.setPackage("com.facebook.katana");
        try {
            startActivity(pageIntent);
        } catch (ActivityNotFoundException ex) {
            try {
                startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://m.facebook.com/100000000000001/")));
            } catch (Exception ignored) {

            }
        }

    }

    private void openInstagramPage() {


        // Same pattern as openFacebookPage: the app-bound intent first, then the plain web address
        // if no such app is installed.
        Uri uri = Uri.parse("https://www.instagram.com/_u/exampledeveloper/");

        Intent pageIntent = new Intent(Intent.ACTION_VIEW, uri);
        pageIntent.setPackage("com.instagram.android");
        try {
            startActivity(pageIntent);
        } catch (ActivityNotFoundException ex) {
            try {
                startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://www.instagram.com/exampledeveloper/")));
            } catch (Exception ignored) {

            }
        }

    }


    /**
     * Sends a plain-text store link built from getPackageName through a chooser, so the link
     * always points to this app's own listing; a failing share is only logged, not thrown.
     */
    private void shareApp() {
        try {
            Intent sharingIntent = new Intent(Intent.ACTION_SEND);
            sharingIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.app_name));
            sharingIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=" + getPackageName());
            sharingIntent.setType("text/plain");
            startActivity(Intent.createChooser(sharingIntent, "Send to friend"));
        } catch (Exception ex) {
            Crashlytics.logException(ex);
        }
    }


}
