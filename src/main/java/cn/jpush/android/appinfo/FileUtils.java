/*
 * Resolves storage paths under the app's internal files directory or its external Pictures
 * directory, creates those directories, and reads and writes small files there. prepareDirectory,
 * prepareCacheDir and findExistingFile use external storage when cn.jpush.android.ac.a_2.a()
 * returns true. Otherwise they use internal storage through ensureDirectory and getFileInDir.
 * trimOldFiles limits how many entries a directory holds by deleting its least recently modified
 * entry through deleteRecursively. Writes go through writeBytesInternal, which creates the file
 * and its missing parents before opening the stream.
 */
package cn.jpush.android.appinfo;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import apkmanager.stringen.v1.StringResolver;

import cn.jpush.android.helper.Logger;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.Arrays;
import java.util.Comparator;

/**
 * 获取文件路径
 */
public class FileUtils {

  /**
   * Returns null after logging when there is no context or getFilesDir() gives null.
   * ensureDirectory and trimOldFiles treat that null as nothing to do.
   */
  public static File getFileInDir(Context ctx, String path) {
    if (ctx != null) {
      File filesDir = ctx.getFilesDir();
      if (filesDir != null) {
        return new File(filesDir, path);
      }
    }
    String msg = StringResolver._se_v1("").intern() + path;
    Logger.w(StringResolver._se_v1("").intern(), msg);
    return null;
  }

  /**
   * Read Java objects form cache file.
   */
  public static Object readObject(File file) throws IOException, ClassNotFoundException {
    ObjectInputStream ois = null;
    // A null, missing or directory argument yields null instead of an exception. Errors while
    // opening or deserializing still propagate, and the finally block closes the stream.
    if (file != null && file.exists() && !file.isDirectory()) {
      try {
        ois = new ObjectInputStream(new FileInputStream(file));
        Object obj = ois.readObject();
        return obj;
      } finally {
        MiscUtils.closeQuietly((Closeable) ois);
      }
    }
    return null;
  }

  public static String prepareDirectory(Context ctx, String parent, int reserve) {
    // Same as the four-argument overload with cleanup enabled.
    return prepareDirectory(ctx, parent, reserve, true);
  }

  public static String prepareDirectory(Context ctx, String parent, int reserve, boolean cleanup) {
    if (ctx == null) {
      return null;
    }

    File baseCache = null;

    try {
      String dir = null;

      boolean extraStorageAvailable = cn.jpush.android.ac.a_2.a();

      // On the external branch the path is built by hand with a trailing separator. On the
      // internal branch ensureDirectory builds it and appends the separator itself.
      if (extraStorageAvailable) {
        String prefix = ctx.getExternalFilesDir(Environment.DIRECTORY_PICTURES)
            .getAbsolutePath();
        dir = prefix + File.separator + parent + File.separator;
        baseCache = new File(dir);

        if (!baseCache.exists()) {
          baseCache.mkdirs();
        }
      } else {
        String location = parent + File.separator;
        dir = ensureDirectory(ctx, location);

      }

      if (cleanup) {
        // baseCache stays null on the internal branch, so trimOldFiles falls back to
        // getFileInDir(ctx, parent) there.
        trimOldFiles(ctx, parent, reserve, baseCache);
      }

      return dir;

    } catch (Throwable t) {
      // Any failure yields an empty string, including getExternalFilesDir returning null. Null is
      // returned only for a null context.
      return "";
    }
  }

