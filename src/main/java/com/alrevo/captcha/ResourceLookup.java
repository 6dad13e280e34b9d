/*
 * Turns resource names into ids with Resources.getIdentifier, searching the calling app's package.
 * getResourceId and findId differ only in the resource type string they pass. A name that is not
 * found gives id 0, which is logged and returned for the caller to handle.
 */
package com.alrevo.captcha;

import android.content.Context;
import android.content.res.Resources;

import apkmanager.stringen.v1.StringResolver;

import com.alrevo.captcha.Checks;

public final class ResourceLookup {

    public static final ResourceLookup INSTANCE = new ResourceLookup();

    private ResourceLookup() {
    }

    public static int getResourceId(Context context, String key) {
        Checks.requireNonNull(context, StringResolver._se_v1("").intern());
        Checks.requireNonNull(key, StringResolver._se_v1("").intern());
        return lookupId(context, key, StringResolver._se_v1("").intern());
    }

    private static int lookupId(Context context, String key, String defType) {
        Context appContext = context.getApplicationContext();
        Checks.requireResult(appContext, StringResolver._se_v1("").intern());
        Resources resources = appContext.getResources();
        // getIdentifier returns 0 rather than throwing when no resource matches the name, type and
        // package.
        int id = resources.getIdentifier(key, defType, context.getPackageName());
        return checkResourceFound(key, defType, id);
    }

    // logs a missing resource and passes the id through
    private static int checkResourceFound(String key, String defType, int id) {
        // Zero is never a valid resource id, so it marks a lookup that found nothing.
        if (id == 0) {
            Logger2.debug(StringResolver._se_v1("").intern() + key + StringResolver._se_v1("").intern() + defType
                    + StringResolver._se_v1("").intern());
        }
        return id;
    }

    public static int findId(Context context, String key) {
        Checks.requireNonNull(context, StringResolver._se_v1("").intern());
        Checks.requireNonNull(key, StringResolver._se_v1("").intern());
        return lookupId(context, key, StringResolver._se_v1("").intern());
    }
}
