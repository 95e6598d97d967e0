// Replacement for the Fetch download library's listener base (obfuscated name a_2): empty bodies.
package c.f.a;

public abstract class a_2 implements p {
    public void a(d_2 download) {
    }

    public void a(d_2 download, boolean waitingOnNetwork) {
    }

    public void a(d_2 download, long etaInMilliSeconds, long downloadedBytesPerSecond) {
    }

    public void h(d_2 download) {
    }

    public void a(d_2 download, h error, Throwable throwable) {
    }

    public void e(d_2 download) {
    }

    public void f(d_2 download) {
    }

    public void c(d_2 download) {
    }

    public void d(d_2 download) {
    }

    public void g(d_2 download) {
    }
}
