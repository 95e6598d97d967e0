package com.lambda.facebook.browser;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.fragment.app.Fragment;

import com.lambda.downloader.activities.VideoPlayerActivity;
import com.lambda.downloader.views.CustomWebView;

/**
 * The mobile Facebook site. Links load in the page itself; a link to a video opens the player.
 */
public class FacebookBrowserFragment extends Fragment {
    CustomWebView webView;

    /**
     * The video that a link points at: the link itself when its path ends in .mp4, the src of the
     * mobile site's video_redirect links, otherwise null.
     */
    static String videoAddress(String url) {
        Uri uri = Uri.parse(url);
        String path = uri.getPath();
        if (path == null) {
            return null;
        }
        if (path.toLowerCase().endsWith(".mp4")) {
            return url;
        }
        if (path.contains("video_redirect")) {
            return uri.getQueryParameter("src");
        }
        return null;
    }

    static void openPlayer(Context context, String videoUrl) {
        Intent intent = new Intent(context, VideoPlayerActivity.class);
        intent.putExtra("videoUrl", videoUrl);
        intent.putExtra("streamed", true);
        context.startActivity(intent);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        webView = new CustomWebView(getActivity());
        webView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                String video = videoAddress(url);
                if (video != null) {
                    openPlayer(view.getContext(), video);
                    return true;
                }
                view.loadUrl(url);
                return true;
            }
        });
        webView.loadUrl("https://m.facebook.com");
        return webView;
    }

    /**
     * Goes back in the page's history; false when there is none.
     */
    public boolean handleBackPress() {
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return false;
    }
}
