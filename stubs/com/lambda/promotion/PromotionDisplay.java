// Stand-in for the cross-promotion display that PromotionManager shows: no promotion server here, so
// there is nothing to show.
package com.lambda.promotion;

import android.app.Activity;

public class PromotionDisplay {
    public void display(Activity activity, boolean important) {
    }

    public void show(Activity activity) {
    }
}
