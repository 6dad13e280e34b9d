/*
 * Prepares local copies of a push's rich-content resources: the text behind its in-app URL, and
 * any media files listed in its tag list. prepareResource reads a JSON index of CacheEntry
 * records. It reuses a cached file that still exists, or else fetches the text and writes it under
 * the key, then saves the index. It then downloads the listed files through fetchFiles and records
 * their paths in the notification extras JSON. saveIndex keeps at most 20 entries, newest by
 * lastModified, and deletes the files of the rest.
 */
package cn.jpush.android.popup;

import android.content.Context;
import android.text.TextUtils;

import apkmanager.stringen.v1.StringResolver;

import cn.jpush.android.appinfo.FileUtils;
import cn.jpush.android.appinfo.MiscUtils;
import cn.jpush.android.cache2.PushMessage;
import cn.jpush.android.helper.Logger;
import cn.jpush.android.net.HttpFetcher;
import cn.jpush.android.storage.CacheEntry;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

/**
 * 富推送资源缓存
 */
public class ResourceCache {
    /**
     * 准备资源并更新push的本地路径和extra的内容
     */
    public static PushMessage prepareResource(Context context, PushMessage push) {
        try{
            String key = push.cachedKey;
            // With no cached key, one is derived from the in-app URL; the same key names both the
            // index entry and the saved file, so the two must stay in step.
            if (TextUtils.isEmpty(key)) key = cn.jpush.android.ac.a_2.d(push.inAppUrl);
            String value = push.msgId;
            // The index is reread on every call, and changes to this map reach disk only through
            // saveIndex.
            LinkedHashMap<String, CacheEntry> map = loadIndex(context);


            CacheEntry entry = map.get(key);
            String localPath = "";
            String file = StringResolver._se_v1("").intern();
            String tag = StringResolver._se_v1("").intern();
            boolean ret2 = false;

            /* 本地缓存处理 */
            if (entry != null) {
                localPath = entry.path;
                //路径存在文件存在
                if (FileUtils.fileExists(localPath)) {
                    //更新本地路径
                    push.localPath = file + localPath;
                    //更新时间
                    entry.lastModified = System.currentTimeMillis();
                    // Refreshing both entry.lastModified and the file's mtime keeps this entry
                    // near the front when saveIndex sorts newest first and trims past 20.
                    boolean ret1 = new File(localPath).setLastModified(entry.lastModified);
                    Logger.d(tag, StringResolver._se_v1("").intern() + key + StringResolver._se_v1("").intern() + localPath + StringResolver._se_v1("").intern() + map.values().size() + StringResolver._se_v1("").intern() + ret1);
                } else {
                    //路径存在文件不在了删除标
                    map.remove(key);
                    // Clearing localPath after dropping the stale entry sends control into the
                    // download branch below.
                    localPath = "";
                    Logger.d(tag, StringResolver._se_v1("").intern());
                }
                //写到文件
                saveIndex(context, map);
            }
            /* 远程资源下载逻辑 */
            //path不存在但是url不为空处理（localPath文件不存在或者路径不存在）
            String remoteUrl = push.inAppUrl;
            // Runs both when no entry existed and when the entry's file had vanished.
            if (TextUtils.isEmpty(localPath)) {
                Logger.d(tag, StringResolver._se_v1("").intern() + remoteUrl);
                String result = null;
                boolean fetched = false;
                if (TextUtils.isEmpty(remoteUrl)) {
                    Logger.w(tag, StringResolver._se_v1("").intern());
                } else {
                    result = HttpFetcher.fetchString(remoteUrl, 5, 5000L);
                    // A null or empty response counts as a failed fetch.
                    ret2 = TextUtils.isEmpty(result);
                    fetched = !ret2;
                }
                if (!fetched) {
                    Logger.w(tag, "");
                    // Returning null here differs from the outer catch, which returns the push
                    // unchanged, so callers must handle both outcomes.
                    return null;
                }

                //判断返回的字符串生成文件保存
                String targetFile = FileUtils.prepareDirectory(context, StringResolver._se_v1("").intern(), 20) + key + StringResolver._se_v1("").intern();
                Logger.d(tag, StringResolver._se_v1("").intern() + targetFile);
                // 写到本地目录路径
                boolean ret = FileUtils.saveText(targetFile, result);
                if (ret) {
                    push.localPath = file + targetFile;
                    Logger.d(tag, StringResolver._se_v1("").intern() + key + StringResolver._se_v1("").intern() + push.localPath);
                    // The new entry is stamped with the current time, which makes it the newest
                    // candidate to keep when the index is trimmed.
                    entry = CacheEntry.create(key, targetFile, System.currentTimeMillis());
                    map.put(key, entry);
                    saveIndex(context, map);
                } else {
                    // If the write fails, localPath falls back to the remote URL and no index
                    // entry is made.
                    push.localPath = push.inAppUrl;
                }
            }
                /* 媒体资源获取逻辑，根据urls拉取相应资源 */

            if (push.tagList.size() > 0) {
                Logger.d(tag, StringResolver._se_v1("").intern() + push.tagList.toString());
                // The base is the in-app URL up to and including the last occurrence of the
                // resolved separator; relative media names are appended to it in fetchFiles.
                String baseUrl = remoteUrl.substring(0, remoteUrl.lastIndexOf(StringResolver._se_v1("").intern()) + 1);
                ArrayList<String> resList = fetchFiles(push.tagList, context, baseUrl, value);
                // fetchFiles returns null if any link failed, and then the whole push is dropped
                // by returning null, even though some files may already be on disk.
                if (resList == null) {
                    Logger.w(tag, "");
                    return null;
                }
                Logger.d(tag, StringResolver._se_v1("").intern());
                String oldExtra = push.notificationExtras;
                try {
                    JSONObject extraObj = new JSONObject(push.notificationExtras);
                    for (int i = 0; i < resList.size(); i++) {
                        // Keys are a fixed prefix plus a 1-based index, so the first saved path
                        // goes under prefix+1 and the second under prefix+2. Links whose write
                        // returned false are absent from resList, which shifts the numbering of
                        // later files.
                        extraObj.put(StringResolver._se_v1("").intern() + (i + 1), resList.get(i));
                    }
                    push.notificationExtras = extraObj.toString();
                    Logger.d(tag, StringResolver._se_v1("").intern() + push.notificationExtras);
                } catch (Throwable t) {
                    // 无法构造extra
                    push.notificationExtras = oldExtra;
                    Logger.w(tag, StringResolver._se_v1("").intern() + t.getMessage());
                }
            } else {
                Logger.d(tag, "");
            }
        }catch (Throwable th){
            // 出错时原样返回push
        }

        // Any exception above also ends here, so the push can come back with localPath already
        // changed but its extras untouched.
        return push;
    }

