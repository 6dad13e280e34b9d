/*
 * Writes formatted log records into a file under the app's private files directory, and can delete
 * that directory. log splits a message into lines, builds one record per line from a timestamp,
 * the process name, the level and the tags, and passes each record to writeLine. writeLine queues
 * the append on an executor. The directory and file name come from the public static fields
 * cacheDir and fileName. Appends and clearFiles both synchronize on one lock, so a clear never
 * runs in the middle of an append.
 */
package cn.jiguang.log2;

import android.content.Context;
import android.util.Log;

import apkmanager.stringen.v1.Hfb866664;

import cn.jiguang.appinfo3.AppReflection;
import cn.jiguang.appinfo3.FileUtils;
import cn.jiguang.appinfo3.PackageHelper;
import cn.jiguang.executor.ExecutorManager;
import cn.jiguang.internal.JConstants;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public final class LogFile {

    /**
     * This is read when each queued write runs, not when it is queued, so changing it also
     * redirects writes that are still pending.
     */
    public static String cacheDir = "";
    public static String fileName = "";
    /**
     * One formatter is shared by every log call for the timestamp that starts each record;
     * Locale.ENGLISH keeps its output independent of the device locale.
     */
    private static final SimpleDateFormat dateFormat = new SimpleDateFormat(
            Hfb866664._se_v1("").intern(),
            Locale.ENGLISH);
    /**
     * Makes clearing and appending run one at a time, across the threads that call clearFiles and
     * the executor threads that run the writes.
     */
    private static final Object lock = new Object();

    public static void clearFiles() {
        try {
            synchronized (LogFile.lock) {
                // Falls back to the application found by reflection when the constants hold no
                // context; without either there is no files directory, so the call does nothing.
                Context ctx = JConstants.getAppContext(null);
                if (ctx == null) {
                    ctx = AppReflection.getApplication();
                }
                if (ctx == null) {
                    return;
                }
                String path = ctx.getFilesDir() + File.separator + cacheDir + File.separator;
                File catchDir = new File(path);
                // If the directory is absent there is nothing to clear, so the method returns
                // here.
                if (!catchDir.exists()) {
                    catchDir.delete();
                    return;
                }
                // listFiles returns null when the path is not a readable directory, hence the
                // check before iterating.
                if (catchDir.listFiles() != null) {
                    for (File file : catchDir.listFiles()) {
                        file.delete();
                    }
                }
                // File.delete removes only an empty directory, which is why the children are
                // deleted first.
                catchDir.delete();
            }
        } catch (Throwable throwable) {
            Logger2.warn(Hfb866664._se_v1("").intern(), Hfb866664._se_v1("").intern() + throwable.getMessage());
        }
    }

    // 在后台线程中把一行追加到日志文件
    private static void writeLine(final String line) {
        try {
            // The append runs on the executor, so this returns before the line is written, and a
            // failure inside the task shows up only as a warning from the task.
            ExecutorManager.execute(Hfb866664._se_v1("").intern(), new Runnable() {
                @Override
                public void run() {
                    try {
                        synchronized (LogFile.lock) {
                            Context ctx = JConstants.getAppContext(null);
                            if (ctx == null) {
                                ctx = AppReflection.getApplication();
                            }
                            if (ctx == null) {
                                return;
                            }
                            String path = ctx.getFilesDir() +
                                    File.separator + LogFile.cacheDir +
                                    File.separator;
                            File logFile = new File(path + LogFile.fileName);
                            File parent = logFile.getParentFile();
                            // The parent is recreated on the first write and after clearFiles has
                            // removed the directory.
                            if (!parent.exists()) {
                                parent.mkdirs();
                            }
                            // The file is created only when it is absent, so an existing file is
                            // reused and its creation is logged once.
                            if (!logFile.exists()) {
                                logFile.createNewFile();
                                Logger2.verbose(Hfb866664._se_v1("").intern(), Hfb866664._se_v1("").intern() + logFile.getName());
                            }
                            FileUtils.appendText(logFile, line + Hfb866664._se_v1("").intern());
                        }
                    } catch (Throwable throwable) {
                        Logger2.warn(Hfb866664._se_v1("").intern(), Hfb866664._se_v1("").intern() + throwable.getMessage());
                    }
                }
            });
        } catch (Throwable e) {
            String message = Hfb866664._se_v1("").intern() + e.getMessage();
            Logger2.warn(Hfb866664._se_v1("").intern(), message);
        }
    }

    /**
     * All records from one call share a timestamp taken before splitting, and each is queued
     * separately. A null msg writes nothing, even when tr is given, and a null or blank logTag is
     * replaced by a default.
     */
    public static void log(String level, String jtag, String logTag, String msg,
                           Throwable tr) {
        String recordSep = Hfb866664._se_v1("").intern();
        String defaultTag = Hfb866664._se_v1("").intern();
        if (logTag == null || logTag.trim().equals("")) {
            logTag = defaultTag;
        }
        if (msg == null) {
            return;
        }
        try {
            String datetime = dateFormat.format(new Date());
            java.io.StringReader reader = new java.io.StringReader(msg);
            // readLine splits on \n, \r or \r\n, so a two-line message yields two records and an
            // empty msg yields none.
            BufferedReader br = new BufferedReader(reader, 256);
            String line;
            String prifix = Hfb866664._se_v1("").intern()
                    + logTag + Hfb866664._se_v1("").intern();

            // The process name is looked up once per call, not once per line.
            String appName =
                    PackageHelper.getProcessName(AppReflection.getApplication());
            try {
                while ((line = br.readLine()) != null) {
                    String printString =
                            datetime +
                                    recordSep + appName + recordSep + level +
                                    Hfb866664._se_v1("").intern() +
                                    jtag + Hfb866664._se_v1("")
                                    .intern() + recordSep + prifix + line;
                    writeLine(printString);
                }
            } catch (IOException e) {
                Logger2.error(defaultTag, e.getMessage());
            }
            if (tr != null) {
                java.io.StringWriter sw = new java.io.StringWriter();
                java.io.PrintWriter pw = new java.io.PrintWriter(sw);
                tr.printStackTrace(pw);
                String stacktraceString = sw.toString();
                // The trace record leaves out appName, the tags and the prefix, and the whole
                // multi-line trace is written as a single record.
                writeLine(datetime + recordSep + level + stacktraceString);
            }
        } catch (Throwable throwable) {
            Log.w(defaultTag,
                    Hfb866664._se_v1("").intern() + throwable
                            .getMessage());
        }
    }

}
