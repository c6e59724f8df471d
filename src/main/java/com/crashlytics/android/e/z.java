/*
 * Holds a report identifier and its files, exposes a copy of p0.g as a read-only map, and deletes
 * each file on remove.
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
        // Copied at construction, so later changes to p0.g are not seen here.
        this.b = new HashMap<>(p0.g);
        this.c = identifier;
    }

    @Override
    public a_2 k() {
        return a_2.JAVA;
    }

    @Override
    public Map<String, String> l() {
        // Wrapped read-only, so callers cannot change the stored map.
        return Collections.unmodifiableMap(this.b);
    }

    @Override
    public String m() {
        return this.c;
    }

    @Override
    public File n() {
        // Assumes at least one file; with an empty array this throws
        // ArrayIndexOutOfBoundsException, as p does.
        return this.a[0];
    }

    @Override
    public File[] o() {
        return this.a;
    }

    @Override
    public String p() {
        return this.a[0].getName();
    }

    @Override
    public void remove() {
        // Logs each file's path before deleting that file.
        for (File file : this.a) {
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append("Removing invalid report file at ");
            stringBuilder.append(file.getPath());
            d.b.a.a.c_2.f().d("CrashlyticsCore", stringBuilder.toString());
            file.delete();
        }
    }
}
