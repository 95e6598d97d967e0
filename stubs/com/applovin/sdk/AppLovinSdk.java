// Stand-in for the AppLovin ad SDK: no ad server here, nothing to start.
package com.applovin.sdk;

import android.content.Context;

public class AppLovinSdk {
    public static void initializeSdk(Context context) {
    }
}
