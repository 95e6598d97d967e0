/*
 * Runs a three-slide tutorial on the AppIntro2 library, steered by the canCancel intent extra,
 * which counts as true when missing. When canCancel is true, back and skip leave the tutorial and
 * Done just closes it. When canCancel is false, back is ignored, the skip button follows the flag,
 * and Done opens MainActivity before finishing, so the tutorial leads into the app.
 */
package com.lambda.downloader.activities;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.github.paolorotolo.appintro.AppIntro2;
import com.github.paolorotolo.appintro.ImagesAppIntro2Fragment;
import com.lambdallc.videodownloader.forfacebook.R;

public class HelpActivity extends AppIntro2 {

    boolean canCancel;

    /**
     * With canCancel false the back press is swallowed entirely, so only Done can leave.
     */
    @Override
    public void onBackPressed() {
        if (canCancel) {
            super.onBackPressed();
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        addSlide(ImagesAppIntro2Fragment.newNormalInstance(getString(R.string.step_1_title), getString(R.string.step_1_desc), R.drawable.tutorial_1, Color.parseColor("#FF3C5A99")));
        addSlide(ImagesAppIntro2Fragment.newNormalInstance(getString(R.string.step_2_title), getString(R.string.step_2_desc), R.drawable.tutorial_2, Color.parseColor("#FF02BCD4")));
        addSlide(ImagesAppIntro2Fragment.newNormalInstance(getString(R.string.step_3_title), getString(R.string.step_3_desc), R.drawable.tutorial_3, Color.parseColor("#FFBB8A31")));


        setFadeAnimation();
        // Read after the slides are added; skipButtonEnabled and the skip button state both follow
        // it.
        canCancel = getIntent().getBooleanExtra("canCancel", true);
        skipButtonEnabled=canCancel;
        setButtonState(skipButton,canCancel);

    }

    @Override
    public void onDonePressed(Fragment currentFragment) {
        super.onDonePressed(currentFragment);
        if (canCancel) {
            finish();
        } else {
            startActivity(new Intent(this, MainActivity.class));
            finish();
        }
    }

    @Override
    public void onSkipPressed(Fragment currentFragment) {
        super.onSkipPressed(currentFragment);
        finish();
    }

    @Override
    public void onSlideChanged(Fragment oldFragment, Fragment newFragment) {
        super.onSlideChanged(oldFragment, newFragment);
    }
}
