// Replacement for the Fetch download library's listener; its events come on the main thread.
package com.tonyodev.fetch2;

public interface FetchListener {
    void onAdded(Download download);

    void onQueued(Download download, boolean waitingOnNetwork);

    void onProgress(Download download, long etaInMilliSeconds, long downloadedBytesPerSecond);

    void onCompleted(Download download);

    void onError(Download download, Error error, Throwable throwable);

    void onRemoved(Download download);

    void onDeleted(Download download);

    void onPaused(Download download);

    void onResumed(Download download);

    void onCancelled(Download download);
}
