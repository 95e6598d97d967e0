/*
 * Shared helpers for the Robolectric tests: a polling wait that also runs queued main-thread work,
 * a local HTTP server that answers fixed bodies by path, depth-first lookup of a TextView by its
 * exact text, and an in-memory content provider with one video table. Tests pair waitFor with
 * asynchronous callbacks by storing each result in a one-element array and polling until that slot
 * is filled.
 */
package com.lambda;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Helpers of the tests: waiting on the main looper, a small HTTP server on 127.0.0.1, the media
 * store that the host lacks, and finding views by text.
 */
public class TestSupport {

    /**
     * Polls for up to 15 seconds, each round first idling the main looper so posted callbacks run
     * and then checking the condition; waitFor(() -> true) therefore just drains the looper once
     * and returns. A condition never met fails the test, and an interrupt while sleeping becomes
     * an AssertionError.
     */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        fail("condition not met in time");
    }

    /** Serves body under each path; a path not given answers 404. */
    public static HttpServer serve(String... pathsAndBodies) throws Exception {
        // Port 0 lets the system pick a free port, which url reads back later; the second 0 keeps
        // the default connection backlog.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            byte[] body = null;
            // Arguments come as path, body pairs; the loop does not stop at a match, so if a path
            // appears twice the last body wins. For serve("/a", "xy") a request to /a gets 200
            // with 2 bytes and /b gets 404.
            for (int i = 0; i < pathsAndBodies.length; i += 2) {
                if (pathsAndBodies[i].equals(path)) {
                    body = pathsAndBodies[i + 1].getBytes("UTF-8");
                }
            }
            // A length of -1 tells the server no body follows, so 404 answers are empty.
            exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                if (body != null) {
                    out.write(body);
                }
            }
        });
        server.start();
        return server;
    }

    public static String url(HttpServer server, String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    /**
     * Returns the first match in depth-first order, checking a view before its children, or null
     * when none matches; contentEquals compares the characters of any CharSequence, so styled text
     * still matches a plain string.
     */
    public static TextView findText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    public static TextView findText(Activity activity, String text) {
        return findText(activity.getWindow().getDecorView(), text);
    }

    /** The media store's video table, registered by the tests for authority "media". */
    public static class MediaProvider extends ContentProvider {
        /**
         * One in-memory database per provider instance, created in onCreate, so its rows last only
         * as long as the provider.
         */
        private SQLiteDatabase db;

        @Override
        public boolean onCreate() {
            // A null path makes SQLite keep the database in memory only.
            db = SQLiteDatabase.create(null);
            db.execSQL("CREATE TABLE video (_id INTEGER PRIMARY KEY, _data TEXT, date_added INTEGER)");
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // The uri only decides which observers are told of changes; the query always runs on
            // the video table with the caller's selection and order.
            Cursor cursor = db.query("video", projection, selection, args, null, null, sortOrder);
            cursor.setNotificationUri(getContext().getContentResolver(), uri);
            return cursor;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            long id = db.insert("video", null, values);
            // Notifying the uri lets cursors registered through query see the new row.
            getContext().getContentResolver().notifyChange(uri, null);
            return ContentUris.withAppendedId(uri, id);
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            // Deletes by the id in the uri's last path segment and does not use the selection, so
            // a call on a uri ending in /7 removes only row 7.
            int count = db.delete("video", "_id = ?", new String[]{uri.getLastPathSegment()});
            getContext().getContentResolver().notifyChange(uri, null);
            return count;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            int count = db.update("video", values, selection, args);
            getContext().getContentResolver().notifyChange(uri, null);
            return count;
        }

        @Override
        public String getType(Uri uri) {
            // Every row is reported as an mp4 video, whatever the uri.
            return "video/mp4";
        }
    }
}
