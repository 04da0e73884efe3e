/*
 * Static helpers for moving values between org.json and Java. Methods a and b store a single value
 * or a list under a key, and skip a null so that the key stays absent. Method c copies a JSON
 * array into a list of strings. No state is shared, so the calls can come in any order.
 */
package com.linecorp.linesdk.p;

import androidx.annotation.j0;
import androidx.annotation.k0;

import com.linecorp.linesdk.o.j_2;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class a {
    /**
     * A null value leaves the object unchanged, so no JSONObject.NULL is stored. A
     * com.linecorp.linesdk.o.d_2 value is stored as the result of its a(), a j_2 value as its
     * lower-cased name(), and anything else as given.
     */
    public static <T> void a(@j0 JSONObject jsonObject, @j0 String key, @k0 T value) throws JSONException {
        if (value == null) {
            return;
        }
        if (value instanceof com.linecorp.linesdk.o.d_2) {
            jsonObject.put(key, ((com.linecorp.linesdk.o.d_2) value).a());
        } else if (value instanceof j_2) {
            jsonObject.put(key, ((j_2) value).name().toLowerCase());
        } else {
            jsonObject.put(key, value);
        }
    }

    public static <T> void b(@j0 JSONObject jsonObject, @j0 String key, @k0 List<T> value) throws JSONException {
        if (value == null) {
            return;
        }
        // Only com.linecorp.linesdk.o.d_2 elements are converted through a(). Every other element,
        // j_2 values included, goes into the array unchanged.
        JSONArray array = new JSONArray();
        for (T item : value) {
            if (item instanceof com.linecorp.linesdk.o.d_2) {
                array.put(((com.linecorp.linesdk.o.d_2) item).a());
            } else {
                array.put((item));
            }
        }
        jsonObject.put(key, array);
    }

    public static List<String> c(@j0 JSONArray jsonArray) throws JSONException {
        // A null array gives null, not an empty list.
        if (jsonArray == null) {
            return null;
        }
        List<String> list = new ArrayList<>();
        for (int i = 0; i < jsonArray.length(); i++) {
            // getString throws JSONException for an element it cannot return as a string, and the
            // partly filled list is lost.
            list.add(jsonArray.getString(i));
        }
        return list;
    }
}