    private static ArrayList<String> fetchFiles(final ArrayList<String> urls, final Context context, final String preUrl, final String pnsId) {
        // Delegates with isLocl set to true, which is passed on to prepareDirectory.
        return fetchFiles(urls, context, preUrl, pnsId, true);
    }

    // 下载一个列表文件
    private static ArrayList<String> fetchFiles(final ArrayList<String> urls, final Context context, final String preUrl, final String pnsId, boolean isLocl) {
        ArrayList<String> outurls = new ArrayList<String>();
        // ret turns false on any per-link failure; outurls holds only the paths that were written.
        boolean ret = true;
        final String tag = StringResolver._se_v1("").intern();
        String desc = StringResolver._se_v1("").intern();
        desc += preUrl;
        Logger.v(tag, desc);
        try {
            // If the a_2.b check on preUrl fails, context is null, the list is empty or pnsId is
            // empty, the loop is skipped and an empty list is returned as success.
            if (cn.jpush.android.ac.a_2.b(preUrl) && context != null && urls.size() > 0 && !TextUtils.isEmpty(pnsId)) {
                Iterator iterator = urls.iterator();
                while (iterator.hasNext()) {
                    String link = (String) iterator.next();
                    final String http = StringResolver._se_v1("").intern();
                    final String https = StringResolver._se_v1("").intern();
                    String href;
                    // Links starting with neither resolved prefix count as relative and are
                    // appended to preUrl; empty links are used as they stand.
                    if (!TextUtils.isEmpty(link) && !link.startsWith(https) && !link.startsWith(http)) {
                        href = preUrl + link;
                    } else {
                        href = link;
                    }
                    byte[] content = HttpFetcher.downloadWithRetry(href, 3, 1024 * 1024);
                    boolean flag = content != null;
                    if (flag) {
                        try {
                            String fileName;
                            Logger.d(tag, StringResolver._se_v1("").intern() + link);
                            // Absolute links keep only the name from FileUtils.getFileName, while
                            // relative links keep their whole relative path, directories included.
                            if (link.startsWith(https) || link.startsWith(http)) {
                                fileName = FileUtils.getFileName(link);
                            } else {
                                fileName = link;
                            }
                            String dir = FileUtils.prepareDirectory(context, StringResolver._se_v1("").intern(), 0, isLocl);
                            String filePath = dir + fileName;
                            // Names that resolve outside dir are skipped and mark the batch as
                            // failed. For example, a relative link "../x" resolves above dir, so
                            // nothing is written for it.
                            if (!isWithinDirectory(dir, filePath)) {
                                ret = false;
                                continue;
                            }
                            boolean retWrite = FileUtils.writeBytes(filePath, content);
                            // A false result from writeBytes leaves ret true, so the returned list
                            // just becomes shorter.
                            if (retWrite) {
                                outurls.add(filePath);
                                Logger.d(tag, StringResolver._se_v1("").intern() + filePath);
                            }
                            desc = StringResolver._se_v1("").intern() + filePath + StringResolver._se_v1("").intern() + retWrite;
                            Logger.v(tag, desc);
                        } catch (Throwable ee) {
                            Logger.ww(tag, StringResolver._se_v1("").intern(), ee);
                            ret = false;
                        }
                    } else {
                        Logger.w(tag, StringResolver._se_v1("").intern() + href);
                        ret = false;
                    }
                }
                Logger.i(tag, StringResolver._se_v1("").intern() + outurls.toString());
            }
        } catch (Throwable t) {
            Logger.w(tag, StringResolver._se_v1("").intern() + t.getMessage());
            ret = false;
        }
        // null means at least one link failed; files written before the failure are not removed.
        return ret ? outurls : null;
    }

