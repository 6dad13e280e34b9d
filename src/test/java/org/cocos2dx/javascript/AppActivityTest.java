package org.cocos2dx.javascript;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Application;
import android.content.ClipData;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.baidu.location.f_2;
import com.example.mylibrary.ServiceActivity;
import com.jallemex.BoolCallback;
import com.jallemex.LQAPI;
import com.meiqia.meiqiasdk.activity.ChatScreenActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.java.share.SystemShareActivity;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The game shell, launched as Android launches it and called as the engine's script bridge calls it. */
@RunWith(RobolectricTestRunner.class)
public class AppActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final ByteArrayOutputStream printed = new ByteArrayOutputStream();
    private PrintStream stdout;
    private ActivityController<AppActivity> controller;
    private AppActivity activity;

    /** The device's media store: it makes a row for a new picture, and answers a query with the picture's path. */
    public static class PictureProvider extends ContentProvider {
        static String path;

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            MatrixCursor cursor = new MatrixCursor(projection);
            cursor.addRow(new Object[]{path});
            return cursor;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return ContentUris.withAppendedId(uri, 1);
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Before
    public void launch() {
        stdout = System.out;
        System.setOut(new PrintStream(printed, true));
        Intent main = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(AppActivity.class.getName(), main.getComponent().getClassName());
        controller = Robolectric.buildActivity(AppActivity.class, main).setup();
        ShadowEnvironment.addExternalDir("sdcard");
        activity = controller.get();
    }

    @After
    public void restore() {
        System.setOut(stdout);
        System.clearProperty("kiwi.");
    }

    /** The script strings handed to the bridge since the last call; every script format is hidden, so many are empty. */
    private List<String> scripts() {
        shadowOf(Looper.getMainLooper()).idle();
        List<String> lines = new ArrayList<>(Arrays.asList(printed.toString().split("\n", -1)));
        lines.remove(lines.size() - 1);
        printed.reset();
        return lines;
    }

    private File picture() throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        File file = new File(app.getCacheDir(), "picture.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    private ShadowActivity.IntentForResult nextForResult() {
        return shadowOf(activity).getNextStartedActivityForResult();
    }

    @Test
    public void startsAsTheLauncherAndRunsItsLifecycle() {
        ViewGroup content = activity.findViewById(android.R.id.content);
        assertTrue(content.getChildAt(0) instanceof Cocos2dxGLSurfaceView);
        assertSame(activity, LQAPI.instance);
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        // the chat library's app key is hidden, so its init calls back with a failure, shown as a toast
        assertEquals("no app key", ShadowToast.getTextOfLatestToast());
        controller.pause().stop().restart().start().resume().pause().stop().destroy();
        assertTrue(activity.isDestroyed());
    }

    @Test
    public void networkAndBatteryStateArePushedToScript() {
        ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        scripts();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(List.of("1"), scripts());
        shadowOf(connectivity).setActiveNetworkInfo(null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(List.of("0"), scripts());

        // the battery broadcast's action and extra keys are hidden (empty): the one empty key holds the level, the
        // scale and the status alike, so a full level and no status go to script
        app.sendBroadcast(new Intent("").putExtra("", 50));
        assertEquals(List.of("1.00"), scripts());
    }

    @Test
    public void orientationVersionAndDeviceFacts() {
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT, AppActivity.changgedemo(1));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, LQAPI.changgedemo(0));
        assertEquals("1.0", AppActivity.getVersionName());
        assertEquals("1", LQAPI.getPackageCode());
        assertEquals(Build.BRAND, LQAPI.getDeviceBrand());
        assertEquals(Build.MODEL, LQAPI.getSystemModel());
        // no display cutout, and the status bar's dimension has a hidden name: the fallback height
        assertEquals(80, LQAPI.getTopSafeAreaHeight());
        // the device id's digest algorithm is hidden, so no id is made and script hears of none
        LQAPI.getUniquePsuedoID();
        assertEquals(List.of("null"), scripts());
    }

    @Test
    public void captchaVerificationReachesTheCaptchaClient() {
        // the client is made, and stops at the captcha's UI strings, whose resource names are hidden
        assertThrows(Resources.NotFoundException.class, () -> AppActivity.showVerifyView("page", "api", "static"));
        assertNull(activity.client);
    }

    @Test
    public void albumPhotoGoesToScript() throws Exception {
        shadowOf(app).grantPermissions(""); // the media permissions' names are hidden
        PictureProvider.path = picture().getPath();
        Robolectric.setupContentProvider(PictureProvider.class, MediaStore.AUTHORITY);
        assertEquals(2, LQAPI.getImgPath2(720, 1400)); // tall pictures are not cropped
        ShadowActivity.IntentForResult pick = nextForResult();
        assertEquals(2, pick.requestCode);
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(MediaStore.Images.Media.EXTERNAL_CONTENT_URI));
        assertEquals(List.of(""), scripts());

        // a cropped picture: the crop is asked for, and its result's path is read by hidden scheme names
        AppActivity.outputY = 200;
        AppActivity.getImgPath();
        shadowOf(activity).receiveResult(nextForResult().intent, Activity.RESULT_OK, new Intent().setData(MediaStore.Images.Media.EXTERNAL_CONTENT_URI));
        ShadowActivity.IntentForResult crop = nextForResult();
        assertEquals(1, crop.requestCode);
        assertThrows(NullPointerException.class, () -> shadowOf(activity).receiveResult(crop.intent, Activity.RESULT_OK, new Intent()));
    }

    @Test
    public void cameraPhotoAfterPermissionIsGranted() {
        Robolectric.setupContentProvider(PictureProvider.class, MediaStore.AUTHORITY);
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "camera";
        camera.activityInfo.name = "Camera";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(""), camera);
        assertEquals(1, LQAPI.getCamPhoto(0));
        assertEquals(1002, shadowOf(activity).getLastRequestedPermission().requestCode);
        shadowOf(app).grantPermissions("");
        nextForResult(); // the permission request
        activity.onRequestPermissionsResult(1002, new String[]{""}, new int[]{PackageManager.PERMISSION_GRANTED});
        ShadowActivity.IntentForResult capture = nextForResult();
        assertEquals(4, capture.requestCode); // the camera, not the album
        scripts(); // the photo's Uri, which the camera call prints
        shadowOf(activity).receiveResult(capture.intent, Activity.RESULT_OK, new Intent());
        ShadowActivity.IntentForResult crop = nextForResult();
        assertEquals(1, crop.requestCode);
        shadowOf(activity).receiveResult(crop.intent, Activity.RESULT_OK, new Intent());
        assertEquals(List.of(""), scripts());
    }

    @Test
    public void storagePermissionGate() {
        List<Boolean> results = new ArrayList<>();
        BoolCallback callback = results::add;
        AppOpsManager appOps = app.getSystemService(AppOpsManager.class);
        shadowOf(appOps).setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE, app.getApplicationInfo().uid, app.getPackageName(), AppOpsManager.MODE_ERRORED);
        activity.onRequestPermissions(new String[]{""}, "", callback);
        ShadowActivity.IntentForResult settings = nextForResult();
        assertEquals(1024, settings.requestCode); // the storage-manager settings page
        assertEquals(List.of(), results);
        shadowOf(activity).receiveResult(settings.intent, Activity.RESULT_CANCELED, null); // access left off
        assertEquals(List.of(false), results);
        activity.onRequestPermissionsResult(1024, new String[]{""}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(List.of(false, true), results);
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale("", true);
        activity.onRequestPermissionsResult(1024, new String[]{""}, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(List.of(false, true, false), results);
        assertFalse(activity.checkPermissionREAD_EXTERNAL_STORAGE(activity, callback));
        assertEquals(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION, nextForResult().intent.getAction());
        shadowOf(appOps).setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE, app.getApplicationInfo().uid, app.getPackageName(), AppOpsManager.MODE_ALLOWED);
        activity.onRequestPermissions(new String[]{""}, "", callback);
        assertEquals(List.of(false, true, false, true), results);
    }

    @Test
    public void savePictureToGallery() throws Exception {
        LQAPI.saveImageToGallery(picture().getPath(), 0, 0);
        File[] saved = new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_DCIM).listFiles(File::isFile);
        assertEquals(1, saved.length);
        assertTrue(saved[0].length() > 0);
        assertEquals(Uri.fromFile(saved[0]), shadowOf(app).getBroadcastIntents().get(0).getData());
        assertEquals(List.of(""), scripts());
    }

    @Test
    public void shareGoesToTheSystemChooser() throws Exception {
        String path = picture().getPath();
        LQAPI.shareImage(path);
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(SystemShareActivity.class.getName(), share.getComponent().getClassName());
        Activity sharing = Robolectric.buildActivity(SystemShareActivity.class, share).setup().get();
        Intent chooser = shadowOf(sharing).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(send.hasExtra("")); // title and content go under hidden keys
        assertTrue(sharing.isFinishing());
    }

    @Test
    public void toastClipboardAndOtherApps() {
        AppActivity.showToast("hello");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("hello", ShadowToast.getTextOfLatestToast());

        // the clipboard service's name is hidden: nothing is copied, and reading it fails
        LQAPI.copyText("copied");
        assertFalse(app.getSystemService(android.content.ClipboardManager.class).hasPrimaryClip());
        assertThrows(NullPointerException.class, LQAPI::getCopyText);
        android.content.ClipboardManager clipboard = app.getSystemService(android.content.ClipboardManager.class);
        ReflectionHelpers.setStaticField(LQAPI.class, "clipboard", clipboard);
        clipboard.setPrimaryClip(ClipData.newRawUri("", Uri.parse("content://picture/1")));
        assertEquals("", LQAPI.getCopyText()); // a clip that holds no text

        assertTrue(LQAPI.openApp("market://details?id=other"));
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals(Uri.parse("market://details?id=other"), open.getData());
        assertTrue((open.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        shadowOf(app).checkActivities(true);
        assertFalse(LQAPI.openApp("market://details?id=missing"));
    }

    @Test
    public void chatScreenAndServiceForm() {
        LQAPI.openKeFu();
        assertEquals(ChatScreenActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        LQAPI.openNewKeFu("game", "nick", "rank", "feature", "channel", "server");
        ShadowActivity.IntentForResult form = nextForResult();
        assertEquals(ServiceActivity.class.getName(), form.intent.getComponent().getClassName());
        assertEquals(10001, form.requestCode);
    }

    @Test
    public void serverLookUps() {
        // the server names are hidden, so every look-up asks for the empty name
        assertEquals("", LQAPI.getKiwiGame()); // unknown: the hidden fallback
        System.setProperty("kiwi.", "localhost 7001");
        assertEquals("localhost7001", LQAPI.getKiwiLogin()); // key, hidden separator, value
        assertEquals("", LQAPI.getKiwi("missing"));
    }

    @Test
    public void oneShotLocationGoesToScript() throws Exception {
        ServiceController<f_2> service = Robolectric.buildService(f_2.class).create();
        ComponentName name = new ComponentName(app, f_2.class);
        shadowOf(app).setComponentNameAndServiceForBindService(name, service.get().onBind(new Intent(app, f_2.class)));
        scripts();
        LQAPI.GetLocation();
        List<String> scripts = new ArrayList<>();
        for (int i = 0; i < 200 && scripts.isEmpty(); i++) {
            Thread.sleep(25);
            scripts.addAll(scripts());
        }
        // no cell, Wi-Fi or GPS data: the service answers with an empty position, which goes to script
        assertEquals(List.of(Double.MIN_VALUE + "" + Double.MIN_VALUE), scripts);
        service.destroy();
        // a BD-09 position turned into GCJ-02
        double[] gcj = LQAPI.bd09_To_Gcj02(39.915, 116.404);
        assertEquals(39.908657, gcj[0], 1e-6);
        assertEquals(116.397627, gcj[1], 1e-6);
    }
}
