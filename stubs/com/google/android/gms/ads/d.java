// Stand-in for AdMob's interstitial request (obfuscated name d, built by new d.a_2().a()).
package com.google.android.gms.ads;

public class d {
    public static class a_2 {
        public d a() {
            return new d();
        }
    }
}
