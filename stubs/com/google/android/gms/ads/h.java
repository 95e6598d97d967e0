// Stand-in for AdMob's interstitial ad (obfuscated name h). There is no ad server here: a load
// makes it ready on the main thread, and a show while ready tells the listener that it closed.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;

public class h {
    private final Handler handler;
    private String adUnitId;
    private b_2 listener;
    private boolean ready;

    public h(Context context) {
        handler = new Handler(context.getMainLooper());
    }

    public void a(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void a(b_2 listener) {
        this.listener = listener;
    }

    public void a(d request) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                ready = adUnitId != null;
            }
        });
    }

    public boolean b() {
        return ready;
    }

    public void c() {
        if (!ready) {
            return;
        }
        ready = false;
        if (listener != null) {
            listener.a();
        }
    }
}
