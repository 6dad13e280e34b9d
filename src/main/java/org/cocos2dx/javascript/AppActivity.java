/*
 * Hosts the Cocos2d-x JavaScript game and bridges device features into its script runtime,
 * reporting back by building script strings and running them with
 * Cocos2dxJavascriptJavaBridge.evalString on the GL thread. Static entry points reach the running
 * activity through the static app field, which onCreate assigns only when the activity is the task
 * root. Photo picking runs as a chain: a permission request (codes 1001/1002), then the album or
 * camera activity, an optional crop activity, and finally onActivityResult, which reads the image,
 * Base64-encodes it and passes path and data to the script. A handler loop started in onCreate
 * reruns every TIME ms to register a battery receiver once and push the network state. Lifecycle
 * callbacks are forwarded to SDKWrapper.
 */
package org.cocos2dx.javascript;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.StrictMode;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import apkmanager.stringen.v1.StringResolver;

import com.alrevo.captcha.BOCaptchaClient;
import com.alrevo.captcha.BOCaptchaConfig;
import com.jallemex.BoolCallback;
import com.jallemex.LQAPI;
import com.jallemex.NetworkUtil;
import com.jallemex.Tag;
import com.tencent.bugly.crashreport.CrashReport;

import io.openinstall.cocos2dx.a_2;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.lang.ref.SoftReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.cocos2dx.lib.Cocos2dxHelper;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.java.share.SystemShareActivity;

/**
 * The static helpers below dereference app, so they throw NullPointerException if called before a
 * task-root onCreate has run. The instance is also handed to the captcha client, the crop and
 * camera intents, and the permission APIs as their Activity.
 */
public class AppActivity extends a_2 implements Tag {
    /**
     * Request codes for startActivityForResult that onActivityResult switches on. callCamera
     * passes the literal 4, which equals REQUEST_CODE_CAMERA, and
     * checkPermissionREAD_EXTERNAL_STORAGE uses REQUEST_CODE_SHARE for the all-files access page.
     */
    private static final int REQUEST_CODE_ALBUM = 0x0002;
    private static final int REQUEST_CODE_CAMERA = 0x0004;
    private static final int REQUEST_CODE_CROP = 0x0001;
    private static final int REQUEST_CODE_SHARE = 0x0005;
    public static Activity instance;
    /**
     * Crop settings read by startPhotoZoom. outputY of 1350 or more also makes the album result
     * skip cropping. After a camera or crop result all three return to 200, 200, true, so a caller
     * must set them again before each pick.
     */
    public static int outputX = 200;
    public static int outputY = 200;
    public static boolean outcrop = true;
    /**
     * Request code sent with the storage permission request that
     * checkPermissionREAD_EXTERNAL_STORAGE makes before API 30.
     */
    public static final int MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE = 123;
    /**
     * The task-root instance, set in onCreate before the polling loop starts; every static method
     * and the loop itself use it rather than this.
     */
    private static AppActivity app = null;
    public static Tag netEvent;
    /**
     * Created lazily by monitorBatteryState; a non-null receiver means it is already registered,
     * which keeps the two-second loop from registering a second copy.
     */
    private IntentFilter batteryLevelFilter;
    private BroadcastReceiver batteryLevelRcvr;
    /**
     * Captcha client built in showVerifyView; showVerify reruns it and onDestroy destroys it.
     */
    public BOCaptchaClient client;
    private TelephonyManager manager;

    private BoolCallback permissionCallback = null;
    /**
     * The no-argument constructor binds to the Looper of the constructing thread, so runnable
     * executes on the main thread.
     */
    Handler handler = new Handler();
    /**
     * Output URI of the crop, chosen in startPhotoZoom and read back when the crop result arrives
     * for an album pick.
     */
    private static Uri uriClipUri;
    /**
     * Camera output URI from callCamera. It is reused as the crop input and, for camera picks, as
     * the crop output too.
     */
    private static Uri mCameraUri;
    /**
     * File path of a camera capture taken before API 29; the camera and crop results decode the
     * image from it.
     */
    private static String mCameraImagePath;
    //定义常量表示打开类型
    private static int photoType;
    /**
     * Delay in milliseconds between runs of the polling loop: 2000, so it runs every two seconds.
     */
    private static int TIME = 2000;

