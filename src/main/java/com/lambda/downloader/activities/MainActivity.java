/*
 * Hosts the main tabbed screen: a RtlViewPager fed by MainPagerAdapter and linked to a TabLayout,
 * plus ads, promotions and billing results. Static volatile flags share state beyond the instance.
 * currentPage tracks the selected page for back handling. showSpotlightatWindowFocus,
 * hasWindowFocus, isActive and pendingVideosLoaded decide when the one-time spotlight on the third
 * tab may show. A request from onVideosLoaded shows at once if the window has focus, or waits for
 * onWindowFocusChanged. Back presses go first to a FacebookBrowserFragment page, then to
 * ExitDialog, whose RESULT_OK finishes this activity.
 */
package com.lambda.downloader.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.appbrain.f_2;
import com.crashlytics.android.Crashlytics;
import com.duolingo.open.rtlviewpager.RtlViewPager;
import com.google.android.material.tabs.TabLayout;
import com.lambda.AdManager;
import com.lambda.PromotionManager;
import com.lambda.PromotionManagerProvider;
import com.lambda.adapters.MainPagerAdapter;
import com.lambda.downloader.billing.BillingManager;
import com.lambda.facebook.browser.FacebookBrowserFragment;
import com.lambdallc.videodownloader.forfacebook.R;
import com.wooplr.spotlight.SpotlightView;
import com.wooplr.spotlight.utils.SpotlightListener;

import java.io.File;

public class MainActivity extends BaseActivity {
    /**
     * The flags are static and outlive instances. Resetting them here stops a new activity from
     * inheriting a pending spotlight request, or the page of the last instance, as the new pager
     * starts on page 0.
     */
    public MainActivity() {
        showSpotlightatWindowFocus = false;
        hasWindowFocus = false;
        currentPage = 0;
    }

    /**
     * Set when a spotlight is wanted, and cleared only once the target tab has been measured and
     * the spotlight is about to be built.
     */
    public volatile static boolean showSpotlightatWindowFocus;
    /**
     * Mirrors the latest onWindowFocusChanged value.
     */
    public volatile static boolean hasWindowFocus;
    /**
     * isActive is true from onResume to onPause. pendingVideosLoaded keeps a videos-loaded notice
     * that came while inactive, for the next onResume.
     */
    public volatile static boolean isActive;
    public volatile static boolean pendingVideosLoaded;
    RtlViewPager pager;
    public TabLayout tabLayout;
    /**
     * Written by the pager's page listener and read by onBackPressed to find the visible fragment.
     */
    public static volatile int currentPage;
    MainPagerAdapter pagerAdapter;

    /**
     * Targets the third tab: child 0 of the TabLayout is its tab strip, and child 2 of that strip
     * is the tab view.
     */
    public void showSpotlight() {
        final SharedPreferences prefs = getSharedPreferences("MyPrefsFile", MODE_PRIVATE);

        try {

            View target;
            try {
                ViewGroup vg = (ViewGroup) tabLayout.getChildAt(0);
                target = vg.getChildAt(2);

                // A tab that is not laid out yet has zero size. Throwing here, before the flag is
                // cleared, leaves showSpotlightatWindowFocus true, so the next window focus gain
                // tries again.
                if (target.getWidth() <= 0 || target.getHeight() <= 0) {
                    throw new Exception("saved vids spotlight: width: " + target.getWidth() + " and height: " + target.getHeight());
                }
                showSpotlightatWindowFocus = false;


                new SpotlightView.Builder(this)
                        .introAnimationDuration(400)
                        .enableRevalAnimation(true)
                        .performClick(true)
                        .fadeinTextDuration(400)
                        .headingTvColor(Color.parseColor("#ffff8022"))
                        .headingTvSize(32)
                        .headingTvText(getString(R.string.saved_vids))
                        .subHeadingTvColor(Color.parseColor("#ffffff"))
                        .subHeadingTvSize(16)
                        .subHeadingTvText(getString(R.string.spotlight_saved_videos))
                        .maskColor(Color.parseColor("#cc000000"))
                        .target(target)
                        .lineAnimDuration(400)
                        .lineAndArcColor(Color.parseColor("#ad4900"))
                        .dismissOnTouch(false)
                        .enableDismissAfterShown(false)
                        .setListener(new SpotlightListener() {
                            @Override
                            public void onUserClicked(String s) {
                                // Tapping marks the spotlight as seen; commit writes the
                                // preference before returning.
                                prefs.edit().putInt("my_first_time11", 2).commit();
                            }
                        })

                        .usageId("2") //UNIQUE ID
                        .show();


            } catch (Exception ex) {
                Crashlytics.logException(ex);
            }

        } catch (Exception ex) {
            Crashlytics.logException(ex);
        }

    }


