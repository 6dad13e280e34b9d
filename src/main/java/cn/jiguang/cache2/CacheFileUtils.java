package cn.jiguang.cache2;

import android.content.Context;
import android.text.TextUtils;

import apkmanager.stringen.v1.StringResolver;

import cn.jiguang.log.JLogger;
import cn.jiguang.report5.EventType;
import cn.jiguang.report5.RemoteConfig;
import cn.jiguang.dy.ReportManager;
import cn.jiguang.util.FileUtils;
import cn.jiguang.util.ProcessHelper;
import cn.jiguang.util.StringUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

import javax.crypto.Cipher;
import javax.crypto.CipherOutputStream;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class CacheFileUtils {

    /**
     * 解密文件
     *
     * @param context 上下文
     * @param encryptedFile 加密文件
     * @param bid 业务ID
     * @param ver 上报版本号
     * @param iv 加密iv
     * @return 解密缓存文件
     */
    public static File decryptToCache(Context context, File encryptedFile, int bid, int ver, String iv) {
        String UTF_8 = StringResolver._se_v1("").intern();
        String TAG = StringResolver._se_v1("").intern();

        CipherOutputStream cipherOutputStream;
        FileOutputStream fileOutputStream = null;
        FileInputStream fileInputStream = null;
        try {
            //当前运行的进程名
            String processName = StringUtils.hashString(ProcessHelper.getProcessName(context));

            if (TextUtils.isEmpty(processName)) {
                JLogger.fatal(TAG, StringResolver._se_v1("").intern());
                ReportManager.getInstance().report(context, bid, ver, EventType.EVENT_RESUME, 2, StringResolver._se_v1("").intern());
                return null;
            }

            //缓存文件名
            String key = StringUtils.hashString(processName + encryptedFile.getName());
            if (TextUtils.isEmpty(key)) {
                JLogger.fatal(TAG, StringResolver._se_v1("").intern());
                ReportManager.getInstance().report(context, bid, ver, EventType.EVENT_RESUME, 2, StringResolver._se_v1("").intern());
                return null;
            }

            File cacheFile = new File(encryptedFile.getParentFile(),
                    processName + File.separator + key + StringResolver._se_v1("").intern());

            if (cacheFile.exists()) {
                cacheFile.delete();
            }
            cacheFile.getParentFile().mkdirs();
            cacheFile.createNewFile();

            fileOutputStream = new FileOutputStream(cacheFile);
            fileInputStream = new FileInputStream(encryptedFile);

            //读取文件头部的key
            byte[] bytes = new byte[32];
            fileInputStream.read(bytes);
            String fileKey = new String(bytes, UTF_8);
            JLogger.debug(TAG, StringResolver._se_v1("").intern());
            Cipher cipher = Cipher.getInstance(StringResolver._se_v1("").intern());

            SecretKeySpec secretKeySpec = new SecretKeySpec(fileKey.getBytes(UTF_8),
                    StringResolver._se_v1("").intern());

            IvParameterSpec ivParameterSpec = new IvParameterSpec(iv.getBytes(UTF_8));
            cipher.init(Cipher.DECRYPT_MODE, secretKeySpec, ivParameterSpec);
            cipherOutputStream = new CipherOutputStream(fileOutputStream, cipher);

            byte[] cache = new byte[8192];
            int nRead;
            while ((nRead = fileInputStream.read(cache, 0, cache.length)) != -1) {
                cipherOutputStream.write(cache, 0, nRead);
            }

            FileUtils.closeQuietly(cipherOutputStream);
            String hashKey = FileUtils.getFileDigest(cacheFile.getAbsolutePath());
            JLogger.debug(TAG, StringResolver._se_v1("").intern() + hashKey);
            if (fileKey.equals(hashKey)) {
                JLogger.debug(TAG, StringResolver._se_v1("").intern());
                if (!cacheFile.exists()) {
                    ReportManager.getInstance().report(context, bid, ver, EventType.EVENT_RESUME, 2, StringResolver._se_v1("").intern());
                }
            } else {
                ReportManager.getInstance().report(context, bid, ver, EventType.EVENT_RESUME, 2, StringResolver._se_v1("").intern());
                return null;
            }
            return cacheFile;
        } catch (Throwable e) {
            JLogger.error(TAG, StringResolver._se_v1("").intern() + e.getMessage());
            ReportManager.getInstance().report(context, bid, ver, EventType.EVENT_RESUME, 2, StringResolver._se_v1("").intern() + e.getMessage());
        } finally {
            FileUtils.closeQuietly(fileOutputStream);
            FileUtils.closeQuietly(fileInputStream);
        }
        return null;
    }

    /**
     * 获取缓存文件
     *
     * @param context 上下文
     * @param md5 加密文件的md5
     * @param dy 业务ID
     * @param ver 上报版本号
     * @return cache file
     */
    public static File getCacheFile(Context context, String md5, int dy, int ver) {
        String fileName = buildFileName(md5, dy + "", ver);
        String dir = context.getFilesDir() + File.separator + StringResolver._se_v1("").intern();
        return new File(dir, fileName);
    }

    private static String buildFileName(String md5, String bid, int ver) {
        String fileName;
        if (TextUtils.isEmpty(md5)) {
            fileName = bid + ver;
        } else {
            fileName = md5;
        }
        return StringResolver._se_v1("").intern() + fileName;
    }

    /**
     * 校验下载文件
     *
     * @param encryptedFile 下载文件
     * @param remoteConfig 云控信息
     * @param checkHash 是否校验md5
     * @return 文件是否可用
     */
    public static boolean verifyFile(File encryptedFile, RemoteConfig remoteConfig, boolean checkHash) {
        String TAG = StringResolver._se_v1("").intern();
        if (encryptedFile.exists() && encryptedFile.canRead()) {
            if (checkHash) {
                if (TextUtils.isEmpty(remoteConfig.url)) {
                    JLogger.fatal(TAG, StringResolver._se_v1("").intern());
                    return false;
                }

                String hashKey = FileUtils.getFileDigest(encryptedFile.getAbsolutePath());
                if (TextUtils.isEmpty(hashKey)) {
                    JLogger.fatal(TAG, StringResolver._se_v1("").intern());
                    return false;
                }

                if (!remoteConfig.url.equalsIgnoreCase(hashKey)) {
                    encryptedFile.delete();
                    JLogger.fatal(TAG, StringResolver._se_v1("").intern() + remoteConfig.url + StringResolver._se_v1("").intern() + hashKey);
                    return false;
                }
            }

            return true;
        }

        JLogger.debug(TAG, StringResolver._se_v1("").intern() + encryptedFile.getAbsolutePath() + StringResolver._se_v1("").intern());
        return false;
    }

    /**
     * 获取缓存目录
     *
     * @param context 上下文
     * @param md5 加密文件md5
     * @param bid 上报业务id
     * @param ver 上报当前版本号
     * @return 缓存目录
     */
    public static File ensureCacheDir(Context context, String md5, int bid, int ver) {
        if (context == null)
            return null;

        String fileName = buildFileName(md5, bid + "", ver);

        File cacheDir = new File(context.getFilesDir() + File.separator + StringResolver._se_v1("").intern(),
                fileName + StringResolver._se_v1("").intern());
        boolean b = cacheDir.mkdirs();
        JLogger.debug(StringResolver._se_v1("").intern(), StringResolver._se_v1("").intern() + b);
        return cacheDir;
    }

    public static File createCacheDir(Context context, String md5, int bid, int ver) {
        String fileName = buildFileName(md5, bid + "", ver);
        File cacheDir = new File(context.getFilesDir() + File.separator + StringResolver._se_v1("").intern(),
                fileName + StringResolver._se_v1("").intern());
        boolean b = cacheDir.mkdirs();
        JLogger.debug(StringResolver._se_v1("").intern(), StringResolver._se_v1("").intern() + b);
        return cacheDir;
    }
}
