package cn.jiguang.notify;

import android.annotation.TargetApi;
import android.app.AppOpsManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.text.TextUtils;

import apkmanager.stringen.v1.StringResolver;

import cn.jiguang.action2.CoreBridge;
import cn.jiguang.action2.PrefsCache;
import cn.jiguang.log3.Logger2;
import cn.jiguang.rule.RuleManager;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.json.JSONObject;

/**
 * 上报通知状态
 */
public class NotifyStatusReporter {
    public static void reportNotificationStatus(Context context, int  scode) {



        if (!RuleManager.getInstance().isActionAllowed(1800)) {
            return;
        }

        String localStatus = PrefsCache.getStringC(context);
        NotifyStatusReporter notifyStatusReporter = new NotifyStatusReporter();
        boolean status = notifyStatusReporter.isNotificationEnabled(context);

        final String TAG = StringResolver._se_v1("").intern();
        if (!status) {
            Logger2.debugWithKey(TAG, StringResolver._se_v1("").intern());
        }

        boolean needReport = false;
        if (TextUtils.isEmpty(localStatus)) {
            needReport = true;
        } else {
            boolean legalStatusRecord = true;
            boolean localStatusValue = false;

            if(TextUtils.equals(StringResolver._se_v1("").intern(), localStatus)){
                localStatusValue = true;
            }else if(TextUtils.equals(StringResolver._se_v1("").intern(), localStatus)){
                localStatusValue = false;
            }else{
                legalStatusRecord = false;
            }

            if(legalStatusRecord){
                if(localStatusValue == status){
                    needReport= false;
                }else{
                    needReport = true;
                }
            }else{
                //非法记录上报状态
                needReport = true;
                Logger2.debug(TAG,StringResolver._se_v1("").intern());
            }

        }

        Logger2.debug(TAG,
                StringResolver._se_v1("").intern() + localStatus +
                StringResolver._se_v1("").intern() + status +
                StringResolver._se_v1("").intern() + needReport
        + StringResolver._se_v1("").intern() +scode);

        if (!needReport) {
            Logger2.debug(TAG, StringResolver._se_v1("").intern());
            return;
        }

        try {
            JSONObject contentObject = new JSONObject();
            contentObject.put(StringResolver._se_v1("").intern(), status);
            if(RuleManager.getInstance().isActionAllowed(1801)) {
                contentObject.put(StringResolver._se_v1("").intern(),
                        CoreBridge.getDataPath(context,""));
            }
            if(RuleManager.getInstance().isActionAllowed(1802)) {
                contentObject.put(StringResolver._se_v1("").intern(),
                        CoreBridge.getSessionId(context));
            }
            contentObject.put(StringResolver._se_v1("").intern(),scode);
            CoreBridge.mergeJson(context, contentObject, StringResolver._se_v1("").intern());
            CoreBridge.reportObject(context, contentObject);
            PrefsCache.setStringValue(context, status ? StringResolver._se_v1("").intern() : StringResolver._se_v1("").intern());
        } catch (Throwable e) {
            Logger2.warn(TAG, StringResolver._se_v1("").intern() + e.getMessage());
        }
    }

    private boolean isNotificationEnabled(Context context) {
        boolean notificationEnable = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            notificationEnable = areNotificationsEnabled2(context);
        } else {
            notificationEnable = checkAppOpsEnabled(context);
        }
        return notificationEnable;
    }


    @TargetApi(Build.VERSION_CODES.N)
    private boolean areNotificationsEnabled2(Context context) {
        boolean areNotificationsEnabled2 = true;
        try {
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(StringResolver._se_v1("").intern());
            areNotificationsEnabled2 = notificationManager.areNotificationsEnabled();
        } catch (Throwable e) {
            String str = StringResolver._se_v1("").intern() + e.getMessage();
            Logger2.warn(StringResolver._se_v1("").intern(), str);
        }
        return areNotificationsEnabled2;
    }

    private boolean checkAppOpsEnabled(Context context) {
        boolean checkAppOpsEnable = true;
        try {
            String CHECK_OP_NO_THROW = StringResolver._se_v1("").intern();
            String OP_POST_NOTIFICATION = StringResolver._se_v1("").intern();

            AppOpsManager mAppOps = (AppOpsManager) context.getSystemService(StringResolver._se_v1("").intern());

            ApplicationInfo appInfo = context.getApplicationInfo();
            String pkg = context.getApplicationContext().getPackageName();
            int uid = appInfo.uid;

            Class<?> appOpsClass = Class.forName(AppOpsManager.class.getName());
            Method checkOpNoThrowMethod = appOpsClass.getMethod(CHECK_OP_NO_THROW, Integer.TYPE, Integer.TYPE, String.class);
            Field opPostNotificationValue = appOpsClass.getDeclaredField(OP_POST_NOTIFICATION);

            int value = (int) opPostNotificationValue.get(Integer.class);

            checkAppOpsEnable = ((int) checkOpNoThrowMethod.invoke(mAppOps, value, uid, pkg) == AppOpsManager.MODE_ALLOWED);

        } catch (ClassNotFoundException | NoSuchMethodException | NoSuchFieldException
                | InvocationTargetException | IllegalAccessException | RuntimeException e) {
        } catch (Throwable e) {
            String str = StringResolver._se_v1("").intern() + e.getMessage();
            Logger2.warn(StringResolver._se_v1("").intern(), str);
        }
        return checkAppOpsEnable;
    }
}
