package com.github.paolorotolo.appintro;

import android.graphics.Color;
import android.os.Bundle;

public final class ImagesAppIntro2Fragment extends AppIntroBaseFragment {
    public static ImagesAppIntro2Fragment newNormalInstance(CharSequence title, CharSequence description, int drawable, int bgColor) {
        // White text stays readable on the slides' coloured backgrounds.
        return newInstance(title, description, drawable, bgColor, Color.WHITE, Color.WHITE);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_intro2;
    }

    private static ImagesAppIntro2Fragment newInstance(CharSequence title, CharSequence description, int drawable, int bgColor, int titleColor, int descColor) {
        ImagesAppIntro2Fragment imagesAppIntro2Fragment = new ImagesAppIntro2Fragment();
        Bundle bundle = new Bundle();
        bundle.putString("title", title.toString());
        bundle.putString("title_typeface", null);
        bundle.putString("desc", description.toString());
        bundle.putString("desc_typeface", null);
        bundle.putInt("drawable", drawable);
        bundle.putInt("bg_color", bgColor);
        bundle.putInt("title_color", titleColor);
        bundle.putInt("desc_color", descColor);
        // A plain picture: neither a GIF nor a video.
        bundle.putBoolean("is_gif", false);
        bundle.putBoolean("is_video", false);
        imagesAppIntro2Fragment.setArguments(bundle);
        return imagesAppIntro2Fragment;
    }
}
