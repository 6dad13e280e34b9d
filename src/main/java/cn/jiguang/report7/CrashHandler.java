/*
 * Installs itself as the process-wide uncaught exception handler, turns each crash into a JSON
 * report, writes that report to a file and queues an upload. A successful upload deletes the file
 * only when the server's reply carries an "ok" code. The shared path field carries the newest file
 * name from newFileName into saveReport and then sendReport, so each report is written before its
 * upload is queued. init sends a startup report along the same save-then-send route. resend later
 * rescans a report directory and retries any files that are still there. Uploads are skipped while
 * ServerTimeSync reports the context as unregistered, so those files stay on disk for a later
 * resend.
 */
package cn.jiguang.report7;

import android.content.Context;
import android.text.TextUtils;

import apkmanager.stringen.v1.StringResolver;

import cn.jiguang.appinfo3.DateUtils;
import cn.jiguang.appinfo3.FileUtils;
import cn.jiguang.core2.ServerTimeSync;
import cn.jiguang.executor.ExecutorManager;
import cn.jiguang.executor.TaskCallback;
import cn.jiguang.internal.JConstants;
import cn.jiguang.log2.Logger2;
import cn.jiguang.uuid.ErrorContext;
import cn.jiguang.uuid.ReportInfo;

import java.io.File;
import java.io.FilenameFilter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Is used as a singleton; the private constructor means every caller of getInstance shares the
 * same collector, path and saved previous handler.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
    private static CrashHandler INSTANCE = new CrashHandler();
    /**
     * Is captured only on the first register call, so calling register again cannot replace it
     * with this instance.
     */
    private Thread.UncaughtExceptionHandler defaultHandler = null;
    /**
     * Holds the file name of the most recent report; init's background task and handleCrash each
     * assign it right before saving and sending.
     */
    private String path;
    
    private CrashHandler() {
        collector = new ReportCollector();
    }
    
    public static CrashHandler getInstance() {
        return INSTANCE;
    }
    
    /**
     * Returns null both for an empty file and for text that is not valid JSON, so callers such as
     * resend can simply skip unreadable files.
     */
    public static JSONObject readReport(Context context, String path) {
        String report = FileUtils.readFileText(FileUtils.fileInDir(context, path));
        if (TextUtils.isEmpty(report)) {
            return null;
        }
        
        try {
            return new JSONObject(report);
        } catch(JSONException e) {
            return null;
        }
    }
    
    /**
     * The message holds one header entry, an SDK info entry and an array of two items: first the
     * crash payload, then the collected report header tagged as a CRASH kind. Null means nothing
     * is saved or sent.
     */
    private JSONObject buildReport(Context context, Throwable t) {
        final String stacks = StringResolver._se_v1("").intern();
        final String content = StringResolver._se_v1("").intern();
        JSONObject message;
        final String mapKey = StringResolver._se_v1("").intern();
        {
            final String header_name = StringResolver._se_v1("").intern();
            final String header_value = StringResolver._se_v1("").intern();
            
            try {
                message = new JSONObject();
                message.put(header_name, header_value);
                
                JSONArray reports = new JSONArray();
                JSONObject j = new JSONObject();
                
                // An empty or null crash payload aborts the whole report, so no header-only file
                // is written for that crash.
                JSONObject payload = ReportJson.buildCrashReportJson(context, t);
                if (payload == null || payload.length() == 0) {
                    return null;
                }

                j.put(stacks, ReportJson.buildMessageJson(StringResolver._se_v1("").intern()));
                j.put(content, payload);
                reports.put(j);
                
                // The flag is true here, while init passes false for its startup report.
                message.put(mapKey, ReportJson.buildSdkInfoJson(true));
                
                final String title = StringResolver._se_v1("").intern();
                j = new JSONObject();
                // The collector is shared with init, which resets it before its own collect.
                ReportInfo reportInfo = collector.collect();
                reportInfo.setKind(ReportInfo.Kind.CRASH, "", true);
                j.put(stacks, ReportJson.buildMessageJson(title));
                j.put(content, ReportJson.buildHeaderJson(context, reportInfo));
                reports.put(j);
                
                message.put(StringResolver._se_v1("").intern(), reports);
            } catch(Throwable e) {
                String message_ = StringResolver._se_v1("").intern() + e.getMessage();
                Logger2.error(StringResolver._se_v1("").intern(), message_);
                return null;
            }
        }
        return message;
    }
    
    /**
     * The returned AnrTask is a Throwable that bundles the thread, the original exception and a
     * disabled ErrorContext; only this wrapper is serialized, while the unwrapped exception goes
     * to the previous handler.
     */
    private Throwable wrap(Thread thread, Throwable ex) {
        ErrorContext builder = new ErrorContext();
        builder.setEnabled(false);
        builder.setSource(StringResolver._se_v1("").intern());
        return new AnrTask(builder, ex, thread);
    }
    
    /**
     * A null context only logs a warning; it is called after the server confirms an upload, so the
     * file is removed only then.
     */
    public static void deleteCrashFile(Context context, String path) {
        if (context == null) {
            Logger2.warn(StringResolver._se_v1("").intern(), StringResolver._se_v1("").intern());
            return;
        }
        
        FileUtils.deleteFile(FileUtils.fileInDir(context, path));
    }
    
    /**
     * Writes nothing when the report is null, serializes to empty text, or when fileInDir yields
     * no file.
     */
    private void saveReport(Context context, JSONObject report, String path) {
        final String content = (null != report) ? report.toString() : null;
        if (TextUtils.isEmpty(content)) {
            return;
        }
        
        File file = FileUtils.fileInDir(context, path);
        if (file != null) {
            FileUtils.writeEncodedText(file, content);
        }
    }
    
    /**
     * Builds a relative name from a fixed prefix, the platform separator, the current date string
     * and a fixed suffix; only the date part varies between calls.
     */
    private String newFileName() {
        return StringResolver._se_v1("").intern() + File.separator + DateUtils.currentDateString()
                + StringResolver._se_v1("").intern();
    }
    
    private ReportCollector collector;
    /**
     * Runs an upload on the executor and keeps the relative path so that exactly this report's
     * file can be deleted once the server accepts it.
     */
    private class SendReportTask extends TaskCallback {
        Context context;
        JSONObject data;
        String path;
        
        SendReportTask(Context context, JSONObject data, String path) {
            this.context = context;
            this.data = data;
            this.path = path;
        }
        
        @Override
        public void runTask() {
            // The status code is ignored and only the body is inspected; a body that is not JSON
            // or lacks the key throws JSONException, which is swallowed, leaving the file for
            // resend.
            CrashAction.send(context, data, new CrashAction.OnResponse() {
                @Override
                public void on(int statusCode, String desc) {
                    if (desc != null) {
                        Logger2.debug(StringResolver._se_v1("").intern(), StringResolver._se_v1("").intern() + desc);
                        try {
                            final String STATUS = "code".intern();
                            final String CODE_OK = "ok".intern();
                            
                            JSONObject json = new JSONObject(desc);
                            String state = json.getString(STATUS);
                            // Any state other than exactly "ok" keeps the file on disk.
                            if (CODE_OK.equals(state)) {
                                deleteCrashFile(context, path);
                            }
                        } catch(JSONException e) {}
                    }
                }
            });
        }
    }
    
    /**
     * Resets the collector on the calling thread, then queues a background task that builds a
     * startup report with the same shape as a crash report but a single item.
     */
    public void init(final Context context) {
        Logger2.debug(StringResolver._se_v1("").intern(), StringResolver._se_v1("").intern());
        collector.reset();
        class AsyncTask extends TaskCallback {
            @Override
            public void runTask() {
                try {
                    ReportInfo reportInfo = collector.collect();
                    
                    final String header_name = StringResolver._se_v1("").intern();
                    final String header_value = StringResolver._se_v1("").intern();
                    
                    final String content = StringResolver._se_v1("").intern();
                    
                    JSONObject message = new JSONObject();
                    message.put(header_name, ReportJson.buildSdkInfoJson(false));
                    
                    JSONArray reports = new JSONArray();
                    JSONObject j = new JSONObject();
                    
                    j.put(header_name, ReportJson.buildMessageJson(header_value));
                    j.put(content, ReportJson.buildHeaderJson(context, reportInfo));
                    reports.put(j);
                    
                    message.put(StringResolver._se_v1("").intern(), reports);
                    
                    final String STATUS = StringResolver._se_v1("").intern();
                    
                    // This adds a fixed status entry at the top level, which crash reports built
                    // by buildReport do not have.
                    message.put(STATUS, StringResolver._se_v1("").intern());
                    
                    Logger2.debug(StringResolver._se_v1("").intern(),
                            StringResolver._se_v1("").intern() + message.toString());
                    
                    // Saving comes before sending so that the file already exists when a
                    // successful reply tries to delete it.
                    path = newFileName();
                    saveReport(context, message, path);
                    sendReport(context, message, path);
                } catch(Throwable e) {}
            }
        }
        
        TaskCallback task = new AsyncTask();
        ExecutorManager.execute(StringResolver._se_v1("").intern(), task);
    }
    
    /**
     * Returns without queueing when the context is null or not registered; a saved file is then
     * left in place for resend.
     */
    public void sendReport(Context context, JSONObject report, String path) {
        final String tag = StringResolver._se_v1("").intern();
        if (context == null) {
            Logger2.warn(tag, StringResolver._se_v1("").intern());
            return;
        }
        
        if(!ServerTimeSync.isRegistered(context)) return;
        
        try {
            // If the executor throws, the failure is only logged and the saved file remains.
            ExecutorManager.execute(StringResolver._se_v1("").intern(), new SendReportTask(context, report, path));
        } catch(Throwable e) {
            Logger2.error(tag, StringResolver._se_v1("").intern() + e);
        }
    }

    /**
     * The thread argument is used only for logging; the report is built from the throwable alone.
     */
    public void handleCrash(Thread thread, Throwable ex) {
        Logger2.debug(StringResolver._se_v1("").intern(), StringResolver._se_v1("").intern());
        handleCrash(ex);
    }
    
    /**
     * Uses the application context from JConstants rather than a caller's context; when none is
     * available the crash is logged and nothing is saved.
     */
    public void handleCrash(Throwable ex) {
        Context context = JConstants.getAppContext(null);
        final String tag = StringResolver._se_v1("").intern();
        if (context != null) {
            try {
                JSONObject message = buildReport(context, ex);
                if (message == null) {
                    return;
                }
                
                Logger2.debug(tag, StringResolver._se_v1("").intern() + message.toString());
                
                // A new name is taken for each crash, so an earlier report's file is not reused as
                // long as the date string has changed.
                path = newFileName();
                saveReport(context, message, path);

                sendReport(context, message, path);
            } catch(Throwable e) {}
        } else {
            Logger2.error(tag, StringResolver._se_v1("").intern());
        }
    }
    
    /**
     * Installs this instance on every call, even if it is already the default.
     */
    public void register() {
        Logger2.debug(StringResolver._se_v1("").intern(), StringResolver._se_v1("").intern());
        
        if (defaultHandler == null) {
            defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        }
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    /**
     * Queues the scan with a delay value of 10000 passed to ExecutorManager, rather than running
     * it at once.
     */
    public void resend(Context context) {
        class AsyncTask extends TaskCallback {
            Context context;
            
            AsyncTask(Context context) {
                this.context = context;
            }
            
            @Override
            public void runTask() {
                final String dir = StringResolver._se_v1("").intern();
                
                // The scan directory is built under getFilesDir, and access is checked before
                // listing so an unreadable or missing directory is skipped silently.
                File bufferDir = new File(context.getFilesDir().getAbsolutePath() +
                        File.separator + dir);
                if (
                        bufferDir.exists() &&
                        bufferDir.isDirectory() &&
                        bufferDir.canWrite() &&
                        bufferDir.canRead()
                    ) {
                    File[] blackDirs = bufferDir.listFiles(new FilenameFilter() {
                        @Override
                        public boolean accept(File dir, String name) {
                            return name.endsWith(StringResolver._se_v1("").intern());
                        }
                    });
                    
                    for (File file : blackDirs) {
                        // Joining the directory name and file name gives the relative path form
                        // that readReport and deleteCrashFile expect.
                        final String relatedPath = dir + File.separator + file.getName();
                        JSONObject record = readReport(context, relatedPath);
                        if (record == null) continue;
                        
                        // Each file is sent as its own upload, so a successful reply deletes only
                        // that file.
                        sendReport(context, record, relatedPath);
                    }
                }
            }
        }
        
        TaskCallback task = new AsyncTask(context);
        ExecutorManager.execute(StringResolver._se_v1("").intern(), task, 10000);
    }
    
    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        Logger2.debug(StringResolver._se_v1("").intern(), StringResolver._se_v1("").intern());
        
        // The report is built from the wrapped throwable, while the original exception is what
        // gets forwarded below.
        handleCrash(wrap(thread, ex));
        
        // Pass the crash on to the handler that was installed before this one
        if (defaultHandler != null && defaultHandler != this) {
            // Checking against this stops the handler from calling itself in a loop if this
            // instance was ever saved as the previous handler.
            defaultHandler.uncaughtException(thread, ex);
        }
    }
}
