/*
 * Builds video intro-slide fragments that use the video_fragment_intro2 layout. The public
 * overload sets both text colours to 0 and hands off to a private factory, which packs every
 * setting into the argument bundle under the same keys the text-free variant uses.
 */
package com.github.paolorotolo.appintro;

import android.os.Bundle;

public final class VideoAppIntro2Fragment extends AppIntroBaseFragment {
    public static VideoAppIntro2Fragment newInstance(int drawable, int bgColor, boolean isGif, boolean isVideo) {
        // The caller only controls the media and the background, and 0 fills both colour slots, so
        // each fragment built this way carries the same text settings.
        return newInstance(drawable, bgColor, 0, 0, isGif, isVideo);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.video_fragment_intro2;
    }

    private static VideoAppIntro2Fragment newInstance(int drawable, int bgColor, int titleColor, int descColor, boolean isGif, boolean isVideo) {
        VideoAppIntro2Fragment videoAppIntro2Fragment = new VideoAppIntro2Fragment();
        Bundle bundle = new Bundle();
        // Both typeface entries are set to null strings, so the keys exist without naming any
        // typeface.
        bundle.putString("title_typeface", null);
        bundle.putString("desc_typeface", null);
        bundle.putInt("drawable", drawable);
        bundle.putInt("bg_color", bgColor);
        bundle.putInt("title_color", titleColor);
        bundle.putInt("desc_color", descColor);
        bundle.putBoolean("is_gif", isGif);
        bundle.putBoolean("is_video", isVideo);
        // The bundle is attached through setArguments so that it is restored when the framework
        // rebuilds the fragment.
        videoAppIntro2Fragment.setArguments(bundle);
        return videoAppIntro2Fragment;
    }
}
