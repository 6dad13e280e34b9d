/*
 * Holds per-app state values in memory, plus a global level that can override them. recordState
 * stores a value under the app key. When the app key equals a special value and uploading is
 * allowed, it also fetches a second key, and that key gets the value persisted in preferences.
 * normalize maps a requested value through the current level.
 */
package cn.jiguang.by;

import android.content.Context;
import android.text.TextUtils;

import apkmanager.stringen.v1.StringResolver;

import cn.jiguang.core2.ReportHelper;
import cn.jiguang.appinfo3.ConfigReader;
import cn.jiguang.appinfo3.PackageHelper;
import cn.jiguang.prefs.ActionDispatcher;
import cn.jiguang.prefs.PrefEntry;

import java.util.HashMap;
import java.util.Map;

public class StateCache {


    private static StateCache instance = null;
    private final Map<String, Integer> values;

    /**
     * Shared across the singleton; setLevel accepts only 0 to 3.
     */
    private static int level;


    private StateCache() {
        values = new HashMap<>();
    }

    public static StateCache getInstance() {
        if (instance == null) {
            synchronized (StateCache.class) {
                if (instance == null) {
                    instance = new StateCache();
                }
            }
        }
        return instance;
    }

    /**
     * Out-of-range values are ignored, leaving the previous level in place.
     */
    public static void setLevel(int level) {
        if (level > 3 || level < 0) {
            return;
        }
        StateCache.level = level;
    }

    public void recordState(Context context, int stateValue) {

        String appKey = ConfigReader.getStringSetting(context);
        boolean isUnknown = StringResolver._se_v1("").intern().equals(appKey);
        String ukey = "";
        if (isUnknown) {
            if (ReportHelper.shouldUpload(context)) {
                ukey = PackageHelper.queryConfigStringSync(context);
            }
        }

        boolean hasUkey = !TextUtils.isEmpty(ukey);

        // For the special app key, nothing is kept in memory unless a second key was obtained; the
        // map key is the two strings joined.
        if (!isUnknown || hasUkey) {

            values.put(appKey + ukey, stateValue);
        }

        if (hasUkey) {

            ActionDispatcher.set(context,
                    PrefEntry.h(ukey).setValue(stateValue));
        }
    }


    /**
     * Example: level 0 with value 5 gives 0, level 3 with value 2 gives 2, and level 1 with any
     * value gives 1.
     */
    public int normalize(int stateValue) {
        // levels 1 and 2 override the requested value
        if (level == 1 || level == 2) {
            return level;
        } else {
            switch (stateValue) {
                case 1:
                    return 1;
                case 2:
                    return 2;
            }
            return level;
        }
    }

}
