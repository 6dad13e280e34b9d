/*
 * File helpers for the app's private files directory. Paths are built as filesDir/<resolved
 * subdirectory>/fileName, and readFileFromDir and writeFileToDir delegate to readFile and
 * writeFile. getFileDigest hashes a file with MessageDigest and renders the result with
 * bytesToHex. Errors are logged or printed, never rethrown, and closeQuietly releases readers and
 * writers in finally blocks.
 */
package cn.jiguang.util;

import android.content.Context;
import android.text.TextUtils;

import apkmanager.stringen.v1.StringResolver;

import cn.jiguang.log.JLogger;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.security.MessageDigest;

public class FileUtils {

  private static final char[] hexChars =
      new char[] {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'};


  public static String getFilePath(Context context) {
    return context.getFilesDir() + File.separator + StringResolver._se_v1("").intern();
  }

  /**
   * Returns null when context is null, when the file is missing, or on any error.
   */
  public static String readFileFromDir(Context context, String fileName) {
    if (null == context) {
      return null;
    }

    try {
      StringBuilder pathBuilder = new StringBuilder();
      pathBuilder.append(context.getFilesDir())
          .append(File.separator)
          .append(StringResolver._se_v1("").intern())
          .append(File.separator)
          .append(fileName);

      return readFile(new File(pathBuilder.toString()));
    } catch (Throwable e) {
      JLogger.fatal(StringResolver._se_v1("").intern(), StringResolver._se_v1("").intern() + e.getMessage());
    }
    return null;
  }

  public static String readFile(File file) {
    BufferedReader bufferedReader = null;
    try {
      String result = "";
      if (file.exists()) {
        bufferedReader = new BufferedReader(new FileReader(file));
        // Only the first line is returned and the rest of the file is ignored; an empty file gives
        // null from readLine.
        result = bufferedReader.readLine();
        return result;
      }
    } catch (Throwable e) {
      JLogger.fatal(StringResolver._se_v1("").intern(), StringResolver._se_v1("").intern() + e.getMessage());
    } finally {
      closeQuietly(bufferedReader);
    }
    return null;
  }

  // 计算某文件的摘要（十六进制）
  public static String getFileDigest(String path) {
      // Returns an uppercase hex digest of the whole file, or "" if the file is missing or any
      // step fails; the algorithm name comes from the resolved string.
      final String tag = StringResolver._se_v1("").intern();
      final String baseTag = path + StringResolver._se_v1("").intern();
      String digestHex = "";
      FileInputStream fis = null;
      try {
        File file = new File(path);
        JLogger.debug(tag, path + StringResolver._se_v1("").intern() + file.exists() + StringResolver._se_v1("").intern() + file.length());
        MessageDigest md = MessageDigest.getInstance(StringResolver._se_v1("").intern());
        fis = new FileInputStream(path);
        byte[] buffer = new byte[8 * 1024];
        int length = -1;
        // Streams the file in 8 KB chunks so it is never loaded whole, and only the bytes actually
        // read are fed to the digest.
        while ((length = fis.read(buffer)) != -1) {
            md.update(buffer, 0, length);
        }
        fis.close();
        digestHex = bytesToHex(md.digest());
      } catch (Exception e) {
          if (null != fis) {
              try {
                  fis.close();
              } catch (IOException e1) {
                  e1.printStackTrace();
              }
          }
          e.printStackTrace();
      }
    JLogger.debug(tag, baseTag + digestHex);
    return digestHex;
  }

  /**
   * bytes to hex string.
   */
  public static String bytesToHex(byte[] hash) {
    // Two hex characters per byte. For example, byte 0xAB (-85) gives (0xAB & 0xF0) >>> 4 = 10,
    // which is 'A', and 0xAB & 0x0F = 11, which is 'B'. The masks drop the sign bits that Java
    // adds to negative bytes.
    StringBuilder hex = new StringBuilder(hash.length * 2);
    for (int i = 0; i < hash.length; i++) {
      hex.append(hexChars[(hash[i] & 0xF0) >>> 4]);
      hex.append(hexChars[hash[i] & 0x0F]);
    }
    return hex.toString();
  }

  /**
   * Does nothing when context is null; otherwise it writes content to the same path that
   * readFileFromDir reads.
   */
  public static void writeFileToDir(Context context, String fileName, String content) {
    if (null == context) {
      return;
    }
    try {
      StringBuilder pathBuilder = new StringBuilder();
      pathBuilder.append(context.getFilesDir())
          .append(File.separator)
          .append(StringResolver._se_v1("").intern())
          .append(File.separator)
          .append(fileName);

      writeFile(new File(pathBuilder.toString()), content);
    } catch (Throwable e) {
      JLogger.fatal(StringResolver._se_v1("").intern(), StringResolver._se_v1("").intern() + e.getMessage());
    }
  }

  public static void closeQuietly(Closeable res) {
    try {
      if (null != res) {
        res.close();
      }
    } catch (Throwable e) {
      // ignore
    }
  }

  public static void writeFile(File file, String toFileStr) {
    BufferedWriter bufferedWriter = null;
    try {
      // An empty or null string deletes an existing file instead of writing it, so writing ""
      // clears a stored value.
      if (file.exists() && TextUtils.isEmpty(toFileStr)) {
        file.delete();
        return;
      }

      File tempFile = file.getParentFile();
      if (!tempFile.exists()) {
        tempFile.mkdirs();
      }
      if (!file.exists()) {
        file.createNewFile();
      }

      // FileWriter truncates the file, so the new content replaces the old content instead of
      // being appended to it.
      bufferedWriter = new BufferedWriter(new FileWriter(file));

      bufferedWriter.write(toFileStr);

      bufferedWriter.flush();
    } catch (Throwable e) {
      JLogger.fatal(StringResolver._se_v1("").intern(), StringResolver._se_v1("").intern() + e.getMessage());
    } finally {
      closeQuietly(bufferedWriter);
    }
  }
}