  /**
   * Deletes at most one entry per call. When the directory holds more than reserve entries, they
   * are sorted newest first by lastModified and the oldest is removed. Example: with reserve 10
   * and 12 entries, one call leaves 11.
   */
  private static void trimOldFiles(Context ctx, String parent, int reserve, File baseCache) {
    if (baseCache == null) {
      baseCache = getFileInDir(ctx, parent);
    }

    if (baseCache == null) {
      return;
    }

    if (baseCache.exists() && baseCache.isDirectory()) {
      File[] files = baseCache.listFiles();
      int count = files != null ? files.length : 0;

      if (files != null && count > reserve) {
        // sort files as timestamp
        Arrays.sort(files, new Comparator<File>() {
          public int compareByModified(File f1, File f2) {
            if (f1.lastModified() > f2.lastModified()) {
              return -1;
            } else if (f1.lastModified() < f2.lastModified()) {
              return 1; // Less
            } else {
              return 0; // Equal
            }
          }

          @Override
          public int compare(File lhs, File rhs) {
            return compareByModified(lhs, rhs);
          }

        });

        // After the descending sort, the last index holds the oldest entry.
        File toDelete = files[count - 1];
        deleteRecursively(toDelete);

      } // if large than the preset reserve
    }
  }

  public static boolean fileExists(String path) {
    if (TextUtils.isEmpty(path)) {
      return false;
    }
    try {
      return new File(path).exists();
    } catch (Throwable t) {
      Logger.w(StringResolver._se_v1("").intern(), StringResolver._se_v1("").intern() + t);
      return false;
    }
  }

  /**
   * Write content into file.
   *
   * @param path Absolute path of the the cache file.
   * @return If failed, return false
   */
  public static boolean writeString(String path, String content) {
    try {
      byte[] data = null;
      // A null content writes an empty file, because writeBytesInternal turns null data into zero
      // bytes. An unsupported charset name throws inside the try and returns false.
      if (content != null) {
        data = content.getBytes(StringResolver._se_v1("").intern());
      }
      return writeBytesInternal(path, data);
    } catch (Exception e) {
      Logger.w(StringResolver._se_v1("").intern(), StringResolver._se_v1("").intern() + e);
      return false;
    }
  }

  /**
   * Write bytes into file.
   *
   * @param path Absolute path of the the cache file.
   * @return If failed, return false
   */
  public static boolean writeBytes(String path, byte[] data) {
    // Unlike writeString, null or empty data is rejected here and the file is left untouched.
    if (data == null || data.length <= 0) {
      return false;
    }
    return writeBytesInternal(path, data);
  }

  /**
   * Make sure the specified directory is ready
   *
   * @return Absolute path with '/' in the end. <br>
   * Return empty string if any exception
   */
  public static String ensureDirectory(Context ctx, String location) {
    try {
      File baseDir = getFileInDir(ctx, location);

      if (baseDir == null) {
        Logger.w(StringResolver._se_v1("").intern(), location + StringResolver._se_v1("").intern());
        return "";
      }

      // A plain file at the directory path is deleted so that mkdirs can create the directory in
      // its place.
      if (baseDir.isFile()) {
        baseDir.delete();
      }

      if (!baseDir.exists()) {
        baseDir.mkdirs();
      }

      // The trailing separator lets callers append a file name directly.
      return baseDir.getAbsolutePath() + File.separator;
    } catch (Throwable t) {
      return "";
    }
  }

  /**
   * Cuts the path at the first occurrence of one resolved marker, but only when that marker
   * appears after index 0. It then returns what follows the last occurrence of a second resolved
   * string. If the second string is absent, lastIndexOf gives -1 and the whole remaining text is
   * returned.
   */
  public static String getFileName(String cdmPath) {
    if (TextUtils.isEmpty(cdmPath)) {
      return "";
    } else {
      String tmp = null;
      String qs = StringResolver._se_v1("").intern();
      int index = cdmPath.indexOf(qs);

      if (index > 0) {
        tmp = cdmPath.substring(0, index);

        if (TextUtils.isEmpty(tmp)) {
          return "";
        }
      } else {
        tmp = cdmPath;
      }

      int spIndex = tmp.lastIndexOf(StringResolver._se_v1("").intern());
      return tmp.substring(spIndex + 1);
    }
  }

  public static void createFileIfMissing(File f) {
    // An existing file is left alone. A failure to create the file is swallowed, so the later
    // FileOutputStream open reports it.
    if (f == null || f.exists()) {
      return;
    }
    File parent = f.getParentFile();
    if (parent != null && !parent.exists()) {
      parent.mkdirs();
    }
    try {
      f.createNewFile();
    } catch (Throwable t) {
    }
  }