    // 判断文件路径是否位于目录之内
    private static boolean isWithinDirectory(String dir, String filePath) throws IOException {
        String base = new File(dir).getCanonicalPath();
        String target = new File(filePath).getCanonicalPath();
        // Appending the separator stops a sibling such as "/data/cache2" from matching the base
        // "/data/cache".
        String prefix = base.endsWith(File.separator) ? base : base + File.separator;
        return target.startsWith(prefix);
    }


    // 载入索引文件
    private static LinkedHashMap<String, CacheEntry> loadIndex(Context context) {
        // The result is never null: a null context, a missing index file or a parse error all give
        // an empty or partial map.
        LinkedHashMap<String, CacheEntry> out = new LinkedHashMap<String, CacheEntry>();
        String tag = StringResolver._se_v1("").intern();
        if (context == null) {
            Logger.w(tag, StringResolver._se_v1("").intern());
            return out;
        }
        FileInputStream fin = null;
        try {
            File index = FileUtils.getFileInDir(context, StringResolver._se_v1("").intern());
            if (index != null && index.exists()) {
                fin = new FileInputStream(index);
                byte[] bytes = MiscUtils.readAvailableBytes(fin);
                JSONObject json = new JSONObject(new String(bytes));

                Iterator<String> keys = json.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    CacheEntry entry = CacheEntry.fromJson(json.getJSONObject(key));
                    if (entry != null) {
                        // Entries are keyed by their own key field rather than the JSON property
                        // name, and entries that fromJson returns as null are skipped.
                        out.put(entry.key, entry);
                    }
                }
            }
        } catch (Throwable t) {
            Logger.w(tag, StringResolver._se_v1("").intern() + t.getMessage());
        } finally {
            // Closing in finally also covers the parse-failure path.
            MiscUtils.closeQuietly(fin);
        }
        return out;
    }


    // 保存索引文件并删除多余的缓存
    private static void saveIndex(Context context, LinkedHashMap<String, CacheEntry> indexMap) {
        String tag = StringResolver._se_v1("").intern();
        try {
            File index = FileUtils.getFileInDir(context, StringResolver._se_v1("").intern());
            if (index == null) {
                Logger.w(tag, StringResolver._se_v1("").intern());
                return;
            }

            JSONObject json = new JSONObject();
            // Sorting happens only above 20 entries; at 20 or fewer, insertion order is kept and
            // every entry is written.
            if (indexMap.size() > 20) {
                indexMap = sortByTime(indexMap);
            }

            int index1 = 0;
            Set<Map.Entry<String, CacheEntry>> entrys = indexMap.entrySet();
            Iterator<Map.Entry<String, CacheEntry>> iterator = entrys.iterator();
            while (iterator.hasNext()) {
                Map.Entry<String, CacheEntry> entry = iterator.next();
                CacheEntry cacheEntry = entry.getValue();
                // Only the first 20 entries are written. For example, with 22 entries sorted
                // newest first, the two oldest are dropped from the index and their files are
                // deleted.
                if (index1 < 20) {
                    json.put(entry.getKey(), cacheEntry.toJson());
                } else {
                    String fullPath = cacheEntry.path;
                    File file = new File(fullPath);
                    if (file.exists() && file.isFile()) {
                        file.delete();
                        Logger.d(tag, StringResolver._se_v1("").intern() + fullPath + StringResolver._se_v1("").intern() + "");
                    }
                }
                index1++;
            }
            Logger.d(tag, StringResolver._se_v1("").intern() + json.toString() + StringResolver._se_v1("").intern() + indexMap.values().size());
            // Files are deleted before the new index is written, so a failure here can leave index
            // entries that point to deleted files; prepareResource then removes such stale
            // entries.
            FileUtils.writeString(index.getAbsolutePath(), json.toString());
        } catch (Throwable t) {
            Logger.w(tag, StringResolver._se_v1("").intern() + t.getMessage());
        }

    }

    // 对缓存条目按修改时间从新到旧排序
    public static LinkedHashMap<String, CacheEntry> sortByTime(LinkedHashMap<String, CacheEntry> oldMap) {
        // If sorting throws, the map returned is empty, and saveIndex would then write an empty
        // index.
        LinkedHashMap<String, CacheEntry> sorted = new LinkedHashMap<String, CacheEntry>();
        try {
            Set<Map.Entry<String, CacheEntry>> entrys = oldMap.entrySet();
            List<Map.Entry<String, CacheEntry>> entryList = new ArrayList<Map.Entry<String, CacheEntry>>(entrys);
            Collections.sort(entryList, new Comparator<Object>() {
                @Override
                public int compare(Object obj1, Object obj2) {
                    Map.Entry<String, CacheEntry> lhs = (Map.Entry<String, CacheEntry>) obj1;
                    Map.Entry<String, CacheEntry> rhs = (Map.Entry<String, CacheEntry>) obj2;
                    // Larger lastModified sorts first; because Collections.sort is stable, equal
                    // timestamps keep their previous order.
                    if (rhs.getValue().lastModified > lhs.getValue().lastModified) {
                        return +1;
                    } else if (rhs.getValue().lastModified < lhs.getValue().lastModified) {
                        return -1;
                    } else {
                        return 0;
                    }
                }


            });
            for (Map.Entry<String, CacheEntry> entry : entryList) {
                sorted.put(entry.getKey(), entry.getValue());
            }
        } catch (Throwable e) {
            Logger.w(StringResolver._se_v1("").intern(), StringResolver._se_v1("").intern() + e.getMessage());
        }
        return sorted;
    }
}
