// Replacement for the Fetch download library's listener base: empty bodies.
package com.tonyodev.fetch2;

public abstract class AbstractFetchListener implements FetchListener {
    public void onAdded(Download download) {
    }

    public void onQueued(Download download, boolean waitingOnNetwork) {
    }

    public void onProgress(Download download, long etaInMilliSeconds, long downloadedBytesPerSecond) {
    }

    public void onCompleted(Download download) {
    }

    public void onError(Download download, Error error, Throwable throwable) {
    }

    public void onRemoved(Download download) {
    }

    public void onDeleted(Download download) {
    }

    public void onPaused(Download download) {
    }

    public void onResumed(Download download) {
    }

    public void onCancelled(Download download) {
    }
}
