/*
 * Listens for the system download-complete broadcast and looks up the finished job in
 * DownloadManager by the id the intent carries. It turns the job's outcome into one of the app's
 * own broadcasts. A successful job whose path contains the package name gets a media scan and a
 * DOWNLOAD_SUCCESSFUL broadcast with the path. A failed job gets DOWNLOAD_FAILED with the source
 * URL and the path, so a listener can offer a retry. Downloads stored elsewhere are ignored, and
 * exceptions are logged to Crashlytics rather than propagated.
 */
package com.lambda.downloader.receivers;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import com.crashlytics.android.Crashlytics;
import com.lambda.utils.MediaScanHelper;

import java.io.File;

public class DownloadCompleteReceiver extends BroadcastReceiver {

    /**
     * Try to resolve a content URI to an absolute path.
     */
    private String resolveLocalPath(String localUri) {
        if (localUri != null) {
            return new File(Uri.parse(localUri).getPath()).getAbsolutePath();
        }
        return null;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            // Grab the download ID from the intent
            if (intent.getAction().equals(DownloadManager.ACTION_DOWNLOAD_COMPLETE)) {
                Bundle extras = intent.getExtras();
                DownloadManager.Query query = new DownloadManager.Query();
                // Filtering by this single id narrows the cursor to at most the one job's row.
                query.setFilterById(extras.getLong(DownloadManager.EXTRA_DOWNLOAD_ID));

                // Query the download manager to look for the download job that
                // matches the download ID from the intent
                
                DownloadManager dm = (DownloadManager) context.getApplicationContext().getSystemService(Context.DOWNLOAD_SERVICE);
                Cursor cursor = dm.query(query);
                try {
                    if (cursor != null && cursor.moveToFirst()) {
                        if (cursor.getCount() > 0) {
                            int status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
                            if (status == DownloadManager.STATUS_SUCCESSFUL) {
                                // If successful, get the file's local path and
                                // broadcast it to the app.
                                String localUri = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
                                
                                String path = resolveLocalPath(localUri);
                                // Only files whose lowercased path contains the package name are
                                // announced, such as those in the package-named folder that
                                // DownloadResultReceiver's retry writes to.
                                if (path != null && path.toLowerCase().contains(context.getPackageName())) {
                                    Intent successIntent = new Intent("com.lambda.fast_video_downloader.DOWNLOAD_SUCCESSFUL");
                                    successIntent.putExtra("filePath", path);
                                    MediaScanHelper.scanFile(context, path);
                                    context.sendBroadcast(successIntent);
                                }
                            } else if (status == DownloadManager.STATUS_FAILED) {
                                // If failed, broadcast the source url so the download can be retried
                                String url = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_URI));
                                String localUri = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
                                String path = resolveLocalPath(localUri);
                                // A failure is reported only when there is a non-empty source URL
                                // to retry and the destination path lies under the app's folder.
                                if (path != null && url != null && !url.equals("") && path.toLowerCase().contains(context.getPackageName())) {
                                    Intent failedIntent = new Intent("com.lambda.fast_video_downloader.DOWNLOAD_FAILED");
                                    failedIntent.putExtra("fileUrl", url);
                                    failedIntent.putExtra("filePath", path);
                                    context.sendBroadcast(failedIntent);
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    // Both this close and the one in finally are guarded by isClosed, so the
                    // cursor is closed once whichever way the block exits.
                    if (cursor != null && !cursor.isClosed())
                        cursor.close();
                    Crashlytics.logException(e);
                } finally {
                    if (cursor != null && !cursor.isClosed())
                        cursor.close();
                }
            }
        } catch (Exception e) {
            // Also catches a null action or missing extras, so a malformed intent is logged
            // instead of crashing the receiver.
            Crashlytics.logException(e);
        }
    }
}
