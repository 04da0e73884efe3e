package com.epicgames.ue4;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.ToNumberPolicy;
import com.google.gson.reflect.TypeToken;

import com.xd.intl.common.base.RegionType;
import com.xd.sdk.common.net.HostManager;
import com.xd.sdk.common.net.config.ApiEndpoint;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.robolectric.Shadows.shadowOf;

/**
 * The example host: does the engine's part. Starts the GameActivity stand-in and the backend
 * stand-in, then calls the wrappers from the script in system property {@code calls} (a file, or
 * the calls inline separated by ';'), one {@code Wrapper.method(arg, ...)} a line, args as JSON
 * and the bare words {@code activity} / {@code view}. Native callbacks print themselves. Like Android,
 * it starts each activity that the program starts and hands its result back to the one that asked.
 * mvn -q test -Dtest=ExampleHost -Dsurefire.failIfNoSpecifiedTests=false -Dcalls=FILE_OR_CALLS
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleHost {
    private static final Pattern CALL = Pattern.compile("([\\w.$]+)\\.(\\w+)\\s*\\((.*)\\)\\s*");
    private final Gson gson = new GsonBuilder().setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE).create();
    private Activity activity;
    /** The activities this host started, each with its request and the activity that asked (on top then). */
    private final List<ActivityController<?>> started = new ArrayList<>();
    private final List<IntentForResult> requests = new ArrayList<>();
    private final List<Activity> askers = new ArrayList<>();
    private final Set<Object> shown = Collections.newSetFromMap(new IdentityHashMap<>());

    /** The setting that points every host of the code at the given server. */
    public static void pointHostsAt(String baseUrl) {
        for (ApiEndpoint endpoint : ApiEndpoint.values()) {
            for (RegionType type : RegionType.values()) {
                HostManager.addReplacedHostPair(endpoint.getByRegionType(type), baseUrl);
            }
        }
    }

    @Test
    public void run() throws Exception {
        activity = Robolectric.buildActivity(GameActivity.class).setup().get();
        pointHostsAt(standin.backend.BackendServer.start());
        String calls = System.getProperty("calls", "");
        File file = new File(calls);
        String[] lines = file.isFile() ? Files.readString(file.toPath()).split("\n") : calls.split("[;\n]");
        for (String line : lines) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#") || line.startsWith("${")) continue;
            System.out.println("> " + line);
            try {
                call(line);
            } catch (InvocationTargetException e) {
                System.out.println("! " + e.getCause());
            } catch (Exception e) {
                System.out.println("! " + e);
            }
            // Like the engine, it uses the SDK only once initSDK has answered.
            settle(line.contains(".initSDK(") ? "onInitSDKCompleted" : null);
            // Each dialog the call put over the game's activity.
            for (android.app.Fragment f : activity.getFragmentManager().getFragments()) {
                if (shown.add(f)) System.out.println("shown " + f.getClass().getName());
            }
        }
    }

    private void call(String line) throws Exception {
        Matcher m = CALL.matcher(line);
        if (!m.matches()) throw new IllegalArgumentException("not Wrapper.method(args): " + line);
        String name = m.group(1);
        Class<?> wrapper = Class.forName(name.contains(".") ? name : "com.xd." + name);
        List<Object> args = gson.fromJson("[" + m.group(3) + "]", new TypeToken<List<Object>>() { }.getType());
        for (Method method : wrapper.getMethods()) {
            if (!method.getName().equals(m.group(2)) || method.getParameterCount() != args.size()) continue;
            Object[] values = new Object[args.size()];
            try {
                for (int i = 0; i < values.length; i++) values[i] = convert(args.get(i), method.getParameterTypes()[i]);
            } catch (RuntimeException e) {
                continue;
            }
            // A Kotlin object's methods are called on its INSTANCE, as the engine does.
            Object target = Modifier.isStatic(method.getModifiers()) ? null : wrapper.getField("INSTANCE").get(null);
            Object result = method.invoke(target, values);
            if (method.getReturnType() != void.class) System.out.println("= " + NativeCalls.show(result));
            return;
        }
        throw new NoSuchMethodException(wrapper.getName() + "." + m.group(2) + " with " + args.size() + " args");
    }

    private Object convert(Object v, Class<?> type) {
        View view = activity.getWindow().getDecorView();
        if ("activity".equals(v) && type.isInstance(activity)) return activity;
        if ("view".equals(v) && type.isInstance(view)) return view;
        if (type == int.class || type == Integer.class) return ((Number) v).intValue();
        if (type == long.class || type == Long.class) return ((Number) v).longValue();
        if (type == float.class || type == Float.class) return ((Number) v).floatValue();
        if (type == double.class || type == Double.class) return ((Number) v).doubleValue();
        if (type == boolean.class) return (Boolean) v;
        if (type == String.class && !(v instanceof List)) return v == null || v instanceof String ? v : gson.toJson(v);
        if (v == null || type.isInstance(v)) return v;
        if (type == String[].class) return ((List<?>) v).stream().map(e -> (String) e).toArray(String[]::new);
        if (type == byte[].class) {
            byte[] bytes = new byte[((List<?>) v).size()];
            for (int i = 0; i < bytes.length; i++) bytes[i] = ((Number) ((List<?>) v).get(i)).byteValue();
            return bytes;
        }
        throw new IllegalArgumentException(v + " is no " + type.getName());
    }

    /** True while another thread is in the program's code or the backend's (work still under way). */
    private static boolean working() {
        for (Map.Entry<Thread, StackTraceElement[]> e : Thread.getAllStackTraces().entrySet()) {
            if (e.getKey() == Thread.currentThread()) continue;
            for (StackTraceElement f : e.getValue()) {
                if (f.getClassName().matches("(com\\.xd|com\\.tds|com\\.tap\\w*|standin)\\..*")) return true;
            }
        }
        return false;
    }

    /**
     * Runs the main looper, on the clock, until no task, native call, backend request or background
     * work came for about 2 s and the awaited native (if any) has come (30 s at most).
     */
    private void settle(String awaited) throws InterruptedException {
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        long start = System.currentTimeMillis(), quiet = start;
        int seen = NativeCalls.calls().size() + standin.backend.BackendServer.requests().size();
        while (System.currentTimeMillis() - quiet < 2000 && System.currentTimeMillis() - start < 30000) {
            Thread.sleep(50);
            int now = NativeCalls.calls().size() + standin.backend.BackendServer.requests().size();
            if (!main.isIdle() || now != seen || startActivities() || working()
                    || awaited != null && NativeCalls.last("XDGCommonUE", awaited) == null) quiet = System.currentTimeMillis();
            seen = now;
            main.idleFor(Duration.ofMillis(50));
        }
    }

    /**
     * Does Android's part for activities: starts each one that was asked for (its component, or the
     * manifest's intent filter) over the top one, which asked for it; when one has finished, hands its
     * result to the one that asked and destroys it. True when it did anything.
     */
    private boolean startActivities() {
        boolean acted = false;
        IntentForResult next;
        while ((next = shadowOf(activity).getNextStartedActivityForResult()) != null) {
            shadowOf(activity).getNextStartedActivity();
            ResolveInfo info = activity.getPackageManager().resolveActivity(next.intent, 0);
            String name = next.intent.getComponent() != null ? next.intent.getComponent().getClassName()
                    : info != null ? info.activityInfo.name : null;
            // An alias (the game's wxapi entries) runs its target activity.
            if (info != null && info.activityInfo.targetActivity != null) name = info.activityInfo.targetActivity;
            Activity asker = started.isEmpty() ? activity : (Activity) started.get(started.size() - 1).get();
            if (name == null) {
                // Another app's screen (share, sign-in): it answers as sent, with the request it was given.
                System.out.println("start " + (next.intent.getPackage() != null ? next.intent.getPackage() : next.intent.getAction()));
                if (next.requestCode >= 0) shadowOf(asker).receiveResult(next.intent, Activity.RESULT_OK, next.intent);
                acted = true;
                continue;
            }
            System.out.println("start " + name.substring(name.lastIndexOf('.') + 1));
            try {
                Intent intent = new Intent(next.intent).setClassName(activity, name);
                started.add(Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class), intent).setup());
                requests.add(next);
                askers.add(asker);
            } catch (Exception e) {
                System.out.println("! " + e);
            }
            acted = true;
        }
        for (int i = started.size() - 1; i >= 0; i--) {
            Activity done = (Activity) started.get(i).get();
            if (!done.isFinishing()) continue;
            if (requests.get(i).requestCode >= 0) {
                shadowOf(askers.get(i)).receiveResult(requests.get(i).intent, shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
            }
            started.remove(i).pause().stop().destroy();
            requests.remove(i);
            askers.remove(i);
            acted = true;
        }
        return acted;
    }
}
