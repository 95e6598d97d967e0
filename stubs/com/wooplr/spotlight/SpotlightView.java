// Replacement for the Spotlight library: a mask over the activity with a heading and a sub-heading
// beside the target view. A tap clicks the target (when asked), tells the listener and takes the
// mask away. Each usage id is shown once, remembered in SharedPreferences. Durations, the reveal
// animation and the line colour are taken and kept without effect.
package com.wooplr.spotlight;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.wooplr.spotlight.utils.SpotlightListener;

public class SpotlightView extends FrameLayout {
    private static final String PREFS = "spotlight_usage";

    private SpotlightView(Context context) {
        super(context);
    }

    public static class Builder {
        private final Activity activity;
        private View target;
        private boolean performClick;
        private int maskColor;
        private int headingColor;
        private int headingSize;
        private String headingText;
        private int subHeadingColor;
        private int subHeadingSize;
        private String subHeadingText;
        private String usageId;
        private SpotlightListener listener;

        public Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder introAnimationDuration(long millis) {
            return this;
        }

        public Builder enableRevalAnimation(boolean enable) {
            return this;
        }

        public Builder fadeinTextDuration(long millis) {
            return this;
        }

        public Builder lineAnimDuration(long millis) {
            return this;
        }

        public Builder lineAndArcColor(int color) {
            return this;
        }

        /**
         * Ignored in this stub, unlike the library: a tap anywhere on the mask always dismisses
         * it, whatever is passed here.
         */
        public Builder dismissOnTouch(boolean dismiss) {
            return this;
        }

        /**
         * Also ignored here; the mask is dismissed by the tap handler set in show().
         */
        public Builder enableDismissAfterShown(boolean enable) {
            return this;
        }

        public Builder performClick(boolean performClick) {
            this.performClick = performClick;
            return this;
        }

        public Builder headingTvColor(int color) {
            headingColor = color;
            return this;
        }

        public Builder headingTvSize(int sizeSp) {
            headingSize = sizeSp;
            return this;
        }

        public Builder headingTvText(String text) {
            headingText = text;
            return this;
        }

        public Builder subHeadingTvColor(int color) {
            subHeadingColor = color;
            return this;
        }

        public Builder subHeadingTvSize(int sizeSp) {
            subHeadingSize = sizeSp;
            return this;
        }

        public Builder subHeadingTvText(String text) {
            subHeadingText = text;
            return this;
        }

        public Builder maskColor(int color) {
            maskColor = color;
            return this;
        }

        public Builder target(View target) {
            this.target = target;
            return this;
        }

        public Builder setListener(SpotlightListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder usageId(String usageId) {
            this.usageId = usageId;
            return this;
        }

        private TextView text(String value, int color, int sizeSp) {
            TextView view = new TextView(activity);
            view.setText(value);
            view.setTextColor(color);
            view.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeSp);
            return view;
        }

        public SpotlightView show() {
            SharedPreferences prefs = activity.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
            if (prefs.getBoolean(usageId, false)) {
                return null;
            }
            prefs.edit().putBoolean(usageId, true).apply();

            final ViewGroup root = (ViewGroup) activity.getWindow().getDecorView();
            final SpotlightView view = new SpotlightView(activity);
            view.setBackgroundColor(maskColor);
            LinearLayout texts = new LinearLayout(activity);
            texts.setOrientation(LinearLayout.VERTICAL);
            texts.addView(text(headingText, headingColor, headingSize));
            texts.addView(text(subHeadingText, subHeadingColor, subHeadingSize));
            int[] location = new int[2];
            target.getLocationInWindow(location);
            LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            params.leftMargin = Math.max(0, location[0]);
            // The text always goes below the target here, even when the target sits near the
            // bottom of the screen; the library picks where to place it from where the target
            // lies.
            params.topMargin = location[1] + target.getHeight();
            view.addView(texts, params);
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (performClick) {
                        target.performClick();
                    }
                    if (listener != null) {
                        listener.onUserClicked(usageId);
                    }
                    root.removeView(view);
                }
            });
            root.addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            return view;
        }
    }
}
