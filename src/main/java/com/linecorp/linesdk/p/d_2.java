/*
 * Builds android.net.Uri values by appending encoded path segments and query parameters to a base
 * URI, given either as a Uri or as a string. Method g does the core work: it copies the base into
 * a builder and appends each segment. Methods b and e build on g, while c, f and h parse a string
 * first. Method a appends every map entry as a query parameter, and d turns an alternating
 * key/value list into an ordered map for that use.
 */
package com.linecorp.linesdk.p;

import android.net.Uri;

import androidx.annotation.NonNull;

import java.util.LinkedHashMap;
import java.util.Map;

public final class d_2 {
    private d_2() {
    }

    public static Uri.Builder a(@NonNull Uri.Builder builder, @NonNull Map<String, String> queryParams) {
        for (Map.Entry<String, String> queryEntry : queryParams.entrySet()) {
            // Entries are appended in the map's iteration order, after any query the base URI
            // already carries.
            builder.appendQueryParameter(queryEntry.getKey(), queryEntry.getValue());
        }
        return builder;
    }

    public static Uri b(@NonNull Uri baseUri, @NonNull Map<String, String> queryParams) {
        return a(g((baseUri)), queryParams).build();
    }

    public static Uri c(@NonNull String baseUri, @NonNull Map<String, String> queryParams) {
        return b(Uri.parse(baseUri), (queryParams));
    }

    public static Map<String, String> d(String... keysAndValues) {
        // For example, d("a","1","b") has three elements and throws. d("a","1","a","2") yields
        // {a=2}, because a repeated key keeps its first position but takes the last value.
        if (keysAndValues.length % 2 != 0) {
            throw new IllegalArgumentException("Odd number of key and Value");
        }
        LinkedHashMap<String, String> map = new LinkedHashMap<>(); // insertion order is guaranteed
        int index = 0;
        while (index < keysAndValues.length) {
            map.put(keysAndValues[index], keysAndValues[index + 1]);
            index += 2;
        }
        return map;
    }

    public static Uri e(@NonNull Uri baseUri, @NonNull String... path) {
        return g((baseUri), path).build();
    }

    public static Uri f(@NonNull String baseUri, @NonNull String... path) {
        return h((baseUri), path).build();
    }

    public static Uri.Builder g(@NonNull Uri baseUri, @NonNull String... path) {
        Uri.Builder builder = baseUri.buildUpon();
        for (String p : path) {
            // appendEncodedPath does not escape its input, so each segment must already be
            // percent-encoded, and a segment that contains slashes adds several levels.
            builder.appendEncodedPath(p);
        }
        return builder;
    }

    public static Uri.Builder h(@NonNull String baseUri, @NonNull String... path) {
        return g(Uri.parse(baseUri), path);
    }
}
