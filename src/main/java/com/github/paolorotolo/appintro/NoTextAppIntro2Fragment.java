/*
 * Builds intro-slide fragments with no text that use the no_text_fragment_intro2 layout. The
 * public factory sets both text colours to 0 and forwards to a private factory, which writes every
 * setting into the argument bundle under fixed keys.
 */
package com.github.paolorotolo.appintro;

import android.os.Bundle;

public final class NoTextAppIntro2Fragment extends AppIntroBaseFragment {
    public static NoTextAppIntro2Fragment newInstance(int drawable, int bgColor, boolean isGif, boolean isVideo) {
        // For example, newInstance(img, bg, false, true) stores title_color 0, desc_color 0,
        // is_gif false and is_video true.
        return newInstance(drawable, bgColor, 0, 0, isGif, isVideo);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.no_text_fragment_intro2;
    }

    private static NoTextAppIntro2Fragment newInstance(int drawable, int bgColor, int titleColor, int descColor, boolean isGif, boolean isVideo) {
        NoTextAppIntro2Fragment noTextAppIntro2Fragment = new NoTextAppIntro2Fragment();
        Bundle bundle = new Bundle();
        // The typeface keys are written with null values, so they are present in the bundle but
        // carry no typeface.
        bundle.putString("title_typeface", null);
        bundle.putString("desc_typeface", null);
        bundle.putInt("drawable", drawable);
        bundle.putInt("bg_color", bgColor);
        bundle.putInt("title_color", titleColor);
        bundle.putInt("desc_color", descColor);
        bundle.putBoolean("is_gif", isGif);
        bundle.putBoolean("is_video", isVideo);
        // Setting the arguments before returning lets them survive when Android re-creates the
        // fragment.
        noTextAppIntro2Fragment.setArguments(bundle);
        return noTextAppIntro2Fragment;
    }
}
