package cn.jpush.android.api;

import android.content.Context;

import apkmanager.stringen.v1.StringResolver;

import cn.jiguang.api.JCoreManager;
import cn.jiguang.core.ActionRegistry;
import cn.jpush.android.helper.Logger;
import cn.jpush.android.l.ActionHandler;
import cn.jpush.android.local.JPushConstants;
import cn.jpush.android.notification.ActionRouter;

// The push library's public entry.
public class JPushInterface {
    public static final int DEFAULT_NOTIFICATION_NUM = 5;
    public static String PUSH_MESSAGE_PERMISSION_POSTFIX = StringResolver.resolve("").intern();

    public static class ErrorCode {
        public static final int TIMEOUT = -994;
        public static final int UNKNOWN_ERROR = -995;
        public static final int NULL_TAGANDALIAS = -996;
        public static final int TOO_LONG_TAGALIAS = -997;
        public static final int PUSH_STOPED = -998;
        public static final int INVOKE_TOO_SOON = -999;
        public static final int INCORRECT_TIME = -1000;
        public static final int TOO_MANY_TAGS = -1001;
        public static final int INVALID_TAGS = -1002;
        public static final int TOO_LONG_TAGS = -1003;
        public static final int TOO_LONG_ALIAS = -1004;
        public static final int INVALID_ALIAS = -1005;
        public static final int ERROR_CODE_INVALID_MOBILENUMBER = -1006;
        public static final int ERROR_CODE_TOO_BUSY = -1007;
        public static final int ERROR_CODE_BLACKLIST = -1008;
        public static final int ERROR_CODE_INVALIDUSER = -1009;
        public static final int ERROR_CODE_INTERNEL_SERVER_ERROR = -1010;
        public static final int ERROR_CODE_GET_FAILED = -1011;
        public static final int ERROR_CODE_INVALIDREQ = -1012;
        public static final int ERROR_CODE_TOO_MANY_TAGS = -1013;
        public static final int ERROR_CODE_ALIAS_LIMIT = -1014;
        public static final int ERROR_CODE_SERVER_UNAVAILABLE = -1015;
        public static final int ERROR_CODE_APPKEY_NOT_AUTH_TO_SET_PROPERTY = -1016;
        public static final int ERROR_CODE_PROPERTY_ERROR = -1017;
        public static final int ERROR_CODE_TAG_OPERATORING = -1018;
        public static final int ERROR_CODE_ALIAS_OPERATORING = -1019;
        public static final int ERROR_CODE_PROPERTIES_OPERATORING = -1020;
    }

    // Starts the push library: its action joins the core's registry under the push module's name, then the core starts.
    public static void init(Context context) {
        if (context == null) {
            return;
        }
        JPushConstants.getAppContext(context);
        Logger.d("JPushInterface", "init");
        ActionRegistry.getInstance().registerAction(StringResolver.resolve("").intern(), ActionHandler.class.getName());
        JCoreManager.init(context);
    }

    public static void clearNotificationById(Context context, int notificationId) {
        ActionRouter.cancelById(context, notificationId);
    }
}
