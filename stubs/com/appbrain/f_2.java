// Stand-in for AppBrain's start-up calls (obfuscated name f_2): no ad server here, nothing to do.
package com.appbrain;

import android.app.Activity;
import android.content.Context;

public class f_2 {
    public static void a(Activity activity) {
    }

    public static void b(Context context) {
    }
}
