// Stand-in for AppBrain's per-screen call (obfuscated name f): no ad server here, nothing to do.
package com.appbrain;

import android.app.Activity;

public class f {
    public static void a(Activity activity) {
    }
}
