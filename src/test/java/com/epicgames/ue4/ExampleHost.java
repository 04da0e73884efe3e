package com.epicgames.ue4;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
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
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.robolectric.Shadows.shadowOf;

/**
 * The example host: does the engine's part. Starts the GameActivity stand-in and the backend
 * stand-in, then calls the wrappers from the script in system property {@code calls} (a file, or
 * the calls inline separated by ';'), one {@code Wrapper.method(arg, ...)} a line, args as JSON
 * and the bare words {@code activity} / {@code view}. Native callbacks print themselves; each
 * started activity prints as {@code started <intent>}, and one of this app is started as Android would.
 * mvn -q test -Dtest=ExampleHost -Dsurefire.failIfNoSpecifiedTests=false -Dcalls=FILE_OR_CALLS
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleHost {
    private static final Pattern CALL = Pattern.compile("([\\w.$]+)\\.(\\w+)\\s*\\((.*)\\)\\s*");
    private final Gson gson = new GsonBuilder().setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE).create();
    private Activity activity;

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
            settle();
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
        if (type == String.class) return v == null || v instanceof String ? v : gson.toJson(v);
        if (v == null || type.isInstance(v)) return v;
        throw new IllegalArgumentException(v + " is no " + type.getName());
    }

    /** Runs the main looper, on the clock, until no task and no native call came for about 3 s (20 s at most). */
    private void settle() throws InterruptedException {
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        long start = System.currentTimeMillis(), quiet = start;
        int seen = NativeCalls.calls().size();
        while (System.currentTimeMillis() - quiet < 3000 && System.currentTimeMillis() - start < 20000) {
            Thread.sleep(50);
            int now = NativeCalls.calls().size();
            if (!main.isIdle() || now != seen) quiet = System.currentTimeMillis();
            seen = now;
            main.idleFor(Duration.ofMillis(50));
            if (startActivities()) quiet = System.currentTimeMillis();
        }
    }

    /** Prints each activity started since the last look and starts those of this app (Robolectric only records them). */
    private boolean startActivities() {
        boolean any = false;
        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            any = true;
            System.out.println("started " + intent.toUri(0));
            ResolveInfo info = activity.getPackageManager().resolveActivity(intent, 0);
            if (intent.getComponent() == null || info == null) continue;
            ActivityInfo ai = info.activityInfo;
            try {
                Class<? extends Activity> cls = Class.forName(ai.targetActivity != null ? ai.targetActivity : ai.name).asSubclass(Activity.class);
                Robolectric.buildActivity(cls, intent).setup();
            } catch (Exception e) {
                System.out.println("! " + e);
            }
        }
        return any;
    }
}
