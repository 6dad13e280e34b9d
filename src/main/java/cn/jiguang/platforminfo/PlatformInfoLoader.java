/*
 * Reflectively loads a class whose name comes from CoreBridge.decryptString, creates an instance
 * and calls three of its methods, each taking a Context, caching any String results in the static
 * fields. buildInfoJson runs this only on the first call, then puts the three cached values into a
 * JSON object and returns its text. loadClassSafely performs the lookup, trying the context's
 * class loader before Class.forName.
 */
package cn.jiguang.platforminfo;

import android.content.Context;
import android.os.Build;

import apkmanager.stringen.v1.StringResolver;

import cn.jiguang.action2.CoreBridge;

import cn.jiguang.log3.Logger2;

import java.lang.reflect.Method;

import org.json.JSONObject;

public class PlatformInfoLoader {

    private static String processName;
    private static String channelId;
    private static String instanceId;

    /**
     * Throws for a null or blank name. On API 29+ with a context, a failure of the context loader
     * is only logged so that Class.forName still gets a try; that second failure is rethrown with
     * the original exception as its cause.
     */
    private static Class<?> loadClassSafely(Context context, String className) throws ClassNotFoundException {
        if (className == null || className.trim().length() == 0) {
            throw new ClassNotFoundException(StringResolver.resolve("").intern());
        }
        boolean hasContext = context != null;
        String TAG = StringResolver.resolve("").intern();
        // From API 29 the context's class loader is tried first
        if (hasContext) {
            if (Build.VERSION.SDK_INT >= 29) {
                try {
                    return context.getClassLoader().loadClass(className);
                } catch (ClassNotFoundException e) {
                    Logger2.warn(TAG, StringResolver.resolve("").intern() + e.getMessage());
                }
            }
        }

        try {
            return Class.forName(className);
        } catch (ClassNotFoundException forNameError) {
            Logger2.warn(TAG, String.format(StringResolver.resolve("").intern(), hasContext, forNameError.getLocalizedMessage()));
            throw new ClassNotFoundException(StringResolver.resolve("").intern(), forNameError);
        }
    }

    /**
     * Returns the JSON text with three keys, or "" when any step throws.
     */
    public static String buildInfoJson(Context ctx) {

        try {

            // The values are read by reflection only once and then cached
            if (instanceId == null) {
                // The fields become "" before any reflection, so instanceId is non-null from here
                // on. If a later step throws, no later call retries; each one builds JSON from the
                // fields already filled, with "" for the rest.
                channelId = "";
                processName = "";
                instanceId = "";
                String kernelCls = CoreBridge.decryptString(StringResolver.resolve("").intern());
                Class<?> engineClz = loadClassSafely(ctx, kernelCls);
                // newInstance needs an accessible no-argument constructor, otherwise it throws
                // into the catch below.
                Object inst = engineClz.newInstance();
                Method getInstanceId = engineClz.getMethod(CoreBridge.decryptString(StringResolver.resolve("").intern()),
                        Context.class);
                Method getChannelId = engineClz.getMethod(CoreBridge.decryptString(StringResolver.resolve("").intern()),
                        Context.class);
                Method getProcessName = engineClz.getMethod(CoreBridge.decryptString(StringResolver.resolve("").intern()),
                        Context.class);
                // A result that is null or not a String leaves its field as "".
                Object pNameObj = getProcessName.invoke(inst, ctx);
                if (pNameObj instanceof String) {
                    processName = (String) pNameObj;
                }
                Object channelIdObj = getChannelId.invoke(inst, ctx);
                if (channelIdObj instanceof String) {
                    channelId = (String) channelIdObj;
                }

                Object instanceIdObj = getInstanceId.invoke(inst, ctx);
                if (instanceIdObj instanceof String) {
                    instanceId = (String) instanceIdObj;
                }
            }

            JSONObject object = new JSONObject();
            object.put(StringResolver.resolve("").intern(), instanceId);
            object.put(StringResolver.resolve("").intern(), channelId);
            object.put(StringResolver.resolve("").intern(), processName);
            return object.toString();
        } catch (Throwable e) {
            String msg = StringResolver.resolve("").intern() + e.getMessage();
            Logger2.warnPlain(StringResolver.resolve("").intern(), msg);
        }

        return "";

    }
}
