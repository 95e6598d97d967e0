package com.lambda.common.adapter;

/**
 * What a row of DownloadListAdapter asks of the screen that shows it.
 */
public interface DownloadActionListener {
    void startDownload(int downloadId);

    void pauseDownload(int downloadId);

    void resumeDownload(int downloadId);

    void removeDownload(int downloadId);
}
