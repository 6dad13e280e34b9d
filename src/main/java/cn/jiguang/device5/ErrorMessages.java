/*
 * Maps integer result codes to message strings in a static SparseArray filled once at class
 * initialization; getErrorMessage returns the stored text, or logs and returns null for codes with
 * no entry.
 */
package cn.jiguang.device5;

import android.util.SparseArray;

import apkmanager.stringen.v1.StringResolver;
import cn.jiguang.startup.CoreBootstrap;
import cn.jiguang.log2.Logger2;

public class ErrorMessages {
    /**
     * Keys include negative codes; SparseArray keeps int keys sorted and uses binary search, so
     * lookups avoid boxing.
     */
    private static final SparseArray<String> messages = new SparseArray<String>();

    static {
        messages.put(0, StringResolver._se_v1("").intern());
        messages.put(-1001, StringResolver._se_v1(
                "")
                .intern());
        messages.put(-1000, StringResolver._se_v1("").intern());
        messages.put(-998, StringResolver._se_v1("").intern());
        messages.put(-997, StringResolver._se_v1("").intern());
        messages.put(-996, StringResolver._se_v1("").intern());
        messages.put(-994, StringResolver._se_v1("").intern());
        messages.put(-993, StringResolver._se_v1("").intern());
        messages.put(11, StringResolver._se_v1("").intern());
        messages.put(1005, StringResolver._se_v1("").intern());
        messages.put(1006, StringResolver._se_v1("").intern());
        messages.put(1007, StringResolver._se_v1("").intern());
        messages.put(1008, StringResolver._se_v1("").intern());
        messages.put(1009, StringResolver._se_v1("").intern());
        messages.put(10000, StringResolver._se_v1("").intern());
        messages.put(102, StringResolver._se_v1("").intern());
        messages.put(108, StringResolver._se_v1("").intern());
        messages.put(1012, StringResolver._se_v1("").intern());
        messages.put(1000, StringResolver._se_v1("").intern());
        // channelName is read and concatenated once, during class initialization, so later changes
        // to it never reach this message.
        messages.put(1001, StringResolver._se_v1("").intern() +
                CoreBootstrap.channelName);
        messages.put(1002, StringResolver._se_v1("").intern());
        messages.put(10001, StringResolver._se_v1("").intern());
        messages.put(10002, StringResolver._se_v1("").intern());
        messages.put(10003, StringResolver._se_v1("").intern());
    }

    public static String getErrorMessage(int code) {
        if (messages.get(code) == null) {
            // Unknown codes are logged and yield null
            String message = StringResolver._se_v1("").intern() + code;
            Logger2.debug(StringResolver._se_v1("").intern(), message);
            return null;
        } else {
            // The map is written only in the static block, so this second lookup returns the same
            // non-null value checked above.
            return messages.get(code);
        }
    }
}