    /**
     * Each run ensures the battery receiver is registered, sends the current network state to the
     * script and reschedules itself. An exception thrown before postDelayed skips the reschedule,
     * which ends the loop.
     */
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            try {
                monitorBatteryState();
                app.onNetChange(NetworkUtil.getNetworkState(AppActivity.this));
                handler.postDelayed(this, TIME);
            } catch (Exception e) {
                e.printStackTrace();
                System.out.println(StringResolver._se_v1("").intern());
            }
        }
    };

    /**
     * Callback held across the asynchronous permission flow of onRequestPermissions. It is
     * answered from onRequestPermissionsResult or onActivityResult under request code 1024.
     */
    private static BoolCallback requestPermissionsCb;

    /**
     * Maps 0 to sensor landscape and 1 to sensor portrait; any other value leaves the orientation
     * unchanged. It returns the requested orientation read back afterwards, so an input of 0
     * returns ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, which is 6.
     */
    public static int changgedemo(int numbbb) {
        if (numbbb==0){
            app.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        }else if (numbbb==1){
            app.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        }
        int revert = app.getRequestedOrientation();
        return revert;
    }

    /**
     * 显示验证码的方法
     */
    public static void showVerifyView(String urlStr,String backupHost,String staticHost) {
        // backupHost and staticHost each carry several hosts joined by the same separator.
        // Splitting them gives the arrays the captcha config takes as API servers and static
        // servers.
        String separator = StringResolver._se_v1("").intern();
        String[] finalBackupHost = backupHost.split(separator);

        String []arrayStaticHost=staticHost.split(separator);
        Log.i(StringResolver._se_v1("").intern(),urlStr);
        Log.i(StringResolver._se_v1("").intern(),backupHost);
        Log.i(StringResolver._se_v1("").intern(),staticHost);
        // The captcha client shows UI, so it is built and started on the UI thread, while its
        // callbacks hand their script calls on to the GL thread.
        app.runOnUiThread(new Runnable() {

            /**
             * 验证完成回调
             *
             * @param passed 是否验证通过(true,false).true,表示验证通过
             * @param result 相关验证结果信息.
             **/
            private void onVerifySuccess(boolean passed, String result) {
                // Only a passed verification reaches the script. A callback with passed false is
                // dropped here without any script call.
                if (passed) {
                    Log.i(StringResolver._se_v1("").intern(), result);
                    // The result text is inserted into a format template to form one script
                    // statement. That statement is evaluated through runOnGLThread because the
                    // script engine runs on the GL thread.
                    String resultStr = String.format(StringResolver._se_v1("").intern(), result);
                    Log.i(StringResolver._se_v1("").intern(), resultStr);
                    Cocos2dxHelper.runOnGLThread(new Runnable() {
                        @Override
                        public void run() {
                            Cocos2dxJavascriptJavaBridge.evalString(resultStr);
                        }
                    });
                }
            }

            /**
             * 验证失败回调,把失败信息传给脚本并取消验证
             */
            private void onVerifyFailure(String urlStr, String backupHost, String staticHost, String error) {
                Log.i(StringResolver._se_v1("").intern(), error);
                // Concatenates the original URL, both host lists and the error between fixed
                // fragments, so the script gets everything it needs to retry. The whole string is
                // then wrapped in a format template.
                String s = StringResolver._se_v1("").intern() + urlStr + StringResolver._se_v1("").intern() + backupHost
                        + StringResolver._se_v1("").intern() + staticHost + StringResolver._se_v1("").intern() + error
                        + StringResolver._se_v1("").intern();
                String message2 = String.format(StringResolver._se_v1("").intern(), s);
                Log.i(StringResolver._se_v1("").intern(), s);
                Cocos2dxHelper.runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        Cocos2dxJavascriptJavaBridge.evalString(message2);
                    }
                });
                // Cancels the client stored in app.client by the end of run(), so the failed
                // verification is torn down after the script has been told.
                app.client.cancel();
            }

            // No action is taken when the captcha web view appears.
            private static void onWebViewShown() {
            }

            @Override
            public void run() {
                // The params map carries a single boolean flag. The config turns debug off, lets a
                // touch outside cancel, and loads resources from urlStr.
                HashMap<String, Object> params = new HashMap<>();
                params.put(StringResolver._se_v1("").intern(), true);
                BOCaptchaConfig.Builder builder = new BOCaptchaConfig.Builder()
                        .setDebug(false)
                        .setLanguage(StringResolver._se_v1("").intern())
                        .setParams(params)
                        .setTimeOut(5000)
                        .setCanceledOnTouchOutside(true)
                        .setResourcePath(urlStr);
                 builder.setApiServers( finalBackupHost);
                 builder. setStaticServers( arrayStaticHost);
                BOCaptchaConfig configClient = builder.build();
                // getClient(app).init registers the success, failure and web-view listeners before
                // verifyWithCaptcha starts the check. The client returned is stored so that
                // showVerify and onDestroy can reach it later.
                app.client = BOCaptchaClient.getClient(app)
                        .init(StringResolver._se_v1("").intern(), configClient)
                        .addOnSuccessListener((passed, result) -> onVerifySuccess(passed, result))
                        .addOnFailureListener((error) -> onVerifyFailure(urlStr, backupHost, staticHost, error))
                        .addOnWebViewShowListener(() -> onWebViewShown())
                        .verifyWithCaptcha();

            }

        });
    }

    /**
     * Reads versionName from the PackageManager entry for this package. On any exception it logs
     * the error and returns a fixed fallback string instead.
     */
    public static String getVersionName() {
        String version = "";
        try {
            PackageManager manager = app.getPackageManager();
            PackageInfo info = manager.getPackageInfo(app.getPackageName(), 0);
            version = info.versionName;
        } catch (Exception e) {
            Log.e(StringResolver._se_v1("").intern(), StringResolver._se_v1("").intern(), e);
            version = StringResolver._se_v1("").intern();
        }
        return version;
    }

    /**
     * Portrait keeps the window out of fullscreen and gives it a transparent status bar that the
     * app draws behind, with light-status-bar icons and stable fullscreen layout. Landscape sets
     * the window to fullscreen and hides the status bar. Both orientations hide the navigation
     * bar.
     */
    public void resetFlag() {
        Window window = getWindow();
        int uiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                window.setStatusBarColor(Color.TRANSPARENT);
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            }
            uiOptions |= (View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        } else {
            window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                window.setStatusBarColor(Color.TRANSPARENT);
                window.clearFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

            }
            uiOptions |= (View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }
        // This value replaces the whole previous visibility setting, so any earlier flag not in
        // uiOptions is cleared.
        getWindow().getDecorView().setSystemUiVisibility(uiOptions);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        String TAG = StringResolver._se_v1("").intern() + requestCode;
        Log.d(StringResolver._se_v1("").intern(), TAG);
        // These two values are combined to build the intent opened when permissions are missing,
        // with this package name as its data URI.
        final String scheme = StringResolver._se_v1("").intern();
        final String action = StringResolver._se_v1("").intern();
        switch (requestCode) {
            // Handles requests 1001 (from getImgPath) and 1002 (from getCamPhoto). It decides by
            // rerunning checkImgPermissions, not by reading grantResults. On success it resumes
            // the interrupted flow, the camera for 1002 and the album for 1001; otherwise it opens
            // the package page.
            case 1001:
            case 1002:
                if (checkImgPermissions()) {
                    if (requestCode == 1002) {
                        callCamera();
                    } else {
                        goPhotoAlbum();
                    }
                } else {
                    Uri origin = Uri.fromParts(scheme, getApplicationContext().getPackageName(), null);
                    Intent intent1 = new Intent(action);
                    intent1.setData(origin);
                    startActivity(intent1);
                }
                break;
            // Handles request 1024, which onRequestPermissions sends below API 30.
            case 1024:
                // 有权限被拒绝且不再提示时打开应用设置页
                boolean granted = true;
                // The first denied permission that also returns false from
                // shouldShowRequestPermissionRationale opens the package page and returns without
                // calling the callback. For example, results {GRANTED, DENIED} with rationale true
                // end the loop with granted false, and the callback receives false.
                for (int index = 0; index < grantResults.length; index++) {
                    if (grantResults[index] == PackageManager.PERMISSION_DENIED) {
                        granted = false;
                        if (!ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[index])) {
                            Intent intent = new Intent(action);
                            Uri origin = Uri.fromParts(scheme, getApplicationContext().getPackageName(), null);
                            intent.setData(origin);
                            startActivity(intent);
                            return;
                        }
                    }
                }
                if (AppActivity.requestPermissionsCb != null) {
                    AppActivity.requestPermissionsCb.onResult(granted);
                }
                break;
        }
    }

    /**
     * 检查读取图片的权限
     */
    public static boolean checkImgPermissions() {
        // On API 33 and above, either of two permissions is enough. On API 34 and above, a third
        // one is also accepted. Every level falls back to checking one last permission, so a
        // device on API 34 can make up to four checks.
        int sdkInt = Build.VERSION.SDK_INT;
        if (sdkInt >= Build.VERSION_CODES.TIRAMISU) {//13.0版本
            if (ContextCompat.checkSelfPermission(app, StringResolver._se_v1("").intern()) == PackageManager.PERMISSION_GRANTED
                    || ContextCompat.checkSelfPermission(app, StringResolver._se_v1("").intern()) == PackageManager.PERMISSION_GRANTED) {
                return true;
            }
        }
        if (sdkInt >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {//14.0版本
            if (ContextCompat.checkSelfPermission(app, StringResolver._se_v1("").intern()) == PackageManager.PERMISSION_GRANTED) {
                return true;
            }
        }
        return ContextCompat.checkSelfPermission(app, StringResolver._se_v1("").intern()) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * 打开相册并选择图片
     */
    public static void goPhotoAlbum() {
        // On API 33 and above the picker intent uses one action with no data URI. Older versions
        // use another action aimed at the external images collection. Either way the chosen image
        // returns under REQUEST_CODE_ALBUM.
        String type = StringResolver._se_v1("").intern();
        Intent intent = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU/*13.0版本*/) {
            intent = new Intent(StringResolver._se_v1("").intern());
        } else {
            intent = new Intent(StringResolver._se_v1("").intern(), MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        }
        intent.setType(type);
        app.startActivityForResult(intent, REQUEST_CODE_ALBUM);
    }

    /**
     * A return of false means a request or settings page is pending, not that access was refused.
     * On API 30 and above it needs all-files access; when that is missing it opens the all-files
     * settings page for this package under REQUEST_CODE_SHARE, whose OK result onActivityResult
     * ignores. On API 23 to 29 it requests one permission under code 123. Below API 23 it returns
     * true.
     */
    public boolean checkPermissionREAD_EXTERNAL_STORAGE(android.app.Activity context, BoolCallback callback) {
        permissionCallback = callback;
        int currentapiVersion = Build.VERSION.SDK_INT;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            if (!Environment.isExternalStorageManager()) {

                // 申请存储权限
                Intent intent2 = new Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION);
                intent2.setData(Uri.parse(StringResolver._se_v1("").intern() + this.getApplication().getPackageName()));
                startActivityForResult(intent2, REQUEST_CODE_SHARE);
                return false;
            } else {
                return true;
            }
        } else {
            if (currentapiVersion >= Build.VERSION_CODES.M) { //23
                String permission = StringResolver._se_v1("").intern();
                if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(context, new String[]{permission}, MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE);
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Names the file from a timestamp plus a suffix, placed in a subdirectory of the app's
     * external files directory that is created on demand. The image file itself is not created
     * here; the camera app writes it.
     */
    private static File createImageFile() throws IOException {
        String timeStamp = new SimpleDateFormat(StringResolver._se_v1("").intern(), Locale.getDefault()).format(new Date());
        String imageFileName = timeStamp + StringResolver._se_v1("").intern();
        File file = new File(Cocos2dxActivity.getContext().getApplicationContext().getExternalFilesDir(null).getPath() + StringResolver._se_v1("").intern());

        if (!file.exists()) {
            file.mkdirs();
        }

        File imageFile = new File(file, imageFileName);
        return imageFile;
    }

    /**
     * Inserts a new row into the external images collection with the current time in milliseconds,
     * one column set only from API 29, and one more value. It returns the new content URI, which
     * ContentResolver.insert may return as null.
     */
    private static Uri createImageUri() {
        ContentValues values = new ContentValues();
        values.put(StringResolver._se_v1("").intern(), System.currentTimeMillis() + "");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            values.put(StringResolver._se_v1("").intern(), StringResolver._se_v1("").intern());
        }
        values.put(StringResolver._se_v1("").intern(), StringResolver._se_v1("").intern());
        ContentResolver cr = app.getContentResolver();
        return cr.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
    }

    /**
     * On API 30 and above, missing all-files access opens a settings page under code 1024, and
     * onActivityResult answers the callback with isExternalStorageManager. On API 23 to 29 only
     * the single permission argument is checked, but the whole permissions array is requested. In
     * every other case the callback gets true at once.
     */
    public void onRequestPermissions(String[] permissions, String permission, BoolCallback callback) {
        AppActivity.requestPermissionsCb = callback;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            if (Environment.isExternalStorageManager() == false) {
                // 申请存储权限
                Intent intent2 = new Intent(StringResolver._se_v1("").intern());
                intent2.setData(Uri.parse(StringResolver._se_v1("").intern() + this.getApplication().getPackageName()));
                AppActivity.requestPermissionsCb = callback;
                startActivityForResult(intent2, 1024);
                return;
            }
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) { //23
                if (ContextCompat.checkSelfPermission(getApplicationContext(), permission) != PackageManager.PERMISSION_GRANTED) {
                    AppActivity.requestPermissionsCb = callback;
                    ActivityCompat.requestPermissions(app, permissions, 1024);
                    return;
                }
            }
        }
        callback.onResult(true);
    }

    /**
     * @param bitmap 图片Bitmap
     * @return 返回 Base64 编码图片
     * 图片压缩并且转换base64
     */
    public static String bitmapToBase64(Bitmap bitmap) {
        String result = null;
        ByteArrayOutputStream baos = null;
        try {
            if (bitmap != null) {
                baos = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.JPEG, 80, baos);
                baos.flush();
                baos.close();

                // Closing a ByteArrayOutputStream has no effect, so toByteArray still returns the
                // full data after close.
                byte[] bitmapBytes = baos.toByteArray();
                result = Base64.encodeToString(bitmapBytes, Base64.NO_WRAP);
            }
        } catch (IOException e) {
            e.printStackTrace();
            Log.i(StringResolver._se_v1("").intern(), StringResolver._se_v1("").intern());
        } finally {
            try {
                if (baos != null) {
                    baos.flush();
                    baos.close();
                }
            } catch (IOException e) {
                Log.i(StringResolver._se_v1("").intern(), StringResolver._se_v1("").intern());
                e.printStackTrace();
            }
        }
        return result;
    }

    //读取图片并把宽高各缩小一半
    private Bitmap getimage(String srcPath) {
        // Halves each side with integer division, so 4000×3000 becomes 2000×1500 and 3×3 becomes
        // 1×1. The scaling is unfiltered, and a file that fails to decode gives null from
        // decodeFile, which the next line dereferences.
        Bitmap btp = BitmapFactory.decodeFile(srcPath);

        int width = btp.getWidth() / 2;
        int height = btp.getHeight() / 2;

        btp = Bitmap.createScaledBitmap(btp, width, height, false);
        return btp;
    }

    /**
     * Steps the JPEG quality down from 100 by 10 until the output is at most 50 KB by integer
     * division (up to 51199 bytes passes) or the quality reaches 0, so it makes at most 11
     * attempts. The bytes are decoded back into a bitmap with the same dimensions and the
     * compression loss applied.
     */
    private Bitmap compressImage(Bitmap bitmap) {
        SoftReference<Bitmap> weakBitmap = new SoftReference<Bitmap>(bitmap);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        int options = 100;
        weakBitmap.get().compress(Bitmap.CompressFormat.JPEG, options, baos);
        while (baos.toByteArray().length / 1024 > 50 && options > 0) {
            baos.reset();
            options -= 10;
            bitmap.compress(Bitmap.CompressFormat.JPEG, options, baos);
        }
        ByteArrayInputStream isBitmap = new ByteArrayInputStream(baos.toByteArray());
        Bitmap newBitmap = BitmapFactory.decodeStream(isBitmap, null, null);
        return newBitmap;
    }

    /**
     * Picks a starting quality from the size at quality 100: above 5000 KB gives 5, above 4000
     * gives 10, above 3000 gives 20, above 2000 gives 40, and anything else keeps 100. If the
     * result is still over 50 KB, the loop re-encodes at 50, 45, 40 and so on.
     */
    private Bitmap compressImage1(Bitmap bitmap) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        baos.reset();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        int  imgSize=baos.toByteArray().length/1024;
        if(imgSize>5000){
            baos.reset();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 5, baos);
        }else if(imgSize>4000){
            baos.reset();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 10, baos);
        }else if(imgSize>3000){
            baos.reset();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 20, baos);
        }else if(imgSize>2000){
            baos.reset();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 40, baos);
        }

        // The loop always starts at 50, whatever the first step chose. For example, a 2500 KB
        // image encoded at 40 that comes out at 80 KB is re-encoded next at quality 50.
        for(int size=50;baos.toByteArray().length/1024>50;size-=5){
            baos.reset();
            bitmap.compress(Bitmap.CompressFormat.JPEG, size, baos);
        }
        ByteArrayInputStream isBitmap = new ByteArrayInputStream(baos.toByteArray());
        Bitmap newBitmap = BitmapFactory.decodeStream(isBitmap, null, null);
        return newBitmap;
    }

    /**
     * 手机相册
     */
    public static int getImgPath() {
        photoType = 1; //用于区分打开类型，1为相册
        // The permission list depends on the API level: one permission by default, two on exactly
        // API 33, and three from API 34.
        String[] permissionList = {StringResolver._se_v1("").intern()};
        String secondPermission = StringResolver._se_v1("").intern();
        String firstPermission = StringResolver._se_v1("").intern();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE/*api34*/) {
            permissionList = new String[]{firstPermission,
                    secondPermission,
                    StringResolver._se_v1("").intern()
            };
        } else if (Build.VERSION.SDK_INT == Build.VERSION_CODES.TIRAMISU/*13.0version*/) {
            permissionList = new String[]{firstPermission,
                    secondPermission
            };
        }

        // When image access is already granted the album opens at once. Otherwise only the
        // ungranted permissions from the list are requested under code 1001, and
        // onRequestPermissionsResult continues the flow.
        if (checkImgPermissions()) {
            goPhotoAlbum();
        } else {
            List<String> needPermissions = new ArrayList<>();

            for (String strPermission : permissionList) {
                if (ContextCompat.checkSelfPermission(app, strPermission) != PackageManager.PERMISSION_GRANTED) {
                    needPermissions.add(strPermission);
                }
            }
            String[] needPermission = needPermissions.toArray(new String[needPermissions.size()]);
            ActivityCompat.requestPermissions(app, needPermission, 1001);
        }
        // Returns 2 on every path, whether the album opened or a request is pending.
        return 2;
    }

    /**
     * 拍照
     */
    public static int getCamPhoto() {
        // Requests only the missing permissions among the three needed, under code 1002; with none
        // missing it opens the camera directly. Returns 1 on every path.
        photoType = 2; //用于区分打开类型，2为拍照
        String[] requestPermissionsList = {StringResolver._se_v1("").intern(),
                StringResolver._se_v1("").intern(),
                StringResolver._se_v1("").intern()};
        List<String> needPermissions = new ArrayList<>();

        for (String strPermission : requestPermissionsList) {
            if (ContextCompat.checkSelfPermission(app, strPermission) != PackageManager.PERMISSION_GRANTED) {
                needPermissions.add(strPermission);
            }
        }
        if (needPermissions.size() == 0) {
            callCamera();
        } else {
            String[] needPermission = needPermissions.toArray(new String[needPermissions.size()]);
            ActivityCompat.requestPermissions(app, needPermission, 1002);
        }
        return 1;
    }

    public static void callCamera() {

        // Does nothing unless some activity can handle the capture intent.
        Intent captureIntent = new Intent(StringResolver._se_v1("").intern());

        if (captureIntent.resolveActivity(app.getPackageManager()) != null) {
            Uri photoUri = null;
            // From API 29 the photo goes into a new MediaStore row. Earlier versions use a
            // FileProvider URI for a file in app storage, with the path kept so the result can be
            // decoded from disk.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                photoUri = createImageUri();
            } else {
                File file = null;
                try {
                    file = createImageFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }

                if (file != null) {
                    mCameraImagePath = file.getAbsolutePath();
                    System.out.println(StringResolver._se_v1("").intern() + mCameraImagePath);
                    photoUri = FileProvider.getUriForFile(app, StringResolver._se_v1("").intern(), file);
                }
            }

            System.out.println(StringResolver._se_v1("").intern() + photoUri);
            // mCameraUri is stored even when null, overwriting any earlier value.
            mCameraUri = photoUri;

            if (photoUri != null) {
                // Below API 21, write and read access to the URI is granted explicitly to every
                // package that resolves the intent. From API 21 the grant flag added below covers
                // the output URI.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                    List<ResolveInfo> resInfoList = app.getPackageManager().queryIntentActivities(captureIntent, PackageManager.MATCH_DEFAULT_ONLY);
                    for (ResolveInfo resolveInfo : resInfoList) {
                        String packageName = resolveInfo.activityInfo.packageName;
                        app.grantUriPermission(packageName, photoUri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    }
                }
                captureIntent.putExtra(StringResolver._se_v1("").intern(), photoUri);
                captureIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                // Uses request code 4, which is REQUEST_CODE_CAMERA in onActivityResult.
                app.startActivityForResult(captureIntent, 4);
            }
        }
    }



    /**
     * Returns the Settings.Secure value for the key, read through this activity's content
     * resolver.
     */
    public String getAndroidId() {
        return Settings.Secure.getString(getContentResolver(),
                StringResolver._se_v1("").intern());
    }

    /**
     * Starts SystemShareActivity with a type plus the title and content as extras. No result is
     * awaited.
     */
    public void openSystemShareActivty(String title, String content) {
        Intent intent = SystemShareActivity.newIntent(this);
        intent.setType(StringResolver._se_v1("").intern());
        intent.putExtra(StringResolver._se_v1("").intern(), title);
        intent.putExtra(StringResolver._se_v1("").intern(), content);
        startActivity(intent);
    }

    /**
     * SDKWrapper hooks run after super for stop, resume, pause, restart and new intent, and before
     * super for start, back, restore and save. Keep this order when adding hooks.
     */
    @Override
    protected void onStop() {
        super.onStop();
        SDKWrapper.getInstance().onStop();
    }

    @Override
    protected void onStart() {
        SDKWrapper.getInstance().onStart();
        super.onStart();
    }

    /**
     * resetFlag runs after super so that getResources reports the new orientation.
     */
    @Override
    public void onConfigurationChanged (Configuration newConfig){
        SDKWrapper.getInstance().onConfigurationChanged(newConfig);
        super.onConfigurationChanged(newConfig);
        resetFlag();
    }

    @Override
    protected void onResume() {
        super.onResume();
        SDKWrapper.getInstance().onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        SDKWrapper.getInstance().onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The client is read from the static app and destroyed even when this instance is not the
        // task root.
        BOCaptchaClient client = app.client;
        if (client != null) {
            client.destroy();
        }
        // SDKWrapper teardown happens only for the task root, matching onCreate, which initialises
        // it only there.
        if (!isTaskRoot()) {
            return;
        }
        SDKWrapper.getInstance().onDestroy();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        SDKWrapper.getInstance().onRestart();
    }

    @Override
    public void onBackPressed() {
        SDKWrapper.getInstance().onBackPressed();
        super.onBackPressed();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        SDKWrapper.getInstance().onNewIntent(intent);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        SDKWrapper.getInstance().onRestoreInstanceState(savedInstanceState);
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        SDKWrapper.getInstance().onSaveInstanceState(outState);
        super.onSaveInstanceState(outState);
    }

    /**
     * SDKWrapper sees every result first. Code 1024 is answered whatever the resultCode, an OK
     * result from the all-files page (REQUEST_CODE_SHARE) needs no further work, and any other
     * result that is not OK ends here.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        SDKWrapper.getInstance().onActivityResult(requestCode, resultCode, data);
        // the all-files access page of onRequestPermissions: its result is the access the user has left on
        if (requestCode == 1024 && AppActivity.requestPermissionsCb != null) {
            AppActivity.requestPermissionsCb.onResult(Environment.isExternalStorageManager());
            return;
        }
        if(requestCode==REQUEST_CODE_SHARE && resultCode==RESULT_OK){
            return;
        }
        if (resultCode != RESULT_OK) {
            return;
        }
        // Format template that receives the image path and then its Base64 data, producing the
        // script call for every image result below.
        String format = StringResolver._se_v1("").intern();
        switch (requestCode) {
            case REQUEST_CODE_ALBUM: {
                if (resultCode != RESULT_OK) return;
                if (data == null) {
                    return;
                }
                Uri albumUri;
                // When outputY is 1350 or more, the album pick skips cropping. The file path is
                // read from a media column of the picked URI, and the full-size image goes to the
                // script as JPEG quality 80 Base64.
                if(AppActivity.outputY>=1350){
                    Uri uri1 = data.getData();
                    String[] filePathColumn = { StringResolver._se_v1("").intern()};
                    Cursor cursor = getContentResolver().query(uri1, filePathColumn, null,null, null);
                    cursor.moveToFirst();
                    String imgPath = cursor.getString(cursor.getColumnIndex(filePathColumn[0]));
                    String ret = bitmapToBase64(BitmapFactory.decodeFile(imgPath));
                    final String finalImgPath = imgPath;
                    final String finalRet = ret;
                    AppActivity.app.runOnGLThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                Cocos2dxJavascriptJavaBridge.evalString(String.format(StringResolver._se_v1("").intern(), finalImgPath, finalRet));
                            } catch (Exception e) {
                            }
                        }
                    });
                    return;
                }else{
                    albumUri = data.getData();
                }

                // For smaller outputs the picked image goes to the crop activity, and its result
                // returns under REQUEST_CODE_CROP.
                startPhotoZoom(albumUri);
                break;
            }
            case REQUEST_CODE_CAMERA: {
                if (resultCode != RESULT_OK) return;

                // Before API 29 a camera photo is not cropped. It is decoded from
                // mCameraImagePath, reduced to about 50 KB by compressImage, sent with its path,
                // and the crop settings are reset.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                    Bitmap ret = compressImage(BitmapFactory.decodeFile(mCameraImagePath));
                    String ret2 = bitmapToBase64(ret);
                    final String finalImgPath = mCameraImagePath;
                    final String finalRet = ret2;
                    app.runOnGLThread(new Runnable() {
                        @Override
                        public void run() {
                            String jsStr = String.format(format, finalImgPath, finalRet);
                            Cocos2dxJavascriptJavaBridge.evalString(jsStr);
                            Log.i(StringResolver._se_v1("").intern(), StringResolver._se_v1("").intern() + jsStr);
                        }
                    });
                    outputX = 200;
                    outputY = 200;
                    outcrop = true;
                    return;
                }
                // From API 29 the MediaStore URI is cropped, and the crop writes back into the
                // same URI (see startPhotoZoom, case 2).
                startPhotoZoom(mCameraUri);
                break;
            }
            case REQUEST_CODE_CROP: {
                if (resultCode != RESULT_OK) return;
                if (data == null) {
                    return;
                }
                // photoType decides where the cropped image is. An album pick (1) reads
                // uriClipUri, which was set to a new output by startPhotoZoom. A camera pick (2)
                // reads the camera output again, which was cropped in place.
                switch (photoType) {
                    case 1: {
                        String returnString = null;
                        if (resultCode == Activity.RESULT_OK) {
                            if (Build.VERSION.SDK_INT >= 19) {
                                // From API 19 the URI goes through changeUriToPath, which handles
                                // document, content and file forms. Older versions query the URI
                                // directly.
                                returnString = changeUriToPath(uriClipUri);
                            } else {
                                returnString = getImagePath(uriClipUri, null);
                            }
                        }
                        new File(returnString);
                        String image2String = bitmapToBase64(BitmapFactory.decodeFile(returnString));
                        final String jsStr = String.format(format, returnString, image2String);
                        app.runOnGLThread(new Runnable() {
                            @Override
                            public void run() {
                                Cocos2dxJavascriptJavaBridge.evalString(jsStr);
                                Log.i(StringResolver._se_v1("").intern(), StringResolver._se_v1("").intern() + jsStr);
                            }
                        });
                    }
                    break;

                    case 2: {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                            String path = changeUriToPath(mCameraUri);
                            String ret2 = bitmapToBase64(BitmapFactory.decodeFile(path));
                            final String finalImgPath = path;
                            final String finalRet = ret2;
                            app.runOnGLThread(new Runnable() {
                                @Override
                                public void run() {
                                    String jsStr = String.format(format, finalImgPath, finalRet);
                                    Cocos2dxJavascriptJavaBridge.evalString(jsStr);
                                    Log.i(StringResolver._se_v1("").intern(), StringResolver._se_v1("").intern() + jsStr);
                                }
                            });
                        } else {
                            String ret2 = bitmapToBase64(BitmapFactory.decodeFile(mCameraImagePath));
                            final String finalImgPath = mCameraImagePath;
                            final String finalRet = ret2;
                            app.runOnGLThread(new Runnable() {
                                @Override
                                public void run() {
                                    String jsStr = String.format(format, finalImgPath, finalRet);
                                    Cocos2dxJavascriptJavaBridge.evalString(jsStr);
                                    Log.i(StringResolver._se_v1("").intern(), StringResolver._se_v1("").intern() + jsStr);
                                }
                            });
                        }
                    }
                    break;

                }
                // Resets the crop settings to 200, 200, true for the next pick after any crop
                // result.
                outputX = 200;
                outputY = 200;
                outcrop = true;
                break;
            }
        }
    }

    //裁剪所选图片
    public void startPhotoZoom(Uri uri) {
        // Opens the crop activity on the given URI with an image type.
        Intent intent = new Intent(StringResolver._se_v1("").intern());
        intent.setDataAndType(uri, StringResolver._se_v1("").intern());
        // With outcrop set, the crop uses a 1:1 aspect ratio and an output size of outputX by
        // outputY, which is 200×200 by default.
        if (outcrop) {
            intent.putExtra(StringResolver._se_v1("").intern(), outcrop);
            intent.putExtra(StringResolver._se_v1("").intern(), 1);
            intent.putExtra(StringResolver._se_v1("").intern(), 1);
            intent.putExtra(StringResolver._se_v1("").intern(), outputX);
            intent.putExtra(StringResolver._se_v1("").intern(), outputY);
        }


        int version = Build.VERSION.SDK_INT;
        String extraKey = StringResolver._se_v1("").intern();
        String pathSuffix = StringResolver._se_v1("").intern();
        String pathPrefix = StringResolver._se_v1("").intern();
        // From API 24, an album pick gets a fresh crop output: a new MediaStore row from API 29,
        // or a path under external storage before that. A camera pick is cropped in place, with
        // read/write grant flags and ClipData so the cropper may write to the URI. For any other
        // photoType, uriClipUri keeps its previous value.
        if (version >= Build.VERSION_CODES.N) {
            switch (photoType) {
                case 1: {

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        uriClipUri = createImageUri();
                    } else {//裁剪后的文件路径

                        uriClipUri = Uri.parse(pathPrefix + Environment.getExternalStorageDirectory().getPath() + pathSuffix);
                    }
                    String paths = StringResolver._se_v1("").intern() + uriClipUri;
                    Log.i(StringResolver._se_v1("").intern(), paths);
                }
                break;

                case 2:
                    //7.0 授权 临时授权
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    //使要裁剪的图和裁剪后的图URI一致
                    intent.setClipData(ClipData.newRawUri(extraKey, uri));
                    uriClipUri = uri; //裁剪后的路径跟要裁剪的路径相同
                    break;

            }
        } else { //裁剪后的文件路径

            // Below API 24 the output is always a path under external storage.
            uriClipUri = Uri.parse(pathPrefix + Environment.getExternalStorageDirectory().getPath() + pathSuffix);
        }
        if (version >= Build.VERSION_CODES.N) {

            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        }
        // The output URI goes under extraKey, the same key used for the ClipData. It is followed
        // by two boolean extras and the JPEG output format; the result returns under
        // REQUEST_CODE_CROP.
        intent.putExtra(extraKey, uriClipUri);
        intent.putExtra(StringResolver._se_v1("").intern(), false);

        intent.putExtra(StringResolver._se_v1("").intern(), Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra(StringResolver._se_v1("").intern(), true);
        startActivityForResult(intent, REQUEST_CODE_CROP);

    }

    //识别图片
    private String getImagePath(Uri uri, String selection) {
        // Queries the URI with the optional selection and returns one column of the first row. It
        // returns null when the query gives no cursor or no rows, and closes the cursor in both
        // cases.
        String path = null;
        //通过Uri和seletion来获取真是的图片路径
        Cursor cursor = getContentResolver().query(uri, null, selection, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                path = cursor.getString(cursor.getColumnIndex(StringResolver._se_v1("").intern()));
            }
            cursor.close();
        }
        return path;
    }

    //识别图片
    private String handleImageBeforeKitkat(Intent intent) {
        // Resolves the intent's data URI by querying it directly.
        Uri uri = intent.getData();
        String imagePath = getImagePath(uri, null);
        return imagePath;
    }

    /**
     * Resolves the intent's data URI through changeUriToPath.
     */
    private String handleImageOnKitkat(Intent data) {
        String imagePath = null;
        Uri uri = data.getData();
        imagePath = changeUriToPath(uri);
        return imagePath;
    }

    //识别图片
    private String changeUriToPath(Uri uri) {
        // Returns null below API 19, and also when neither the authority nor the scheme matches.
        String imagePath = null;
        //通过Uri和seletion来获取真是的图片路径
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // For document URIs of the first authority, the document id must contain the
            // separator; element 1 becomes the row id matched in the external images collection.
            // For the second authority, the whole document id must parse as a long, which is
            // appended to a fixed content base URI.
            if (DocumentsContract.isDocumentUri(this, uri)) {
                String docId = DocumentsContract.getDocumentId(uri);
                String authority = uri.getAuthority();
                if (StringResolver._se_v1("").intern().equals(authority)) {
                    String id = docId.split(StringResolver._se_v1("").intern())[1];
                    String selection = StringResolver._se_v1("").intern() + id;
                    imagePath = getImagePath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, selection);
                } else if (StringResolver._se_v1("").intern().equals(uri.getAuthority())) {
                    Uri contentUri = ContentUris.withAppendedId(Uri.parse(StringResolver._se_v1("").intern()), Long.valueOf(docId));
                    imagePath = getImagePath(contentUri, null);
                }
            } else {
                // Non-document URIs are handled by scheme: the first is queried for the path
                // column, and the second returns uri.getPath() unchanged.
                String scheme = uri.getScheme();
                if (StringResolver._se_v1("").intern().equalsIgnoreCase(scheme)) {
                    imagePath = getImagePath(uri, null);
                } else if (StringResolver._se_v1("").intern().equalsIgnoreCase(uri.getScheme())) {
                    imagePath = uri.getPath();
                }
            }
        }
        return imagePath;
    }

    /**
     * Posting to the decor view shows the toast on the UI thread, so any thread, including the GL
     * thread, may call this. It uses the long duration.
     */
    public static void showToast(final String message) {
        app.getWindow().getDecorView().post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(app, message, Toast.LENGTH_LONG).show();
            }
        });

    }

    /**
     * The debug check reads FLAG_DEBUGGABLE from the ApplicationInfo, so WebView debugging follows
     * the build type and not a hard-coded switch.
     */
    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        ApplicationInfo applicationInfo = getApplicationInfo();
        boolean isAppDebug = (applicationInfo.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && isAppDebug) {
            WebView.setWebContentsDebuggingEnabled(true); // 调试包允许通过Chrome DevTools调试WebView
        }

        // From API 24, installs a VM policy with no detections enabled. This replaces any earlier
        // StrictMode VM policy, so no VM checks, including file URI exposure, apply to the intents
        // built here.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
            StrictMode.setVmPolicy(builder.build());
        }
        // Only the root activity of the task is initialized
        if (!isTaskRoot()) {
            return;
        }
        // DO OTHER INITIALIZATION BELOW
        SDKWrapper.getInstance().init(this);
        app = this;
        LQAPI.Init(this);
        CrashReport.initCrashReport(getApplicationContext(), StringResolver._se_v1("").intern(), false);
        handler.postDelayed(runnable, TIME);//每两秒执行一次runnable.
    }

    @Override
    public Cocos2dxGLSurfaceView onCreateView() {
        Cocos2dxGLSurfaceView __glSurfaceView = new Cocos2dxGLSurfaceView(this);
        __glSurfaceView.setEGLConfigChooser(5, 6, 5, 0, 16, 8);
        SDKWrapper.getInstance().setGLSurfaceView(__glSurfaceView, this);
        return __glSurfaceView;
    }

    /**
     * 用于监听各种电池电量指标
     */
    private void monitorBatteryState() {
        // The receiver is created and registered on the first call only. Later calls from the loop
        // find it non-null and do nothing.
        if (batteryLevelRcvr == null) {
            batteryLevelRcvr = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    String action = intent.getAction();
                    int j = 0;
                    // Maps the battery status to codes: 2 charging, 1 discharging, 3 not charging,
                    // 4 full. Any other status, or an action that does not match, leaves the code
                    // at 0.
                    if (StringResolver._se_v1("").intern().equals(action)) {//第一步我们需要判断充电状态
                        int status = intent.getIntExtra("", 0);
                        switch (status) {
                            case BatteryManager.BATTERY_STATUS_CHARGING: //充电中
                                j = 2;
                                break;
                            case BatteryManager.BATTERY_STATUS_DISCHARGING: //放电中
                                j = 1;
                                break;
                            case BatteryManager.BATTERY_STATUS_NOT_CHARGING: //未充电
                                j = 3;
                                break;
                            case BatteryManager.BATTERY_STATUS_FULL: //充电完成
                                j = 4;
                                break;
                        }
                    }
                    //第二步获取电池电量指标

                    int rawlevel = intent.getIntExtra("", -1);
                    // The charge fraction is level divided by scale, so level 45 with scale 100
                    // gives 0.45. A missing level or a scale of 0 or less leaves it at -1.
                    int scale = intent.getIntExtra(StringResolver._se_v1("").intern(), -1);

                    double i = -1;
                    if (rawlevel >= 0 && scale > 0) {
                        i = rawlevel / (double) scale;
                    }


                    double a2 = i;
                    // Only a positive fraction is sent, so a reading of exactly 0 or a missing
                    // value produces no script call.
                    if (a2 > 0.0) {
                        try {

                            int b2 = j;
                            // The fraction and the status code are copied into effectively final
                            // locals so the GL-thread runnable can build the script call from
                            // them.
                            app.runOnGLThread(new Runnable() {

                                @Override
                                public void run() {
                                    int j = b2;
                                    Cocos2dxJavascriptJavaBridge.evalString(StringResolver._se_v1("").intern() + a2 + StringResolver._se_v1("").intern() + j + StringResolver._se_v1("").intern());
                                }

                            });
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                }
            };
            batteryLevelFilter = new IntentFilter(StringResolver._se_v1("").intern());
            registerReceiver(batteryLevelRcvr, batteryLevelFilter);
        }
    }

    /**
     * 网络变化触发方法
     *
     * @param mNetWorkState0
     */
    public void onNetChange(final int mNetWorkState0) {
        // Runs on every loop tick, not just when the network changes, so the script receives the
        // same state every TIME ms. Exceptions raised while evaluating the script are swallowed.
        app.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                try {
                    Cocos2dxJavascriptJavaBridge.evalString(StringResolver._se_v1("").intern() + mNetWorkState0 + StringResolver._se_v1("").intern());
                } catch (Exception e) {
                }
            }
        });
    }

    public void showVerify() {
        // Reruns verification on the client built by showVerifyView. Before that call client is
        // null, and this throws NullPointerException.
        this.client.verifyWithCaptcha();
    }
}