    /**
     * Asks for the saved videos spotlight unless the user has already tapped it.
     */
    public void onVideosLoaded() {
        // Only the key's presence matters, not the value 2 written on tap, so once tapped the
        // spotlight is never requested again.
        if (getSharedPreferences("MyPrefsFile", MODE_PRIVATE).contains("my_first_time11")) {
            return;
        }
        // Set before the focus check, so without focus the request waits for onWindowFocusChanged
        // to call showSpotlight.
        showSpotlightatWindowFocus = true;
        if (hasWindowFocus) {
            showSpotlight();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        isActive = true;
        if (pendingVideosLoaded) {
            // Cleared before calling onVideosLoaded so a saved notice is handled once.
            pendingVideosLoaded = false;
            onVideosLoaded();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        isActive = false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result goes to BillingManager before the exit check; request 100 is ExitDialog,
        // where RESULT_OK means the user confirmed leaving.
        BillingManager.getInstance().handleActivityResult(requestCode, resultCode, data);

        if (requestCode == 100) {
            if (resultCode == RESULT_OK) {
                finish();
            }
        }
    }

    @Override
    public void onBackPressed() {
        try {

            // If the current page is a FacebookBrowserFragment and handleBackPress returns true,
            // the press is consumed; otherwise, or for any other page, the exit dialog opens.
            Fragment page = pagerAdapter.getFragment(currentPage);
            if (pagerAdapter != null && page instanceof FacebookBrowserFragment) {
                FacebookBrowserFragment currentfragment = (FacebookBrowserFragment) page;
                if (currentfragment.handleBackPress()) {
                    return;
                }
            }
            startActivityForResult(new Intent(this, ExitDialog.class), 100);
        } catch (Exception e) {
            Crashlytics.logException(e);
            // Even when the fragment lookup throws, back still reaches the exit dialog.
            startActivityForResult(new Intent(this, ExitDialog.class), 100);
        }

    }

    PromotionManager promotionManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);


        AdManager.showInterstitial(this);


        // Creates a folder named after the package at the external storage root;
        // DownloadsProgressActivity lists only downloads whose path contains the package name.
        File f = new File(Environment.getExternalStorageDirectory(), getPackageName());


        if (!f.exists()) {
            f.mkdir();
        }

        f_2.a(this);

        getSharedPreferences("MyPrefsFile", MODE_PRIVATE);

        promotionManager = PromotionManagerProvider.getInstance(getApplicationContext());
        promotionManager.resetAndShowPromotion(this);


        pager = findViewById(R.id.pager);
        // Keeps up to two pages on each side of the current one alive, so their views are not
        // destroyed when the user swipes away.
        pager.setOffscreenPageLimit(2);

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(getString(R.string.short_app_name));
        setSupportActionBar(toolbar);

        tabLayout = findViewById(R.id.tabLayout);
        // Selecting a tab moves the pager; the page listener below records each new position in
        // currentPage.
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {


            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }


            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                pager.setCurrentItem(tab.getPosition());
            }


            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }


        });

        pager.clearOnPageChangeListeners();
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                currentPage = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {


            }

        });
        pagerAdapter = new MainPagerAdapter(getSupportFragmentManager(), getApplicationContext());

        pager.setAdapter(pagerAdapter);
        tabLayout.setTabMode(TabLayout.MODE_FIXED);
        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
        tabLayout.setSelectedTabIndicatorHeight(12);
        tabLayout.setSelectedTabIndicatorColor(Color.parseColor("#fff4b400"));

        tabLayout.setTabTextColors(ContextCompat.getColor(getApplicationContext(), R.color.secondary_text), ContextCompat.getColor(getApplicationContext(), R.color.white));
        toolbar.setTitleTextColor(ContextCompat.getColor(getApplicationContext(), R.color.white));


        // Called after the adapter is set, so the tabs are built from the adapter's pages.
        tabLayout.setupWithViewPager(pager);

    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Focus is recorded before the check so a later onVideosLoaded sees it. A null tabLayout
        // means onCreate has not set up the views yet.
        hasWindowFocus = hasFocus;
        if (tabLayout != null && hasFocus && showSpotlightatWindowFocus) {
            showSpotlight();
        }
    }
}
