/*
 * Uploads the cached log file in the background. uploadPendingLogs schedules a task that encrypts
 * the log with the app key into a copy named by package and uid. The task then asks the server for
 * an upload token through requestUploadToken and sends the copy with FileUploader. On success it
 * deletes the original log and calls sendLaunchIntent. sendLaunchIntent, gated by a stored
 * boolean, starts another package's launch activity carrying uid, app key, a name, an error text
 * and a success flag. requestUploadToken also reports server-side rejections through that intent.
 */
package cn.jiguang.log2;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Base64;

import apkmanager.stringen.v1.StringResolver;

import cn.jiguang.action2.DebugFlags;
import cn.jiguang.appinfo.AppInfoHelper;
import cn.jiguang.appinfo3.PackageHelper;
import cn.jiguang.appinfo3.StringUtils;
import cn.jiguang.codec.StringDecoder;
import cn.jiguang.core2.ReportHelper;
import cn.jiguang.executor.ExecutorManager;
import cn.jiguang.executor.TaskCallback;
import cn.jiguang.prefs.ActionDispatcher;
import cn.jiguang.prefs.PrefEntry;
import cn.jiguang.net.HttpRequest;
import cn.jiguang.net.HttpResponse;
import cn.jiguang.net.HttpUtils;
import cn.jiguang.upload.FileCrypto;
import cn.jiguang.upload.FileUploader;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class LogUploader {

    /**
     * Decoded once when the class loads; used unless debug mode is on and overrideEndpoint is
     * non-empty.
     */
    private static final String defaultEndpoint = StringDecoder.decode(new byte[]{});
    /**
     * Public and mutable; requestUploadToken consults it only while DebugFlags.State.enabled is
     * true.
     */
    public static String overrideEndpoint = "";

    public static void uploadPendingLogs(final Context context) {
        if (context == null) {
            return;
        }
        int delayMillis;
        // Clamped to at least 10: a stored 0 or 5 becomes 10, and 30 stays 30. The value is
        // multiplied by 1000 when the task is scheduled.
        Integer action_value = ActionDispatcher.get(context, PrefEntry.createIntZeroCommitB());
        delayMillis = action_value <= 10 ? 10 : action_value;
        TaskCallback task =
                new TaskCallback() {
                    @Override
                    public void runTask() {
                        String tag = StringResolver.resolve("").intern();
                        try {
                            // A zero uid stops the task before any file is touched;
                            // requestUploadToken checks it again.
                            long u = ReportHelper.getUid(context);

                            if (u == 0) {
                                return;
                            }
                            // The source log and the encrypted copy share one cache directory
                            // under the app's files dir. A missing directory, or an absent or
                            // zero-length log, means there is nothing to send.
                            String srcPath = context.getFilesDir() + File.separator + LogFile.cacheDir + File.separator;
                            File logFile = new File(srcPath + LogFile.fileName);
                            if (!logFile.getParentFile().exists()) {
                                Logger2.debug(tag, StringResolver.resolve("").intern());
                                return;
                            }

                            if (!logFile.exists() || logFile.length() == 0) {
                                Logger2.debug(tag, StringResolver.resolve("").intern());
                                return;
                            }

                            String packageName = PackageHelper.getPackageName2(context);
                            // The same name is used for the copy on disk, in the token request and
                            // as an upload field, so all three stay in step.
                            String filename = StringResolver.resolve("").intern() + packageName + StringResolver.resolve("").intern() + u + StringResolver.resolve("").intern();
                            File dstFile = new File(srcPath + filename);
                            // Either branch leaves a fresh empty file, so encryption never appends
                            // to an old copy.
                            if (!dstFile.exists()) {
                                dstFile.createNewFile();
                                Logger2.verbose(tag, StringResolver.resolve("").intern() + dstFile.getName());
                            } else {
                                dstFile.delete();
                                dstFile.createNewFile();
                                Logger2.verbose(tag, StringResolver.resolve("").intern() + dstFile.getName());
                            }
                            String encryptKey = AppInfoHelper.getAppKey(context);

                            // The app key doubles as the encryption key; a zero-length output
                            // counts as failure, and the copy is removed.
                            FileCrypto.encrypt(encryptKey, logFile, dstFile);
                            if (dstFile.length() == 0) {
                                Logger2.debug(tag, StringResolver.resolve("").intern());
                                dstFile.delete();
                                return;
                            }

                            // requestUploadToken can return null or an empty value;
                            // TextUtils.isEmpty catches both, and the upload is skipped.
                            String uploadToken = LogUploader.requestUploadToken(context, filename);
                            if (TextUtils.isEmpty(uploadToken)) {
                                Logger2.debug(tag, StringResolver.resolve("").intern());
                                dstFile.delete();
                                return;
                            }

                            Map<String, String> extraFields = new HashMap();
                            extraFields.put(StringResolver.resolve("").intern(), filename);
                            extraFields.put(StringResolver.resolve("").intern(), uploadToken);
                            // The source log is deleted only on success, so a failed upload
                            // resends the same content on a later run; the encrypted copy is
                            // deleted either way.
                            boolean isOK = FileUploader.uploadFile(context, FileUploader.encodedPrefix, dstFile, extraFields);
                            if (isOK) {
                                logFile.delete();
                                // Inside this branch isSuccess is true and the error text is a
                                // literal.
                                LogUploader.sendLaunchIntent(context, isOK, packageName, "");
                            }

                            dstFile.delete();
                        } catch (Throwable e) {
                            Logger2.warn(tag, StringResolver.resolve("").intern() + e.getMessage());
                        }
                    }
                };
        // The clamped value times 1000 is the executor delay; for example, a stored 15 gives
        // 15000.
        ExecutorManager.execute(StringResolver.resolve("").intern(), task, delayMillis * 1000);
    }

    public static void sendLaunchIntent(Context context, boolean isSuccess, String appName, String errorMessage) {

        // Does nothing unless the stored boolean flag is true.
        Boolean action_value = ActionDispatcher.get(context, PrefEntry.createFalseFlagCommit());
        if (!action_value) {
            return;
        }

        // Returns quietly when the target package has no launch intent, for example when it is not
        // installed.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(StringResolver.resolve("").intern());
        if (intent == null) {
            return;
        }
        intent.putExtra(StringResolver.resolve("").intern(), ReportHelper.getUid(context));
        intent.putExtra(StringResolver.resolve("").intern(), AppInfoHelper.getAppKey(context));
        intent.putExtra(StringResolver.resolve("").intern(), appName);
        intent.putExtra("", errorMessage);
        intent.putExtra("", isSuccess);
        context.startActivity(intent);
    }

    /**
     * Returns the token on success. It returns the initial empty result when the app key is
     * missing, the body is empty, the code differs or an exception occurs. It returns null for a
     * zero uid, a missing push token, an empty signature or a non-200 status.
     */
    private static String requestUploadToken(Context context, String filename) {
        String dataKey = StringResolver.resolve("").intern();
        String headerValue = StringResolver.resolve("").intern();
        String tag = StringResolver.resolve("").intern();
        String result = "";
        try {
            String appKey = AppInfoHelper.getAppKey(context);
            if (TextUtils.isEmpty(appKey)) {
                Logger2.warn(tag, StringResolver.resolve("").intern());
                return result;
            }
            String endpoint = defaultEndpoint;
            if (DebugFlags.State.enabled && !TextUtils.isEmpty(overrideEndpoint)) {
                endpoint = overrideEndpoint;
            }
            long uid = ReportHelper.getUid(context);
            if (uid == 0) {
                Logger2.warn(tag, StringResolver.resolve("").intern());
                return null;
            }
            // The push token itself goes in neither the body nor the headers; only its digest
            // feeds the signature.
            String deviceId = ReportHelper.getPushToken(context);
            if (TextUtils.isEmpty(deviceId)) {
                Logger2.warn(tag, StringResolver.resolve("").intern());
                return null;
            }

            JSONObject body = new JSONObject();
            body.put(StringResolver.resolve("").intern(), appKey);
            body.put(StringResolver.resolve("").intern(), uid);
            body.put(StringResolver.resolve("").intern(), StringResolver.resolve("").intern());
            body.put(StringResolver.resolve("").intern(), filename);

            // signature = digest(uid + DIGEST(deviceId)), both upper-cased
            String deviceId_md5 = StringUtils.digestUtf8Hex(deviceId).toUpperCase();
            String signature = StringUtils.digestUtf8Hex(uid + deviceId_md5).toUpperCase();
            if (TextUtils.isEmpty(signature)) {
                return null;
            }
            // The uid, a resolved separator and the signature are joined, then Base64-encoded in
            // URL-safe form without line wraps for the authorization header.
            String authorization = uid + StringResolver.resolve("").intern() + signature;
            String authorizationBase64 = Base64.encodeToString(authorization.getBytes(), Base64.NO_WRAP | Base64.URL_SAFE);
            if (TextUtils.isEmpty(authorizationBase64)) {
                return null;
            }
            Logger2.debug(tag, StringResolver.resolve("").intern() + endpoint + StringResolver.resolve("").intern() + body.toString());

            // headerValue is set under two header names; the app key and the prefixed
            // authorization go in their own headers, with the JSON above as the body.
            HttpRequest req = new HttpRequest(endpoint);
            req.setRequestProperty(StringResolver.resolve("").intern(), headerValue);
            req.setRequestProperty(StringResolver.resolve("").intern(), headerValue);
            req.setRequestProperty(StringResolver.resolve("").intern(), StringResolver.resolve("").intern());
            req.setRequestProperty(StringResolver.resolve("").intern(), appKey);
            req.setRequestProperty(StringResolver.resolve("").intern(), StringResolver.resolve("").intern() + authorizationBase64);
            req.setRequestProperty(StringResolver.resolve("").intern(), StringResolver.resolve("").intern());
            req.setBody(body.toString());
            HttpResponse httpRsp = HttpUtils.httpPost(context, req);
            int status = httpRsp.getResponseCode();
            Logger2.debug(tag, StringResolver.resolve("").intern() + status);
            // Any status other than 200 returns null without reading the body.
            if (200 != status) {
                return null;
            }
            String response = httpRsp.getResponseBody();
            Logger2.debug(tag, StringResolver.resolve("").intern() + response);
            if (TextUtils.isEmpty(response)) {
                return result;
            }

            Logger2.debug(tag, StringResolver.resolve("").intern() + response);
            JSONObject json = new JSONObject(response);
            // A code of 2000 takes the token from the data object, and a missing data object
            // leaves result empty. Any other code fires sendLaunchIntent with isSuccess false and
            // the server's message.
            if (json.optInt(StringResolver.resolve("").intern()) == 2000) {
                if (json.optJSONObject(dataKey) != null) {
                    result = json.optJSONObject(dataKey).optString(StringResolver.resolve("").intern());
                }
            } else {
                Logger2.warn(tag, StringResolver.resolve("").intern());
                sendLaunchIntent(context, false, "", json.optString(StringResolver.resolve("").intern()));
            }
        } catch (Throwable e) {
            // JSON, network and digest errors are logged, and result is returned, still holding
            // its initial value.
            Logger2.warn(
                    tag,
                    StringResolver.resolve("").intern() + e.getMessage()
            );
        }
        return result;
    }
}
