// Replacement for the Fetch download library's download (obfuscated name d_2), kept in memory.
package c.f.a;

public class d_2 {
    final int id;
    final String url;
    final String file;
    final int group;
    final long created = System.currentTimeMillis();
    volatile z status = z.QUEUED;
    volatile long downloaded;
    volatile long total = -1;

    d_2(int id, String url, String file, int group) {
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

    public z getStatus() {
        return status;
    }

    /** When the download was created, in ms. */
    public long h() {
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
