/*
 * Captures uncaught exceptions across the process and turns each one into a JSON crash report. The
 * report is stored as a file in an app cache subdirectory and uploaded later. register installs
 * the singleton as the default handler and keeps the one it replaces; uncaughtException saves the
 * report and then passes the crash on to that handler. buildReport assembles the nested JSON and
 * saveCrash writes it; sendCachedCrashes reads the files back through readFile and posts them with
 * postReport. Writing and sending both happen only when the external storage state equals the same
 * resolved value.
 */
package com.meiqia.core.crash;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.Process;
import android.text.TextUtils;
import android.util.Log;

import apkmanager.stringen.v1.StringResolver;

import com.meiqia.core.ClientInfo;
import com.meiqia.core.MQManager;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.lang.Thread.UncaughtExceptionHandler;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 崩溃收集类
 */
public class CrashReporter implements UncaughtExceptionHandler {
    private static final String tag = CrashReporter.class.getSimpleName();
    /**
     * Handler that was installed before register ran; crashes are forwarded to it after saving,
     * and unregister puts it back.
     */
    private UncaughtExceptionHandler defaultHandler;
    private Context context;
    private OkHttpClient client;
    /**
     * Volatile so that the double-checked locking in getInstance never hands another thread a
     * partly constructed object.
     */
    private volatile static CrashReporter instance = null;

    public final static MediaType mediaType = MediaType.parse(StringResolver._se_v1("").intern());
    private CrashReporter(Context context) {
        this.context = context;
        client = new OkHttpClient();
    }

    /**
     * Double-checked locking creates one shared instance; the context passed on the first call is
     * the one kept, and contexts passed later are ignored.
     */
    public static CrashReporter getInstance(Context context) {
        if (instance == null) {

            synchronized (CrashReporter.class) {
                if (instance == null) {
                    instance = new CrashReporter(context);
                }
            }
        }
        return instance;
    }

    /**
     * Enqueues the upload on OkHttp's dispatcher, so this returns at once and the callback runs
     * later on a background thread.
     */
    private void postReport(String report, Callback callback) {
        RequestBody reqBody = RequestBody.create(mediaType, report);
        Request request = new Request.Builder().url(StringResolver._se_v1("").intern()).post(reqBody).build();
        client.newCall(request).enqueue(callback);
    }

    /**
     * Appends the report to a new file whose name embeds the current time in milliseconds, so each
     * crash normally gets its own file. Unmounted storage, an empty report or any exception all
     * end here without rethrowing, so the crash still reaches the previous handler.
     */
    private void saveCrash(Throwable ex) {
        try {
            if (!Environment.getExternalStorageState().equals(StringResolver._se_v1("").intern()))
                return;
            long currentTimeStamp = System.currentTimeMillis();
            String fileName = StringResolver._se_v1("").intern() + currentTimeStamp + StringResolver._se_v1("").intern();
            String report = buildReport(ex);
            if(TextUtils.isEmpty(report)){
                return;
            }
            File file = new File(getCrashDir(), fileName);
            if (!file.exists()) {
                file.createNewFile();
            }
            PrintWriter fosWriter = new PrintWriter(new BufferedWriter(new FileWriter(file, true)));
            fosWriter.print(report);
            fosWriter.close();
        } catch (Exception e) {
            Log.e(tag, StringResolver._se_v1("").intern());
        }
    }

