/*
 * Turns the app's DOWNLOAD_SUCCESSFUL and DOWNLOAD_FAILED broadcasts into snackbars on the
 * activity the receiver was built with. On success it shows the file name with a Play action that
 * opens VideoPlayerActivity on the local file. On failure it shows a Retry action that enqueues
 * the URL again with DownloadManager and announces DOWNLOAD_STARTED. If enqueueing throws, the
 * download is handed to FallbackDownloadTask instead.
 */
package com.lambda.downloader.receivers;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.google.android.material.snackbar.Snackbar;
import com.lambda.downloader.activities.VideoPlayerActivity;
import com.lambda.utils.FallbackDownloadTask;
import com.lambdallc.videodownloader.forfacebook.R;

import java.io.File;

public class DownloadResultReceiver extends BroadcastReceiver {

    Activity activity;

    public DownloadResultReceiver(Activity activity) {
        this.activity = activity;
    }

    private void showRetrySnackbar(final Activity activity, final String url) {
        final Snackbar snackbar = Snackbar.make(activity.findViewById(android.R.id.content), R.string.download_failed_snack, Snackbar.LENGTH_LONG);
        snackbar.setAction(R.string.retry, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each retry saves under a new name, the current time in milliseconds plus .mp4,
                // rather than reusing the failed file's path.
                String externalStorageDir = String.valueOf(Environment.getExternalStorageDirectory());
                String fileName = System.currentTimeMillis() + ".mp4";
                try {
                    DownloadManager downloadManager = (DownloadManager) activity.getApplicationContext().getSystemService(Context.DOWNLOAD_SERVICE);
                    DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
                    request.setMimeType("video/mp4");
                    // The destination is external storage, then a folder named after the package,
                    // then the new name; paths there contain the package name, which
                    // DownloadCompleteReceiver requires before announcing them.
                    request.setDestinationUri(Uri.parse("file://" + externalStorageDir + File.separator + activity.getPackageName() + "/" + fileName));
                    request.allowScanningByMediaScanner();
                    request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
                    downloadManager.enqueue(request);
                    // DOWNLOAD_STARTED is sent only after enqueue returns; the fallback branch
                    // below does not send it.
                    activity.sendBroadcast(new Intent("com.lambda.fast_video_downloader.DOWNLOAD_STARTED"));
                } catch (Exception e) {
                    // Any failure while building or enqueueing the request passes the same URL and
                    // generated name to FallbackDownloadTask.
                    new FallbackDownloadTask(activity.getApplicationContext(), url, fileName).execute();
                }
            }
        });
        // The snackbar's message view is found through the Material snackbar_text id and
        // recoloured white; the play snackbar does the same.
        TextView textView = snackbar.getView().findViewById(R.id.snackbar_text);
        textView.setTextColor(Color.WHITE);
        snackbar.show();
    }

    private void showPlaySnackbar(final Activity activity, final String filePath) {
        File file = new File(filePath);
        // Nothing is shown for a missing or zero-byte file, so such a result gets no Play action.
        if (!file.exists() || file.length() == 0) {
            return;
        }
        // The message is the last path segment followed by the finished_downloading string; for
        // example, /sdcard/pkg/clip.mp4 gives clip.mp4 followed by that text.
        String fileName = filePath.substring(filePath.lastIndexOf(File.separator)
                + 1)
                + activity.getString(R.string.finished_downloading);
        Snackbar snackbar = Snackbar.make(activity.findViewById(android.R.id.content), fileName, Snackbar.LENGTH_LONG);
        snackbar.setAction(R.string.play_vid, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, VideoPlayerActivity.class);
                intent.putExtra("videoUrl", filePath);
                intent.putExtra("streamed", false);
                activity.startActivity(intent);
            }
        });
        TextView textView = snackbar.getView().findViewById(R.id.snackbar_text);
        textView.setTextColor(Color.WHITE);
        snackbar.show();
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            String action = intent.getAction();
            if (action.equals("com.lambda.fast_video_downloader.DOWNLOAD_SUCCESSFUL")) {
                String filePath = intent.getExtras().getString("filePath");
                // A null filePath throws here and is caught below; an empty one is skipped.
                if (!filePath.equals("")) {
                    showPlaySnackbar(activity, filePath);
                }
            } else if (action.equals("com.lambda.fast_video_downloader.DOWNLOAD_FAILED")) {
                String path = intent.getExtras().getString("filePath");
                String url = intent.getExtras().getString("fileUrl");
                // Both extras must be present and non-empty, as DownloadCompleteReceiver supplies
                // them, even though only the URL is passed on.
                if (url == null || path == null || path.equals("") || url.equals("")) {
                    return;
                }
                showRetrySnackbar(activity, url);
            }
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }
}
