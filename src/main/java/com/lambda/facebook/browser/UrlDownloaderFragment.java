package com.lambda.facebook.browser;

import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.crashlytics.android.Crashlytics;
import com.lambdallc.videodownloader.forfacebook.R;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A pasted link opens the player: a video link at once, any other page through the video that its
 * og:video meta tag names.
 */
public class UrlDownloaderFragment extends Fragment {
    private static final Pattern META = Pattern.compile("<meta\\b[^>]*>", Pattern.CASE_INSENSITIVE);
    private static final Pattern OG_VIDEO = Pattern.compile("property\\s*=\\s*[\"']og:video(:url|:secure_url)?[\"']", Pattern.CASE_INSENSITIVE);
    private static final Pattern CONTENT = Pattern.compile("content\\s*=\\s*\"([^\"]*)\"|content\\s*=\\s*'([^']*)'", Pattern.CASE_INSENSITIVE);

    EditText urlEditText;

    /**
     * The og:video address of the page, HTML entities decoded; null when the page names none.
     */
    static String findVideo(String pageUrl) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(pageUrl).openConnection();
        try (InputStream in = connection.getInputStream()) {
            ByteArrayOutputStream page = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                page.write(buffer, 0, read);
            }
            Matcher tags = META.matcher(page.toString("UTF-8"));
            while (tags.find()) {
                String tag = tags.group();
                Matcher content = CONTENT.matcher(tag);
                if (OG_VIDEO.matcher(tag).find() && content.find()) {
                    String value = content.group(1) != null ? content.group(1) : content.group(2);
                    return Html.fromHtml(value).toString();
                }
            }
            return null;
        } finally {
            connection.disconnect();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_url_downloader, container, false);
        urlEditText = view.findViewById(R.id.urlEditText);
        view.findViewById(R.id.downloadButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                download(urlEditText.getText().toString().trim());
            }
        });
        return view;
    }

    void download(final String link) {
        final FragmentActivity activity = getActivity();
        if (link.isEmpty()) {
            Toast.makeText(activity, R.string.empty_url, Toast.LENGTH_SHORT).show();
            return;
        }
        String video = FacebookBrowserFragment.videoAddress(link);
        if (video != null) {
            FacebookBrowserFragment.openPlayer(activity, video);
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                String found = null;
                try {
                    found = findVideo(link);
                } catch (Exception e) {
                    Crashlytics.logException(e);
                }
                final String video = found;
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (video != null) {
                            FacebookBrowserFragment.openPlayer(activity, video);
                        } else {
                            Toast.makeText(activity, R.string.no_video_found, Toast.LENGTH_LONG).show();
                        }
                    }
                });
            }
        }).start();
    }
}
