package com.lambda;

import android.content.Context;

public class PromotionManagerProvider {

    private static AdManager2 instance;

    /**
     * Only the first call's context reaches the constructor; later arguments are ignored.
     */
    public static AdManager2 getInstance(Context context) {
        if (instance == null) {
            instance = new AdManager2(context);
        }
        return instance;

    }

}
