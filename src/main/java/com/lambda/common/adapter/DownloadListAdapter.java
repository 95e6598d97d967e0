package com.lambda.common.adapter;

import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lambdallc.videodownloader.forfacebook.R;
import com.tonyodev.fetch2.Download;
import com.tonyodev.fetch2.Status;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * One row a download: name, status, progress and, while a time left is known, that time and the
 * speed. The row's buttons go back to the screen through DownloadActionListener.
 */
public class DownloadListAdapter extends RecyclerView.Adapter<DownloadListAdapter.ViewHolder> {
    private final List<Row> rows = new ArrayList<>();
    private final DownloadActionListener actionListener;

    static class Row {
        Download download;
        long eta = -1;
        long speed;
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView titleTextView;
        final TextView statusTextView;
        final TextView progressTextView;
        final TextView remainingTextView;
        final Button actionButton;
        final Button removeButton;

        ViewHolder(View view) {
            super(view);
            titleTextView = view.findViewById(R.id.titleTextView);
            statusTextView = view.findViewById(R.id.statusTextView);
            progressTextView = view.findViewById(R.id.progressTextView);
            remainingTextView = view.findViewById(R.id.remainingTextView);
            actionButton = view.findViewById(R.id.actionButton);
            removeButton = view.findViewById(R.id.removeButton);
        }
    }

    public DownloadListAdapter(DownloadActionListener actionListener) {
        this.actionListener = actionListener;
    }

    private int indexOf(Download download) {
        for (int i = 0; i < rows.size(); i++) {
            if (rows.get(i).download.getId() == download.getId()) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Adds a row, or refreshes the row that shows the same download.
     */
    public void addDownload(Download download) {
        int index = indexOf(download);
        if (index >= 0) {
            rows.get(index).download = download;
            notifyItemChanged(index);
            return;
        }
        Row row = new Row();
        row.download = download;
        rows.add(row);
        notifyItemInserted(rows.size() - 1);
    }

    /**
     * Refreshes the download's row; a removed or deleted download loses its row.
     */
    public void updateDownload(Download download, long eta, long speed) {
        int index = indexOf(download);
        if (index < 0) {
            return;
        }
        if (download.getStatus() == Status.REMOVED || download.getStatus() == Status.DELETED) {
            rows.remove(index);
            notifyItemRemoved(index);
            return;
        }
        Row row = rows.get(index);
        row.download = download;
        row.eta = eta;
        row.speed = speed;
        notifyItemChanged(index);
    }

    public int getDownloadCount() {
        return rows.size();
    }

    @Override
    public int getItemCount() {
        return rows.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.download_list_item, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Row row = rows.get(position);
        final Download download = row.download;
        View view = holder.itemView;
        holder.titleTextView.setText(new File(download.getFile()).getName());
        holder.statusTextView.setText(download.getStatus().name());
        int progress = Math.max(0, download.getProgress());
        holder.progressTextView.setText(view.getContext().getString(R.string.download_progress, progress,
                Formatter.formatShortFileSize(view.getContext(), download.getDownloaded()),
                Formatter.formatShortFileSize(view.getContext(), Math.max(0, download.getTotal()))));
        if (row.eta >= 0) {
            holder.remainingTextView.setText(view.getContext().getString(R.string.download_remaining, row.eta / 1000,
                    Formatter.formatShortFileSize(view.getContext(), row.speed)));
            holder.remainingTextView.setVisibility(View.VISIBLE);
        } else {
            holder.remainingTextView.setVisibility(View.GONE);
        }

        holder.actionButton.setVisibility(View.VISIBLE);
        switch (download.getStatus()) {
            case DOWNLOADING:
            case QUEUED:
                holder.actionButton.setText(R.string.pause);
                holder.actionButton.setOnClickListener(v -> actionListener.pauseDownload(download.getId()));
                break;
            case PAUSED:
                holder.actionButton.setText(R.string.resume);
                holder.actionButton.setOnClickListener(v -> actionListener.resumeDownload(download.getId()));
                break;
            case FAILED:
            case CANCELLED:
                holder.actionButton.setText(R.string.retry);
                holder.actionButton.setOnClickListener(v -> actionListener.startDownload(download.getId()));
                break;
            default:
                holder.actionButton.setVisibility(View.GONE);
        }
        holder.removeButton.setOnClickListener(v -> actionListener.removeDownload(download.getId()));
    }
}
