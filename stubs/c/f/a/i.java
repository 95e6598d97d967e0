// Replacement for the Fetch download library (obfuscated name i): downloads over HttpURLConnection
// on one worker thread, kept in memory. Listeners and callbacks are called on the main thread.
package c.f.a;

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

public class i {
    private static final long PROGRESS_INTERVAL_MS = 500;
    private static i instance;

    private final Map<Integer, d_2> downloads = new LinkedHashMap<>();
    private final List<p> listeners = new CopyOnWriteArrayList<>();
    private final AtomicInteger nextId = new AtomicInteger(1);
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final ExecutorService worker = Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, "fetch-worker");
        thread.setDaemon(true);
        return thread;
    });

    public static class a {
        /** The one default instance. */
        public static synchronized i a() {
            if (instance == null) {
                instance = new i();
            }
            return instance;
        }
    }

    public interface Func<R> {
        void call(R result);
    }

    private interface Event {
        void send(p listener);
    }

    private void post(final Event event) {
        mainHandler.post(() -> {
            for (p listener : listeners) {
                event.send(listener);
            }
        });
    }

    private synchronized d_2 get(int id) {
        return downloads.get(id);
    }

    /** Queues a download of url into file for the group, and returns its id. */
    public int enqueue(String url, String file, int group) {
        final d_2 download = new d_2(nextId.getAndIncrement(), url, file, group);
        synchronized (this) {
            downloads.put(download.id, download);
        }
        post(listener -> listener.a(download));
        queue(download);
        return download.id;
    }

    /** Marks the download queued and, as Fetch does by default, creates its empty file now. */
    private void queue(final d_2 download) {
        download.status = z.QUEUED;
        File file = new File(download.file);
        if (file.getParentFile() != null) {
            file.getParentFile().mkdirs();
        }
        try {
            file.createNewFile();
        } catch (Exception e) {
            // run() reports the failure when it cannot write the file.
        }
        post(listener -> listener.a(download, false));
        worker.execute(() -> run(download));
    }

    /** Hands the group's downloads, as a list of its own, to the callback. */
    public void a(final int group, final Func<List<d_2>> callback) {
        final List<d_2> result = new ArrayList<>();
        synchronized (this) {
            for (d_2 download : downloads.values()) {
                if (download.group == group) {
                    result.add(download);
                }
            }
        }
        mainHandler.post(() -> callback.call(result));
    }

    public void b(p listener) {
        listeners.add(listener);
    }

    public void a(p listener) {
        listeners.remove(listener);
    }

    /** Starts again a download that failed or was cancelled. */
    public void d(int id) {
        d_2 download = get(id);
        if (download != null && (download.status == z.FAILED || download.status == z.CANCELLED)) {
            download.downloaded = 0;
            queue(download);
        }
    }

    /** Pauses a queued or running download. */
    public void e(int id) {
        final d_2 download = get(id);
        if (download != null && (download.status == z.QUEUED || download.status == z.DOWNLOADING)) {
            download.status = z.PAUSED;
            post(listener -> listener.c(download));
        }
    }

    /** Resumes a paused download from the bytes it has. */
    public void f(int id) {
        final d_2 download = get(id);
        if (download != null && download.status == z.PAUSED) {
            post(listener -> listener.d(download));
            queue(download);
        }
    }

    /** Drops the download from the list; its file stays. */
    public void remove(int id) {
        final d_2 download;
        synchronized (this) {
            download = downloads.remove(id);
        }
        if (download != null) {
            download.status = z.REMOVED;
            post(listener -> listener.e(download));
        }
    }

    private void run(final d_2 download) {
        if (download.status != z.QUEUED) {
            return;
        }
        download.status = z.DOWNLOADING;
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
                fail(download, h.REQUEST_NOT_SUCCESSFUL, new Exception("HTTP " + code));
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
                    if (download.status != z.DOWNLOADING) {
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
                        post(listener -> listener.a(download, eta, speed));
                    }
                }
            }
            if (download.status != z.DOWNLOADING) {
                return;
            }
            download.total = download.downloaded;
            download.status = z.COMPLETED;
            post(listener -> listener.h(download));
        } catch (Exception e) {
            if (download.status == z.DOWNLOADING) {
                fail(download, h.UNKNOWN_IO_ERROR, e);
            }
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private void fail(final d_2 download, final h error, final Throwable throwable) {
        download.status = z.FAILED;
        post(listener -> listener.a(download, error, throwable));
    }
}
