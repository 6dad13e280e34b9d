// The start, with the engine stand-in: it launches the app's launcher activity under Robolectric as Android does (the
// manifest's MAIN/LAUNCHER entry, through create, start and resume; each manifest service is made and handed to
// whoever binds it by its name, as Android would), then reads script-bridge calls from standard input, one a line
// ("class method arg..."), calls each public static method as the engine's bridge would, runs the main looper (the
// "GL thread"), and prints each value returned (or the exception the call threw); the bridge stand-in prints each
// string handed to evalString. The device is set up as a phone: it has external storage and the system's permission
// screen, an activity that no app holds fails to start, and the main looper keeps time with the real clock while the
// start runs. It holds none of the program's own logic.
package org.cocos2dx.lib;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.Looper;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.util.Arrays;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GameStart {
    public static void main(String[] args) {
        Result result = new JUnitCore().run(GameStart.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /** The system's permission screen, which takes each permission request. */
    private static Intent request;

    @Test
    public void start() throws Exception {
        Application context = RuntimeEnvironment.getApplication();
        Activity started = launch();

        // standard input is read on its own thread, so that the main looper keeps time while the start waits for a line
        String end = new String();
        BlockingQueue<String> lines = new LinkedBlockingQueue<>();
        Thread reader = new Thread(() -> {
            BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
            try {
                for (String line; (line = in.readLine()) != null; ) {
                    lines.add(line);
                }
            } catch (Exception e) {
                System.out.println("error: " + e);
            }
            lines.add(end);
        });
        reader.setDaemon(true);
        reader.start();
        for (String line; (line = lines.poll(100, TimeUnit.MILLISECONDS)) != end; ) {
            idle();
            String[] words = line == null ? new String[0] : line.trim().split("\\s+");
            if (words.length < 2) {
                continue;
            }
            try {
                Object value = call(words[0], words[1], Arrays.copyOfRange(words, 2, words.length));
                runLooper();
                if (value != null) {
                    System.out.println(value);
                }
                // no one taps the permission screen: it closes, and Android answers each request as dismissed
                for (Intent next; (next = shadowOf(context).getNextStartedActivity()) != null; ) {
                    if (next.filterEquals(request)) {
                        shadowOf(started).receiveResult(next, Activity.RESULT_CANCELED, null);
                        runLooper();
                    }
                }
            } catch (InvocationTargetException e) {
                System.out.println("error: " + e.getCause());
            } catch (Exception e) {
                System.out.println("error: " + e);
            }
        }
    }

    /** Sets the device up as a phone and launches the app's launcher activity as Android does. */
    static Activity launch() throws Exception {
        Application context = RuntimeEnvironment.getApplication();
        ShadowEnvironment.addExternalDir("sdcard");
        shadowOf(context).checkActivities(true);
        ServiceInfo[] services = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SERVICES).services;
        for (ServiceInfo service : services == null ? new ServiceInfo[0] : services) {
            ComponentName name = new ComponentName(context, service.name);
            Service created = Robolectric.buildService(Class.forName(service.name).asSubclass(Service.class)).create().get();
            Intent bind = new Intent().setComponent(name);
            shadowOf(context).setComponentNameAndServiceForBindServiceForIntent(bind, name, created.onBind(bind));
        }
        ResolveInfo permissions = new ResolveInfo();
        permissions.activityInfo = new ActivityInfo();
        request = context.getPackageManager().buildRequestPermissionsIntent(new String[] {Manifest.permission.CAMERA});
        permissions.activityInfo.packageName = request.getPackage();
        permissions.activityInfo.name = request.getAction();
        shadowOf(context.getPackageManager()).addResolveInfoForIntent(request, permissions);
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(context.getPackageName());
        ResolveInfo launcher = context.getPackageManager().resolveActivity(launch, 0);
        launch.setClassName(context, launcher.activityInfo.name);
        Class<? extends Activity> activity = Class.forName(launcher.activityInfo.name).asSubclass(Activity.class);
        Activity started = Robolectric.buildActivity(activity, launch).setup().get();
        runLooper();
        return started;
    }

    private static Object call(String className, String methodName, String[] args) throws Exception {
        for (Method method : Class.forName(className).getMethods()) {
            if (method.getName().equals(methodName) && Modifier.isStatic(method.getModifiers())
                    && method.getParameterCount() == args.length) {
                Class<?>[] types = method.getParameterTypes();
                Object[] values = new Object[args.length];
                for (int i = 0; i < args.length; i++) {
                    values[i] = convert(types[i], args[i]);
                }
                return method.invoke(null, values);
            }
        }
        throw new NoSuchMethodException(className + "." + methodName + " with " + args.length + " arguments");
    }

    private static Object convert(Class<?> type, String arg) {
        if (type == int.class) {
            return Integer.parseInt(arg);
        } else if (type == long.class) {
            return Long.parseLong(arg);
        } else if (type == float.class) {
            return Float.parseFloat(arg);
        } else if (type == double.class) {
            return Double.parseDouble(arg);
        } else if (type == boolean.class) {
            return Boolean.parseBoolean(arg);
        }
        return arg;
    }

    private static long clock = System.currentTimeMillis();

    private static void runLooper() throws InterruptedException {
        // background threads hand their results to the main looper: give them a moment, then run what is due, with the
        // looper's clock moved on by the real time that has passed
        for (int i = 0; i < 5; i++) {
            idle();
            Thread.sleep(20);
        }
        idle();
    }

    private static void idle() {
        long now = System.currentTimeMillis();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(now - clock));
        clock = now;
    }
}
