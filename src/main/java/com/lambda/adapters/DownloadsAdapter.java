/*
 * Backs a list view of pending downloads. Each row shows a DownloadItem's name and a cancel
 * button. The button drops that entry from the shared list and removes the matching job from the
 * system DownloadManager. The adapter holds the list by reference, so setDownloads swaps it
 * wholesale and redraws. Row ids are the download ids, the same ids the cancel button passes to
 * DownloadManager.remove.
 */
package com.lambda.adapters;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.lambda.models.DownloadItem;
import com.lambdallc.videodownloader.forfacebook.R;

import java.util.ArrayList;

public class DownloadsAdapter extends BaseAdapter {
    ArrayList<DownloadItem> downloads;
    LayoutInflater inflater;
    DownloadManager downloadManager;

    public DownloadsAdapter(ArrayList<DownloadItem> downloads,
            Activity activity) {
        this.downloads = downloads;
        inflater = LayoutInflater.from(activity);
        // The service is looked up once, from the application context, and reused by every row's
        // cancel button.
        downloadManager = (DownloadManager)activity.getApplicationContext().getSystemService(Context.DOWNLOAD_SERVICE);
    }

    public void setDownloads(ArrayList<DownloadItem> downloads) {

        this.downloads = downloads;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return downloads.size();
    }

    @Override
    public Object getItem(int position) {
        return downloads.get(position);
    }

    @Override
    public long getItemId(int position) {
        return downloads.get(position).getId();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A recycled row is reused only when its tag is the -100 marker set below; a null view or
        // a row with no tag gets a fresh inflation.
        if (convertView == null
                || convertView.getTag() == null
                || ((int) convertView.getTag()) != -100) {
            convertView = inflater.inflate(R.layout.downloads_listview_item,
                    parent, false);
        }

        // Marks the row so the recycle check above accepts it the next time it is handed back.
        convertView.setTag(-100);

        final DownloadItem item = (DownloadItem) getItem(position);

        TextView nameView = convertView
                .findViewById(R.id.video_name_textView);

        nameView.setText(item.getName());

        // The listener captures position and item when the row is bound; rebinding the row
        // replaces it with a new one.
        convertView.findViewById(R.id.cancel_download_imagebutton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The list entry is removed before the download job, and the list is redrawn
                // whether or not either step throws, with any exception logged to Crashlytics.
                try{
                    downloads.remove(position);
                    downloadManager.remove(item.getId());
                    notifyDataSetChanged();
                }catch(Exception e){
                    notifyDataSetChanged();
                    Crashlytics.logException(e);
                }
            }
        });
        return convertView;
    }

}
