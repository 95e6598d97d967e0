// Replacement for the Fetch download library: downloads over HttpURLConnection
// on one worker thread, kept in memory. Listeners and callbacks are called on the main thread.
package com.tonyodev.fetch2;

import com.tonyodev.fetch2core.Func;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * No method here cancels or deletes a download, so CANCELLED and DELETED are never set and
 * onCancelled and onDeleted are never sent; Fetch has cancel and delete calls that send them.
 */
public class Fetch {
    private static final long PROGRESS_INTERVAL_MS = 500;
    private static Fetch instance;

    private final Map<Integer, Download> downloads = new LinkedHashMap<>();
    private final List<FetchListener> listeners = new CopyOnWriteArrayList<>();
    private final AtomicInteger nextId = new AtomicInteger(1);
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final ExecutorService worker = Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, "fetch-worker");
        thread.setDaemon(true);
        return thread;
    });

    public static class Impl {
        /** The one default instance. */
        public static synchronized Fetch getDefaultInstance() {
            // Fetch throws here until a default configuration has been set; this stub builds its
            // instance with no setup.
            if (instance == null) {
                instance = new Fetch();
            }
            return instance;
        }
    }

    private interface Event {
        void send(FetchListener listener);
    }

    private void post(final Event event) {
        mainHandler.post(() -> {
            for (FetchListener listener : listeners) {
                event.send(listener);
            }
        });
    }

    private synchronized Download get(int id) {
        return downloads.get(id);
    }

    /** Queues a download of url into file for the group, and returns its id. */
    public int enqueue(String url, String file, int group) {
        // Fetch takes a Request and reports the result through callbacks; this stub takes the url,
        // file and group directly and returns the new id at once.
        final Download download = new Download(nextId.getAndIncrement(), url, file, group);
        synchronized (this) {
            downloads.put(download.id, download);
        }
        post(listener -> listener.onAdded(download));
        queue(download);
        return download.id;
    }

    /** Marks the download queued and, as Fetch does by default, creates its empty file now. */
    private void queue(final Download download) {
        download.status = Status.QUEUED;
        File file = new File(download.file);
        if (file.getParentFile() != null) {
            file.getParentFile().mkdirs();
        }
        try {
            file.createNewFile();
        } catch (Exception e) {
            // run() reports the failure when it cannot write the file.
        }
        // waitingOnNetwork is always false here; Fetch passes true when a download has to wait for
        // a network connection.
        post(listener -> listener.onQueued(download, false));
        worker.execute(() -> run(download));
    }

    /** Hands the group's downloads, as a list of its own, to the callback. */
    public void getDownloadsInGroup(final int group, final Func<List<Download>> callback) {
        final List<Download> result = new ArrayList<>();
        synchronized (this) {
            for (Download download : downloads.values()) {
                if (download.group == group) {
                    result.add(download);
                }
            }
        }
        mainHandler.post(() -> callback.call(result));
    }

    public void addListener(FetchListener listener) {
        listeners.add(listener);
    }

    public void removeListener(FetchListener listener) {
        listeners.remove(listener);
    }

    /** Starts again a download that failed or was cancelled. */
    public void retry(int id) {
        Download download = get(id);
        if (download != null && (download.status == Status.FAILED || download.status == Status.CANCELLED)) {
            download.downloaded = 0;
            queue(download);
        }
    }

    /** Pauses a queued or running download. */
    public void pause(int id) {
        final Download download = get(id);
        if (download != null && (download.status == Status.QUEUED || download.status == Status.DOWNLOADING)) {
            download.status = Status.PAUSED;
            post(listener -> listener.onPaused(download));
        }
    }

    /** Resumes a paused download from the bytes it has. */
    public void resume(int id) {
        final Download download = get(id);
        if (download != null && download.status == Status.PAUSED) {
            post(listener -> listener.onResumed(download));
            queue(download);
        }
    }

    /** Drops the download from the list; its file stays. */
    public void remove(int id) {
        final Download download;
        synchronized (this) {
            download = downloads.remove(id);
        }
        if (download != null) {
            download.status = Status.REMOVED;
            post(listener -> listener.onRemoved(download));
        }
    }

    private void run(final Download download) {
        if (download.status != Status.QUEUED) {
            return;
        }
        // Fetch sends onStarted when a download begins; this stub's listener has no such event, so
        // nothing marks the move from queued to running.
        download.status = Status.DOWNLOADING;
        HttpURLConnection connection = null;
        try {
            File file = new File(download.file);
            long offset = file.exists() ? Math.min(download.downloaded, file.length()) : 0;
            connection = (HttpURLConnection) new URL(download.url).openConnection();
            if (offset > 0) {
                connection.setRequestProperty("Range", "bytes=" + offset + "-");
            }
            int code = connection.getResponseCode();
            if (code / 100 != 2) {
                fail(download, Error.REQUEST_NOT_SUCCESSFUL, new Exception("HTTP " + code));
                return;
            }
            boolean append = offset > 0 && code == HttpURLConnection.HTTP_PARTIAL;
            download.downloaded = append ? offset : 0;
            long length = connection.getContentLengthLong();
            download.total = length < 0 ? -1 : download.downloaded + length;
            long start = System.currentTimeMillis();
            long startBytes = download.downloaded;
            long lastReport = 0;
            try (InputStream in = connection.getInputStream();
                 OutputStream out = new FileOutputStream(file, append)) {
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    if (download.status != Status.DOWNLOADING) {
                        return;
                    }
                    out.write(buffer, 0, read);
                    download.downloaded += read;
                    long now = System.currentTimeMillis();
                    if (now - lastReport >= PROGRESS_INTERVAL_MS) {
                        lastReport = now;
                        final long speed = (download.downloaded - startBytes) * 1000 / Math.max(1, now - start);
                        final long eta = download.total < 0 || speed == 0 ? -1
                                : (download.total - download.downloaded) * 1000 / speed;
                        post(listener -> listener.onProgress(download, eta, speed));
                    }
                }
            }
            if (download.status != Status.DOWNLOADING) {
                return;
            }
            download.total = download.downloaded;
            download.status = Status.COMPLETED;
            post(listener -> listener.onCompleted(download));
        } catch (Exception e) {
            if (download.status == Status.DOWNLOADING) {
                fail(download, Error.UNKNOWN_IO_ERROR, e);
            }
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private void fail(final Download download, final Error error, final Throwable throwable) {
        download.status = Status.FAILED;
        post(listener -> listener.onError(download, error, throwable));
    }
}
