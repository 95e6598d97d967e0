// Replacement for the Fetch download library's listener (obfuscated name p); its events come on
// the main thread.
package c.f.a;

public interface p {
    /** Added. */
    void a(d_2 download);

    /** Queued. */
    void a(d_2 download, boolean waitingOnNetwork);

    /** Progress. */
    void a(d_2 download, long etaInMilliSeconds, long downloadedBytesPerSecond);

    /** Completed. */
    void h(d_2 download);

    /** Failed. */
    void a(d_2 download, h error, Throwable throwable);

    /** Removed. */
    void e(d_2 download);

    /** Deleted. */
    void f(d_2 download);

    /** Paused. */
    void c(d_2 download);

    /** Resumed. */
    void d(d_2 download);

    /** Cancelled. */
    void g(d_2 download);
}
