/*
 * Lazily creates one shared PromotionManager; only the first caller's context is used to build it.
 */
package com.lambda;

import android.content.Context;

public class PromotionManagerProvider {

    private static PromotionManager instance;

    public static PromotionManager getInstance(Context context) {
        if (instance == null) {
            instance = new PromotionManager(context);
        }
        return instance;

    }

}
