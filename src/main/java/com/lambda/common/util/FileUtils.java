package com.lambda.common.util;

import android.content.Context;

import com.lambda.utils.MediaScanHelper;

public class FileUtils {

    /**
     * A finished download joins the saved videos once the media scanner has indexed it.
     */
    public static void handleDownloadedFile(Context context, String path) {
        MediaScanHelper.scanFile(context, path);
    }
}
