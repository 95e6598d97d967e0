// Stand-in for AdMob's start-up call (obfuscated name i): no ad server here, nothing to start.
package com.google.android.gms.ads;

import android.content.Context;

public class i {
    public static void a(Context context, String appId) {
    }
}
