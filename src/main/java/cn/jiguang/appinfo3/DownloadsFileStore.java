/*
 * Stores and loads one small text entry through the Android media content provider. When both the
 * device and the app's target SDK are at level 29 or above, it uses the Downloads collection;
 * otherwise it uses a Files collection backed by a real file under a configured directory. The
 * public read and write methods follow the same order: ensureBaseDir, then toRelativeName, then
 * locate or insert a provider row, then open a stream on its Uri. On any failure they delete that
 * row. The insert paths read the static baseDir, so it must be set before them, which both entry
 * points do.
 */
package cn.jiguang.appinfo3;

import android.annotation.TargetApi;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;

import apkmanager.stringen.v1.StringResolver;
import cn.jiguang.log2.Logger2;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Keeps no per-instance state; all methods are static and share only baseDir.
 */
@TargetApi(Build.VERSION_CODES.KITKAT)
public class DownloadsFileStore {
    /**
     * Set lazily by ensureBaseDir and left unchanged once non-empty; a parent path written into
     * inserted rows and used for on-disk files.
     */
    private static String baseDir;

    /**
     * Queries the Downloads collection with a one-column projection and a single selection
     * argument (the name plus a resolved suffix). The Uri is built from the first row's integer
     * id. With no rows and z true it inserts a new row instead. A null cursor or any exception
     * yields null, or whatever Uri was already built, and the cursor is always closed.
     */
    private static Uri findDownloadUri(Context context, String str, boolean z) {
        String internStr = StringResolver.resolve("").intern();
        Cursor cursor = null;
        Uri uri = null;
        try {
            String internStr2 = StringResolver.resolve("").intern();
            cursor = context.getApplicationContext().getContentResolver().query(MediaStore.Downloads.EXTERNAL_CONTENT_URI, new String[]{internStr}, internStr2, new String[]{str + StringResolver.resolve("").intern()}, null);
            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    int i = cursor.getInt(cursor.getColumnIndex(internStr));
                    uri = Uri.withAppendedPath(MediaStore.Downloads.EXTERNAL_CONTENT_URI, String.valueOf(i));
                    Logger2.debug(StringResolver.resolve("").intern(), StringResolver.resolve("").intern() + uri.toString());
                } else if (z) {
                    uri = insertDownloadUri(context, str);
                }
            }
        } catch (Throwable unused) {
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return uri;
    }

    /**
     * Works like findDownloadUri on the Files collection, with every column projected, but always
     * inserts when nothing matches. For example, zero rows leads to insertFileUri, which also
     * creates the file on disk.
     */
    private static Uri findFileUri(Context context, String str) {
        String internStr = StringResolver.resolve("").intern();
        Cursor cursor = null;
        Uri uri = null;
        try {
            cursor = context.getApplicationContext().getContentResolver().query(MediaStore.Files.getContentUri(internStr), null, StringResolver.resolve("").intern(), new String[]{str}, null);
            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    int i = cursor.getInt(cursor.getColumnIndex(StringResolver.resolve("").intern()));
                    uri = Uri.withAppendedPath(MediaStore.Files.getContentUri(internStr), String.valueOf(i));
                    Logger2.debug(StringResolver.resolve("").intern(), StringResolver.resolve("").intern() + uri.toString());
                } else {
                    uri = insertFileUri(context, str);
                }
            }
        } catch (Throwable unused) {
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return uri;
    }

    /**
     * Used by both public methods on the scoped-storage branch, so even a read of a missing entry
     * creates an empty row.
     */
    private static Uri findOrCreateDownloadUri(Context context, String str) {
        return findDownloadUri(context, str, true);
    }

    /**
     * Inserts a Downloads row holding the name, a fixed resolved value, baseDir and the integer 1.
     * If the insert fails or returns null, the method gives back null.
     */
    private static Uri insertDownloadUri(Context context, String str) {
        Uri uri = null;
        try {
            ContentResolver contentResolver = context.getApplicationContext().getContentResolver();
            ContentValues contentValues = new ContentValues();
            contentValues.put(StringResolver.resolve("").intern(), str);
            contentValues.put(StringResolver.resolve("").intern(), StringResolver.resolve("").intern());
            contentValues.put(StringResolver.resolve("").intern(), baseDir);
            contentValues.put(StringResolver.resolve("").intern(), 1);
            uri = contentResolver.insert(MediaStore.Downloads.EXTERNAL_CONTENT_URI, contentValues);
            Logger2.debug(StringResolver.resolve("").intern(), StringResolver.resolve("").intern() + uri.toString());
        } catch (Throwable unused) {
        }
        return uri;
    }

    /**
     * Creates the backing file first, then records its absolute path (or "" if creation failed) in
     * the new Files row.
     */
    private static Uri insertFileUri(Context context, String str) {
        Uri uri = null;
        try {
            String ensurePath = ensurePath(str);
            ContentResolver contentResolver = context.getApplicationContext().getContentResolver();
            ContentValues contentValues = new ContentValues();
            contentValues.put(StringResolver.resolve("").intern(), str);
            contentValues.put(StringResolver.resolve("").intern(), ensurePath);
            contentValues.put(StringResolver.resolve("").intern(), StringResolver.resolve("").intern());
            uri = contentResolver.insert(MediaStore.Files.getContentUri(StringResolver.resolve("").intern()), contentValues);
            Logger2.debug(StringResolver.resolve("").intern(), StringResolver.resolve("").intern() + uri.toString());
        } catch (Throwable unused) {
        }
        return uri;
    }

    /**
     * Returns "" for a null context or empty name, and also when any step fails.
     */
    public static String readDownloadText(Context context, String name) {
        String logString = "";
        String internStr = StringResolver.resolve("").intern();
        if (context != null && !TextUtils.isEmpty(name)) {
            ensureBaseDir(context);
            String relativeName = toRelativeName(context, name);
            Uri uri = null;
            InputStream inputStream = null;
            try {
                // Both the device SDK and the app's target SDK must be 29 or above to take the
                // Downloads path; if either is lower, the legacy Files path is used.
                if (Build.VERSION.SDK_INT >= 29 && context.getApplicationInfo().targetSdkVersion >= 29) {
                    uri = findOrCreateDownloadUri(context, relativeName);
                } else {
                    uri = findFileUri(context, relativeName);
                }
                // Null results are turned into exceptions so they reach the same cleanup as
                // provider errors.
                if (uri == null) {
                    throw new IOException(StringResolver.resolve("").intern());
                }
                inputStream = context.getApplicationContext().getContentResolver().openInputStream(uri);
                if (inputStream == null) {
                    throw new IOException(StringResolver.resolve("").intern());
                }
                logString = FileUtils.readDecodedText(inputStream);
                Logger2.debug(internStr, StringResolver.resolve("").intern() + logString);
            } catch (Throwable unused) {
                // a failed read drops the store entry
                if (uri != null) {
                    // If the delete itself throws, the stream is closed here and the error
                    // propagates, because the close after the try would be skipped.
                    try {
                        int delete = context.getApplicationContext().getContentResolver().delete(uri, null, null);
                        Logger2.debug(internStr, StringResolver.resolve("").intern() + delete);
                    } catch (Throwable th) {
                        StreamUtils.closeQuietly((Closeable) inputStream);
                        throw th;
                    }
                }
            }
            // Reached after success or after a cleanup that did not throw; logString stays ""
            // unless the decode completed.
            StreamUtils.closeQuietly((Closeable) inputStream);
            return logString;
        }
        Logger2.debug(internStr, StringResolver.resolve("").intern());
        return "";
    }

    /**
     * Returns true only if the bytes were written and flushed. Empty content is rejected like an
     * empty name.
     */
    public static boolean writeDownloadText(Context context, String name, String content) {
        String internStr = StringResolver.resolve("").intern();
        boolean written = false;
        if (context != null && !TextUtils.isEmpty(name) && !TextUtils.isEmpty(content)) {
            ensureBaseDir(context);
            String relativeName = toRelativeName(context, name);
            Uri uri = null;
            OutputStream outputStream = null;
            try {
                int sdkInt = Build.VERSION.SDK_INT;
                if (sdkInt >= 29 && context.getApplicationInfo().targetSdkVersion >= 29) {
                    uri = findOrCreateDownloadUri(context, relativeName);
                } else {
                    uri = findFileUri(context, relativeName);
                }
                if (uri == null) {
                    throw new IOException(StringResolver.resolve("").intern());
                }
                outputStream = context.getApplicationContext().getContentResolver().openOutputStream(uri);
                if (outputStream == null) {
                    throw new IOException(StringResolver.resolve("").intern());
                }
                // getBytes uses the platform default charset.
                outputStream.write(content.getBytes());
                outputStream.flush();
                Logger2.debug(internStr, StringResolver.resolve("").intern() + relativeName + StringResolver.resolve("").intern());
                // Set before markComplete, which swallows its own errors, so a failed update does
                // not make the method report failure.
                written = true;
                // Repeats the same version gate used to pick the Uri, so only rows from the
                // Downloads collection are updated afterwards.
                if (sdkInt >= 29 && context.getApplicationInfo().targetSdkVersion >= 29) {
                    markComplete(context, uri);
                }
            } catch (Throwable unused) {
                // a failed write drops the store entry
                if (uri != null) {
                    try {
                        int delete = context.getApplicationContext().getContentResolver().delete(uri, null, null);
                        Logger2.debug(internStr, StringResolver.resolve("").intern() + delete);
                    } catch (Throwable th) {
                        StreamUtils.closeQuietly(outputStream);
                        throw th;
                    }
                }
            }
            StreamUtils.closeQuietly(outputStream);
            return written;
        }
        Logger2.debug(internStr, StringResolver.resolve("").intern());
        return false;
    }

    /**
     * Computes baseDir only while it is empty. On the legacy branch, an empty config string leaves
     * it unset, so the next call tries again.
     */
    private static void ensureBaseDir(Context context) {
        if (context == null) {
            Logger2.debug(StringResolver.resolve("").intern(), StringResolver.resolve("").intern());
        } else if (TextUtils.isEmpty(baseDir)) {
            if (Build.VERSION.SDK_INT < 29 || context.getApplicationInfo().targetSdkVersion < 29) {
                String queryConfigString = PackageHelper.queryConfigString(context);
                if (TextUtils.isEmpty(queryConfigString)) {
                    return;
                }
                // The directory becomes the configured path plus a resolved subfolder.
                baseDir = queryConfigString + File.separator + StringResolver.resolve("").intern();
                return;
            }
            // A relative path under the standard Downloads directory name plus a resolved
            // subfolder.
            baseDir = Environment.DIRECTORY_DOWNLOADS + File.separator + StringResolver.resolve("").intern();
        }
    }

    /**
     * Joins baseDir and the name, creating missing parent directories and an empty file. For
     * example, baseDir "d/s" with name "n" gives file "d/s/n", and its absolute path is returned.
     * Any error returns "".
     */
    private static String ensurePath(String str) {
        try {
            File file = new File(baseDir + File.separator + str);
            if (!file.getParentFile().exists()) {
                file.getParentFile().mkdirs();
            }
            if (!file.exists()) {
                file.createNewFile();
            }
            return file.getAbsolutePath();
        } catch (Throwable unused) {
            return "";
        }
    }

    /**
     * Writes integer 0 under a resolved key on the row; update errors are ignored.
     */
    private static void markComplete(Context context, Uri uri) {
        String str = StringResolver.resolve("").intern() + uri.toString();
        Logger2.debug(StringResolver.resolve("").intern(), str);
        try {
            ContentResolver contentResolver = context.getApplicationContext().getContentResolver();
            ContentValues contentValues = new ContentValues();
            contentValues.put(StringResolver.resolve("").intern(), 0);
            contentResolver.update(uri, contentValues, null, null);
        } catch (Throwable unused) {
        }
    }

    /**
     * On the legacy branch it wraps the name in a resolved prefix and suffix; on the scoped branch
     * it passes the name through unchanged. A null context or empty name gives "".
     */
    private static String toRelativeName(Context context, String str) {
        if (context == null || TextUtils.isEmpty(str)) {
            Logger2.debug(StringResolver.resolve("").intern(), StringResolver.resolve("").intern());
            return "";
        } else if (Build.VERSION.SDK_INT < 29 || context.getApplicationInfo().targetSdkVersion < 29) {
            return StringResolver.resolve("").intern() + str + StringResolver.resolve("").intern();
        } else {
            return str;
        }
    }
}
