/*
 * A WebView that filters calls to loadUrl. A javascript: URL is dropped while the last hit test
 * reports an editable text field. The first request for the login save-device page is replaced by
 * the mobile site's home page.
 */
package com.lambda.downloader.views;

import android.annotation.TargetApi;
import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

public class CustomWebView extends WebView {

    public CustomWebView(Context appContext) {
        super(appContext);
    }

    public CustomWebView(Context appContext, AttributeSet attrs) {
        super(appContext, attrs);
    }

    public CustomWebView(Context appContext, AttributeSet attrs, int defaultStyle) {
        super(appContext, attrs, defaultStyle);
    }

    @TargetApi(21)
    public CustomWebView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes){
        super(context, attrs, defStyleAttr,defStyleRes);
    }

    public CustomWebView(Context context, AttributeSet attrs, int defStyleAttr,
                         boolean privateBrowsing) {
        super(context, attrs, defStyleAttr, privateBrowsing);
    }


    /**
     * Set by the first save-device redirect, so later requests for that page load normally for the
     * rest of this view's life.
     */
    boolean redirectedToMobile = false;

    @Override
    public void loadUrl(String url) {

        HitTestResult hitTestResult = getHitTestResult();

        // Any URL not starting with javascript: passes this check; a javascript: URL is skipped
        // only when a hit test exists and reports EDIT_TEXT_TYPE.
        if (!url.startsWith("javascript:")
                || hitTestResult == null
                || (hitTestResult.getType() != HitTestResult.EDIT_TEXT_TYPE)) {
            if (url.contains("facebook.com/login/save-device") && !redirectedToMobile) {
                redirectedToMobile = true;
                super.loadUrl("https://m.facebook.com");

            }
            else
            super.loadUrl(url);
        }
    }
}
