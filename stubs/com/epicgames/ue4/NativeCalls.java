package com.epicgames.ue4;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.StringJoiner;

/**
 * Stands in for the Unreal engine's native side (its Java half): loads the JNI library built from
 * stubs/native/ue4stub.c, whose every native calls {@link #record}; each call is printed as
 * {@code native Owner.method(args)} and kept for the host and the tests to read.
 */
public final class NativeCalls {
    /** One native call: the declaring class's simple name, the method and the boxed arguments. */
    public static final class Call {
        public final String owner;
        public final String method;
        public final Object[] args;

        Call(String owner, String method, Object[] args) {
            this.owner = owner;
            this.method = method;
            this.args = args;
        }

        @Override
        public String toString() {
            StringJoiner s = new StringJoiner(", ", owner + "." + method + "(", ")");
            for (Object a : args) s.add(show(a));
            return s.toString();
        }
    }

    private static final List<Call> calls = new ArrayList<>();
    private static final Gson gson = new GsonBuilder().disableHtmlEscaping().create();

    static {
        // A JVM binds a library to one class loader; Robolectric loads these classes in its own,
        // so each load takes a fresh copy of the file.
        String lib = System.getProperty("ue4stub.lib");
        if (lib == null) {
            System.loadLibrary("ue4stub");
        } else {
            try {
                File copy = File.createTempFile("ue4stub", ".so");
                copy.deleteOnExit();
                Files.copy(new File(lib).toPath(), copy.toPath(), StandardCopyOption.REPLACE_EXISTING);
                System.load(copy.getAbsolutePath());
            } catch (java.io.IOException e) {
                throw new UnsatisfiedLinkError("ue4stub: " + e);
            }
        }
    }

    private NativeCalls() { }

    /** Loads the library (the class's initializer does it once). */
    public static void load() { }

    public static void record(String owner, String method, Object[] args) {
        Call call = new Call(owner, method, args);
        synchronized (calls) {
            calls.add(call);
        }
        System.out.println("native " + call);
    }

    public static List<Call> calls() {
        synchronized (calls) {
            return new ArrayList<>(calls);
        }
    }

    /** The arguments of the latest call of owner.method, or null. */
    public static Object[] last(String owner, String method) {
        synchronized (calls) {
            for (int i = calls.size() - 1; i >= 0; i--) {
                Call c = calls.get(i);
                if (c.owner.equals(owner) && c.method.equals(method)) return c.args;
            }
        }
        return null;
    }

    public static void clear(String owner, String method) {
        synchronized (calls) {
            calls.removeIf(c -> c.owner.equals(owner) && c.method.equals(method));
        }
    }

    public static void clear() {
        synchronized (calls) {
            calls.clear();
        }
    }

    /** A value as the host prints it: strings quoted, other objects as JSON where Gson can. */
    public static String show(Object o) {
        if (o == null || o instanceof Number || o instanceof Boolean) return String.valueOf(o);
        try {
            return gson.toJson(o);
        } catch (RuntimeException | StackOverflowError e) {
            return String.valueOf(o);
        }
    }
}
