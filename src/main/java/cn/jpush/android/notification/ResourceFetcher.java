/*
 * Downloads a list of resources over HTTP and writes each one under a local directory.
 * fetchResources resolves each entry to a request URL and fetches it through
 * HttpFetcher.downloadWithBackoff. It then builds a target path inside the storage or cache
 * subdirectory from FileUtils and writes the bytes only when isWithinDirectory finds the canonical
 * path under that directory. A failure on one entry makes the result false, but the loop goes on
 * with the remaining entries.
 */
package cn.jpush.android.notification;

import android.content.Context;
import android.text.TextUtils;

import apkmanager.stringen.v1.StringResolver;

import cn.jpush.android.appinfo.FileUtils;
import cn.jpush.android.helper.ErrorReporter;
import cn.jpush.android.helper.Logger;
import cn.jpush.android.net.HttpFetcher;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class ResourceFetcher {

    /**
     * Handed unchanged to HttpFetcher.downloadWithBackoff together with RETRY_INTERVAL.
     */
    private static final int MAX_RETRY = 5;
    private static final long RETRY_INTERVAL = 5000;

    /**
     * Downloads multiple resources and stores them locally.
     *
     * @param urls     list of resource URLs, relative to baseUrl or absolute
     * @param context  context
     * @param baseUrl  base URL prefix
     * @param subDir   local subdirectory for storage
     * @param useCache whether to store in cache dir
     * @return false if any resource could not be downloaded or saved
     */
    public static boolean fetchResources(ArrayList<String> urls, Context context,
                                         String baseUrl, String subDir, boolean useCache) {
        final String logTag = StringResolver._se_v1("").intern();
        Logger.v(logTag, StringResolver._se_v1("").intern() + baseUrl);

        // Starts true, so when the guard below fails (e.g. empty urls or null context) the method
        // returns true without downloading anything; urls must be non-null because size() is
        // called on it.
        boolean success = true;

        if (cn.jpush.android.ac.a_2.b(baseUrl)
                && context != null
                && urls.size() > 0
                && !TextUtils.isEmpty(subDir)) {

            for (String url : urls) {
                String absolutePrefix = StringResolver._se_v1("").intern();
                String altAbsolutePrefix = StringResolver._se_v1("").intern();

                // Entries that start with either absolute prefix are requested as given; others
                // are appended to baseUrl, e.g. img/a.png becomes baseUrl + img/a.png. A null
                // entry is passed on as null.
                String requestUrl = (url == null
                        || url.startsWith(absolutePrefix)
                        || url.startsWith(altAbsolutePrefix)) ? url : (baseUrl + url);

                byte[] data = HttpFetcher.downloadWithBackoff(requestUrl, MAX_RETRY, RETRY_INTERVAL);

                if (data != null) {
                    try {
                        String subPath = "";
                        String fileName = url;

                        // For absolute URLs, split off the directory part and keep only the file name
                        if (url.startsWith(absolutePrefix) || url.startsWith(altAbsolutePrefix)) {
                            // subPath keeps everything up to and including the last separator
                            // match. Relative entries leave subPath empty, so their whole relative
                            // path, subfolders included, is appended to the base directory.
                            subPath = url.substring(0,
                                    url.lastIndexOf(StringResolver._se_v1("").intern()) + 1);
                            fileName = FileUtils.getFileName(url);
                        }

                        String baseDir = !useCache
                                ? FileUtils.ensureDirectory(context, subDir)
                                : FileUtils.prepareCacheDir(context, subDir);
                        String dirPath = baseDir;

                        if (!TextUtils.isEmpty(subPath)) {
                            // replaceAll treats baseUrl as a regular expression, swapping the
                            // remote prefix for the local directory so the remote folder layout is
                            // repeated locally.
                            dirPath = subPath.replaceAll(baseUrl, dirPath);
                        }

                        String fullPath = dirPath + fileName;
                        // With baseDir /data/x/res, a path /data/x/res/../other/a.png resolves to
                        // /data/x/other/a.png, fails this check, and is skipped with success set
                        // to false.
                        if (!isWithinDirectory(baseDir, fullPath)) {
                            success = false;
                            continue;
                        }
                        FileUtils.writeBytes(fullPath, data);
                        Logger.v(logTag, StringResolver._se_v1("").intern() + fullPath);

                    } catch (Exception e) {
                        // Reached on write failures and on the IOException that canonicalization
                        // can throw; the entry counts as failed.
                        Logger.ww(logTag, StringResolver._se_v1("").intern(), e);
                        success = false;
                    }
                } else {
                    // A failed download is reported with code 1020 under subDir, and the loop
                    // moves on to the next entry.
                    ErrorReporter.report(subDir, 1020, null, context);
                    success = false;
                }
            }
        }

        return success;
    }

    private static boolean isWithinDirectory(String baseDir, String path) throws IOException {
        String base = new File(baseDir).getCanonicalPath();
        String target = new File(path).getCanonicalPath();
        // The appended separator makes a sibling such as /data/x/resextra fail against the base
        // /data/x/res, and it rejects the base directory itself as a target.
        String prefix = base.endsWith(File.separator) ? base : base + File.separator;
        return target.startsWith(prefix);
    }
}
