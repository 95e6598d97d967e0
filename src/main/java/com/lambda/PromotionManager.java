/*
 * Shows the cross-promotion display for an activity. resetAndShowPromotion always builds a fresh
 * PromotionDisplay and calls display on it, while showPromotion reuses the current one, creating
 * it only when none exists, and calls show.
 */
package com.lambda;

import android.app.Activity;
import android.content.Context;

import com.lambda.promotion.PromotionDisplay;

import java.util.Locale;

public class PromotionManager {

    /**
     * Shared by both show paths and replaced on every reset.
     */
    private PromotionDisplay promotionView;

    public PromotionManager(Context context) {
        String promotionUrl = "http://www.promo-host.example/cross_promotion/android/get_promotions.php?app_package=" + context.getPackageName() + "&device_locale=" + Locale.getDefault().getLanguage() + "&is_important=";
        String marketUrl = "https://market.android.com/details?id=" + context.getPackageName();
        String googlePlayUrl = "https://play.google.com/store/apps/details?id=" + context.getPackageName();
    }

    public void resetAndShowPromotion(Activity activity) {
        promotionView = new PromotionDisplay();
        promotionView.display(activity, false);
    }

    public void showPromotion(final Activity activity) {
        if (promotionView == null) {
            promotionView = new PromotionDisplay();
        }
        promotionView.show(activity);
    }
}