  public static boolean saveText(String path, String info) {
    boolean result = false;

    Logger.v(StringResolver._se_v1("").intern(), StringResolver._se_v1("").intern() + path
        + StringResolver._se_v1("").intern() + info);

    // Null or empty info skips the write and returns false. The path and content are still logged
    // before this check.
    if (!TextUtils.isEmpty(info)) {
      result = writeString(path, info);
    }

    return result;
  }

  private static boolean writeBytesInternal(String path, byte[] data) {
    if (TextUtils.isEmpty(path)) {
      return false;
    }
    if (data == null) {
      // The file is then created or truncated to zero length.
      data = new byte[0];
    }

    FileOutputStream fos = null;

    try {
      File file = new File(path);
      createFileIfMissing(file);

      // The stream opens without append, so any existing content is replaced.
      fos = new FileOutputStream(file);
      fos.write(data);

      return true;

    } catch (Exception e) {
      Logger.w(StringResolver._se_v1("").intern(), StringResolver._se_v1("").intern()
          + e + StringResolver._se_v1("").intern() + path);
      return false;
    } finally {
      MiscUtils.closeQuietly(fos);
    }
  }

  public static String prepareCacheDir(Context ctx, String dirName) {
    // All cache directories share one resolved parent folder. On internal storage that parent is
    // trimmed to 10 entries before the subdirectory is ensured. The external branch does no
    // trimming.
    String parent = StringResolver._se_v1("").intern();
    try {
      String dir = null;

      if (cn.jpush.android.ac.a_2.a()) {
        String prefix = ctx.getExternalFilesDir(Environment.DIRECTORY_PICTURES)
            .getAbsolutePath();
        dir = prefix + File.separator + dirName + File.separator;
        File baseCache = new File(dir);
        if (!baseCache.exists()) {
          baseCache.mkdirs();
        }
        return dir;
      } else {
        //清理内部空间多余文件
        trimOldFiles(ctx, parent, 10, null);
        //使用内部空间
        String location = parent + File.separator + dirName;
        return ensureDirectory(ctx, location);
      }
    } catch (Throwable t) {
      return "";
    }
  }

  /**
   * Returns the result of deleting the top item only, and nested deletes are not checked. If a
   * child survives, the final delete returns false. A null argument throws NullPointerException
   * inside the try, which is logged and returned as false.
   */
  public static boolean deleteRecursively(File deleteFileCache) {
    try {

      if (!deleteFileCache.exists()) {
        return false;
      }

      if (deleteFileCache.isFile()) {
        return deleteFileCache.delete();
      }

      String[] children = deleteFileCache.list();
      if (children != null) {
        for (String child : children) {
          File item = new File(deleteFileCache, child);
          if (item.isDirectory()) {
            deleteRecursively(item);
          } else {
            item.delete();
          }
        }
      }
      return deleteFileCache.delete();
    } catch (Exception e) {
      Logger.e(StringResolver._se_v1("").intern(),
          StringResolver._se_v1("").intern());
      return false;
    }
  }

  /**
   * Checks only for existence under the same root that prepareCacheDir would choose and creates
   * nothing. It returns the path without a trailing separator, or an empty string.
   */
  public static String findExistingFile(Context ctx, String dirName) {
    final String tag = StringResolver._se_v1("").intern();

    try {
      String root = null;
      if (cn.jpush.android.ac.a_2.a()) {
        root = ctx.getExternalFilesDir(Environment.DIRECTORY_PICTURES)
            .getAbsolutePath();
      } else {
        root = ctx.getFilesDir().getAbsolutePath();
      }
      String path = root + File.separator + dirName;

      File f = new File(path);
      if (f.exists()) {
        return path;
      } else {
        Logger.ww(tag,
            StringResolver._se_v1("").intern());
        return "";
      }
    } catch (Throwable e) {
      Logger.ww(tag,
          StringResolver._se_v1("").intern() + e);
      return "";
    }
  }

}
