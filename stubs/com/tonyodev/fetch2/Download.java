// Replacement for the Fetch download library's download, kept in memory.
package com.tonyodev.fetch2;

public class Download {
    final int id;
    final String url;
    final String file;
    final int group;
    final long created = System.currentTimeMillis();
    volatile Status status = Status.QUEUED;
    volatile long downloaded;
    volatile long total = -1;

    Download(int id, String url, String file, int group) {
        this.id = id;
        this.url = url;
        this.file = file;
        this.group = group;
    }

    public int getId() {
        return id;
    }

    public String getFile() {
        return file;
    }

    public Status getStatus() {
        return status;
    }

    /** When the download was created, in ms. */
    public long getCreated() {
        return created;
    }

    /** Progress in percent, or -1 while the size is unknown. */
    public int getProgress() {
        return total > 0 ? (int) (downloaded * 100 / total) : -1;
    }

    public long getDownloaded() {
        return downloaded;
    }

    public long getTotal() {
        return total;
    }
}
