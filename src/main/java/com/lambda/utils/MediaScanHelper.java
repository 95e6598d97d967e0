package com.lambda.utils;

import android.content.Context;
import android.media.MediaScannerConnection;

public class MediaScanHelper {

    /**
     * Hands one file to the media scanner, which infers its type and adds it to the media store.
     */
    public static void scanFile(Context context, String path) {
        MediaScannerConnection.scanFile(context.getApplicationContext(), new String[]{path}, null, null);
    }
}
