/*
 * Wraps an identifier and an array of files as a report of type JAVA. The first file in the array
 * acts as the primary file and gives the report its name, while remove deletes every file and logs
 * each path first.
 */
package com.crashlytics.android.e;

import java.io.File;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

class z implements o0 {
    private final Map<String, String> b;
    private final File[] a;
    private final String c;

    public z(String identifier, File[] files) {
        this.a = files;
        // The entries of p0.g are copied into a new HashMap owned by this instance, and a() hands
        // it out only as a read-only view.
        this.b = new HashMap<>(p0.g);
        this.c = identifier;
    }

    @Override
    public Map<String, String> a() {
        return Collections.unmodifiableMap(this.b);
    }

    @Override
    public File[] b() {
        return this.a;
    }

    @Override
    public String c() {
        // This requires a non-empty array; with zero files the index throws
        // ArrayIndexOutOfBoundsException, as it does in e().
        return this.a[0].getName();
    }

    @Override
    public String d() {
        return this.c;
    }

    @Override
    public File e() {
        return this.a[0];
    }

    @Override
    public o0.a_2 getType() {
        return o0.a_2.JAVA;
    }

    @Override
    public void remove() {
        for (File file : this.a) {
            io.fabric.sdk.android.c_2.f().d("CrashlyticsCore", "Removing invalid report file at " + file.getPath());
            // Each path is logged before its delete is tried, and the boolean result of delete is
            // not checked.
            file.delete();
        }
    }
}
