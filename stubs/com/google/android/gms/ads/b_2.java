// Stand-in for AdMob's ad listener (obfuscated name b_2): a() the ad closed, a(int) it failed to load.
package com.google.android.gms.ads;

public abstract class b_2 {
    public void a() {
    }

    public void a(int errorCode) {
    }
}