    private String buildReport(Throwable exception) {
        String divide = StringResolver._se_v1("").intern();
        String version_code = StringResolver._se_v1("").intern();
        String pkg_name = StringResolver._se_v1("").intern();
        JSONObject report = new JSONObject();
        ClientPrefs prefs = new ClientPrefs(context);
        String classname;
        String reportLogTags = "";
        boolean isCurrentExceptionInfo = false;
        int crashLineNumber = 0;
        String methodName = "";
        try {
            JSONObject stacktraceObj = new JSONObject();
            classname = exception.getClass().getName();
            // Frames are read only when a first frame exists; otherwise isCurrentExceptionInfo
            // stays false and an empty string is returned.
            if (exception.getStackTrace() != null && exception.getStackTrace().length > 0 && exception.getStackTrace()[0] != null) {
                StackTraceElement originFirstTrace = exception.getStackTrace()[0];
                reportLogTags = originFirstTrace.toString();
                methodName = originFirstTrace.getMethodName();
                crashLineNumber = originFirstTrace.getLineNumber();
                for (StackTraceElement ele : exception.getStackTrace()) {
                    String stackTraceElementString = ele.toString();
                    if (!TextUtils.isEmpty(stackTraceElementString) && stackTraceElementString.contains(StringResolver._se_v1("").intern())) {
                        isCurrentExceptionInfo = true;
                    }
                    stacktraceObj.put(String.valueOf(ele.getLineNumber()), stackTraceElementString);
                }
            }
            // Crashes whose traces never contain the marker yield an empty report, which saveCrash
            // treats as nothing to store.
            if (!isCurrentExceptionInfo) {
                return "";
            }
            JSONObject meta = new JSONObject();
            meta.put(pkg_name, StringResolver._se_v1("").intern());
            meta.put(version_code, MQManager.getMeiqiaSDKVersion());
            meta.put(StringResolver._se_v1("").intern(), StringResolver._se_v1("").intern());

            JSONObject client = new JSONObject();
            client.put(StringResolver._se_v1("").intern(), prefs.getStoredAppString());
            client.put(StringResolver._se_v1("").intern(), ClientInfo.getInfo());
            client.put(StringResolver._se_v1("").intern(), prefs.getStoredString());

            JSONObject application = new JSONObject();
            application.put(version_code, MQManager.getMeiqiaSDKVersion());
            application.put(pkg_name, MQUtils.getAppName(context));

            JSONObject environment = new JSONObject();
            environment.put(StringResolver._se_v1("").intern(), Build.VERSION.RELEASE);
            // Brand, model and device are joined with the same divider string.
            environment.put(StringResolver._se_v1("").intern(), Build.BRAND + divide + Build.MODEL + divide + Build.DEVICE);
            environment.put(StringResolver._se_v1("").intern(), Build.MANUFACTURER);
            environment.put(StringResolver._se_v1("").intern(), Build.MODEL);

            String basic_format = StringResolver._se_v1("").intern();
            JSONArray reportLogTagArray = new JSONArray();
            JSONObject reportLogobj = new JSONObject();
            JSONArray threads = new JSONArray();

            JSONObject threads_info = new JSONObject();
            JSONArray stacktraces = new JSONArray();

            // The top frame's text, line number and method sit beside the full frame map; the
            // result nests as report, log array, log object, threads, stacktraces.
            JSONObject stacktrace = new JSONObject();
            stacktrace.put(StringResolver._se_v1("").intern(), reportLogTags);
            stacktrace.put(StringResolver._se_v1("").intern(), crashLineNumber);
            stacktrace.put(StringResolver._se_v1("").intern(), methodName);
            stacktrace.put(StringResolver._se_v1("").intern(), stacktraceObj);

            stacktraces.put(stacktrace);

            threads_info.put(StringResolver._se_v1("").intern(), classname);
            threads_info.put(StringResolver._se_v1("").intern(), stacktraces);

            threads.put(threads_info);

            reportLogobj.put(StringResolver._se_v1("").intern(), StringResolver._se_v1("").intern());
            reportLogobj.put(StringResolver._se_v1("").intern(), threads);
            reportLogobj.put(StringResolver._se_v1("").intern(), environment);
            reportLogobj.put(StringResolver._se_v1("").intern(), application);
            reportLogobj.put(StringResolver._se_v1("").intern(), client);
            reportLogobj.put(StringResolver._se_v1("").intern(), classname);

            reportLogTagArray.put(reportLogobj);

            report.put(StringResolver._se_v1("").intern(), basic_format);
            report.put(StringResolver._se_v1("").intern(), meta);
            report.put(StringResolver._se_v1("").intern(), reportLogTagArray);
        } catch (JSONException e) {
            return "";
        }
        return report.toString();
    }

    /**
     * The subdirectory is created on first use; if creation fails, the later file write throws and
     * saveCrash ends quietly.
     */
    private File getCrashDir() {
        File dir = new File(context.getExternalCacheDir(), StringResolver._se_v1("").intern());
        if (!dir.exists()) {
            dir.mkdir();
        }
        return dir;
    }

    /**
     * Joins the lines with no separator, so line breaks are dropped; after an IOException it
     * returns whatever was read before the failure.
     */
    public String readFile(File file) {
        StringBuilder result = new StringBuilder();
        try{
            BufferedReader br = new BufferedReader(new FileReader(file));//构造一个BufferedReader类来读取文件
            String s = null;
            while((s = br.readLine())!=null){//使用readLine方法，一次读一行
                result.append(s);
            }
            br.close();
        }catch(IOException e){
            e.printStackTrace();
        }
        return result.toString();
    }

    /**
     * Must run before any crash can be captured; the handler current at this moment becomes the
     * one crashes are passed on to.
     */
    public void register() {
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(CrashReporter.this);
    }

    /**
     * When no handler existed at register time, this leaves the reporter installed.
     */
    public void unregister() {
        if (defaultHandler != null) {
            Thread.setDefaultUncaughtExceptionHandler(defaultHandler);
        }
    }

    /**
     * Uploads cached reports only when the storage state check passes; any exception while listing
     * or posting is swallowed.
     */
    public void sendCachedCrashes() {
        if (!Environment.getExternalStorageState().equals(StringResolver._se_v1("").intern()))
            return;
        try {
            File dir = getCrashDir();
            if (dir != null && dir.listFiles() != null) {
                File[] crashReports = dir.listFiles();
                // Only the first 10 cached reports are sent; every file is deleted afterwards
                for (int i = 0; i < crashReports.length; i++) {
                    final File file = crashReports[i];
                    if (i < 10) {
                        // The file is deleted in both callbacks, so a report is sent at most once
                        // whether the upload succeeds or fails. File.listFiles gives no fixed
                        // order, so which ten reports are sent is not defined.
                        postReport(readFile(file), new Callback() {
                            @Override
                            public void onFailure(Call call, IOException e) {
                                try {
                                    file.delete();
                                } catch (Exception exception) {
                                }
                            }

                            @Override
                            public void onResponse(Call call, Response response) {
                                try {
                                    file.delete();
                                } catch (Exception exception) {
                                }
                            }
                        });
                    } else {
                        try {
                            file.delete();
                        } catch (Exception exception) {
                        }
                    }
                }
            }
        } catch (Exception exception) {

        }
    }

    @Override
    public void uncaughtException(Thread t, Throwable e) {
        try {
            saveCrash(e);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        if (defaultHandler != null) {
            defaultHandler.uncaughtException(t, e);
        } else {
            Process.killProcess(Process.myPid());
        }
    }
}
