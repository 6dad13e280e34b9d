/*
 * Keeps a bounded list of push messages in a static in-memory LinkedList and mirrors it as a JSON
 * array in a file obtained from FileUtils.getFileInDir. Each public method is synchronized on the
 * class and fills the list from disk on first use. It then changes the in-memory list and
 * re-reads, edits and rewrites the file, or deletes the file when nothing remains. load and save
 * both walk from newest to oldest, drop expired messages with an error report, and keep at most
 * maxCount entries. Index 0 holds the oldest message and the tail the newest, which poll returns.
 */
package cn.jpush.android.prefs2;

import android.content.Context;
import android.text.TextUtils;

import apkmanager.stringen.v1.StringResolver;

import cn.jpush.android.appinfo.DateUtils;
import cn.jpush.android.appinfo.FileUtils;
import cn.jpush.android.appinfo.MiscUtils;
import cn.jpush.android.cache2.PushMessage;
import cn.jpush.android.helper.ErrorReporter;
import cn.jpush.android.helper.Logger;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;

public class PrefsReader {
    /**
     * Capacity shared by load, save and add; add overwrites it with each non-null message's
     * positive limit or falls back to 10, so a smaller limit also shrinks what later loads and
     * saves keep.
     */
    private static int maxCount = 10;
    /**
     * Null until the first public call and never reset afterwards, so the file is read into it
     * only once; later calls read the file again only to rewrite it.
     */
    private static List<PushMessage> cache;

    /**
     * 获取对象个数。
     *
     * @param ctx 上下文。
     * @return int 个数
     */
    public synchronized static int size(final Context ctx) {
        // Lazy fill: an unreadable file yields an empty list because load deletes it, so size
        // returns 0 rather than failing.
        if (null == cache) {
            cache = new LinkedList<PushMessage>();
            ArrayList<PushMessage> jobs = load(ctx, StringResolver._se_v1("").intern());
            if (null != jobs && !jobs.isEmpty()) {
                cache.addAll(jobs);
            }
        }
        return cache.size();
    }

    /**
     * 将接收到的消息缓存在磁盘中。
     *
     * @param ctx         上下文。
     * @param pushMessage 消息对象。
     */
    public synchronized static void add(final Context ctx, final PushMessage pushMessage) {
        try {
            if (pushMessage == null) {
                Logger.ww(StringResolver._se_v1("").intern(), StringResolver._se_v1("").intern());
                return;
            }

            // A limit of 0 or below falls back to 10; a limit of 5 makes every later load and save
            // keep at most 5.
            maxCount = pushMessage.limit > 0 ? pushMessage.limit : 10;

            ArrayList<PushMessage> arrays = null;
            boolean isNew = false;
            // isNew records that arrays already holds the file contents just read, so the disk
            // step below reuses them instead of reading the file a second time.
            if (null == cache) {
                isNew = true;
                cache = new LinkedList<PushMessage>();
                arrays = load(ctx, StringResolver._se_v1("").intern());
                if (null != arrays && !arrays.isEmpty()) {
                    cache.addAll(arrays);
                }
            }

            // Duplicates are detected by msgId against the in-memory list only; a repeat is logged
            // and neither list changes.
            if (isDuplicate(pushMessage)) {
                Logger.d(StringResolver._se_v1("").intern(), StringResolver._se_v1("").intern() + pushMessage.msgId);
                return;
            }

            // Evicts from the head (oldest) until there is room: with maxCount 3 and 5 cached,
            // three are dropped, leaving 2, and the add makes 3.
            while (cache.size() >= maxCount) {
                cache.remove(0);
            }
            cache.add(pushMessage);

            Logger.d(StringResolver._se_v1("").intern(), StringResolver._se_v1("").intern() + cache.size()
                    + StringResolver._se_v1("").intern() + maxCount);

            if (!isNew) {
                arrays = load(ctx, StringResolver._se_v1("").intern());
            }
            if (null == arrays) {
                arrays = new ArrayList<PushMessage>();
            }
            // The file copy loses only one head entry here; any further excess is trimmed by save,
            // which keeps the newest maxCount.
            if (arrays.size() >= maxCount) {
                arrays.remove(0);
            }
            arrays.add(pushMessage);
            save(ctx, StringResolver._se_v1("").intern(), arrays);
        } catch (Throwable e) {
            Logger.w(StringResolver._se_v1("").intern(), StringResolver._se_v1("").intern() + e.getMessage());
        }
    }

    private static void save(final Context ctx, final String fileName, final ArrayList<PushMessage> arr) {
        final String message = StringResolver._se_v1("").intern();
        final String TAG = StringResolver._se_v1("").intern();
        Logger.v(TAG, message);
        if (null == ctx) {
            Logger.w(TAG, "");
            return;
        }

        // An empty or null list writes nothing and leaves any old file in place; deleting the file
        // is left to clear.
        if (null == arr || arr.size() <= 0) {
            Logger.w(TAG, "");
            return;
        }

        try {
            final File file = FileUtils.getFileInDir(ctx, fileName);
            if (null == file) {
                Logger.w(TAG, "");
                return;
            }

            JSONArray jsonArrayAll = new JSONArray();
            List<Object> objectList = new ArrayList<Object>();
            // Walks newest to oldest and inserts each at index 0, so the written order matches the
            // input while the break keeps only the newest; 12 entries with maxCount 10 write
            // indices 2 to 11.
            for (int i = arr.size() - 1; i >= 0; i--) {
                final PushMessage pushMessage = arr.get(i);
                if (null == pushMessage) {
                    continue;
                }
                // 已过期的消息不再保存，并上报
                if (!TextUtils.isEmpty(pushMessage.expireTime)) {
                    long expireTimeNum = DateUtils.parseTime(pushMessage.expireTime);
                    if (expireTimeNum <= System.currentTimeMillis()) {
                        Logger.dd(TAG, StringResolver._se_v1("").intern() + pushMessage.expireTime);
                        // Expired messages are reported with code 1603 and left out of the file,
                        // though the in-memory list is not filtered here.
                        ErrorReporter.report(pushMessage.msgId, 1603, ctx);
                        continue;
                    }
                }

                objectList.add(0, pushMessage.toJsonString());

                if (objectList.size() == maxCount) {
                    Logger.d(TAG, StringResolver._se_v1("").intern() + objectList.size()
                            + StringResolver._se_v1("").intern() + (arr.size() - objectList.size()));
                    break;
                }
            }

            // Elements are JSON strings nested inside the array; load turns each back with
            // toString and PushMessage.fromJson.
            jsonArrayAll = new JSONArray(objectList);

            Logger.d(TAG, StringResolver._se_v1("").intern() + jsonArrayAll.length());

            FileUtils.writeString(file.getAbsolutePath(), jsonArrayAll.toString());
        } catch (Throwable e) {
            Logger.ww(TAG, "" + e.getMessage());
        }
    }

    public synchronized static boolean remove(final Context ctx, final String msgId) {
        try {
            int position = -1;
            ArrayList<PushMessage> arrays = null;
            boolean isNew = false;
            if (null == cache) {
                isNew = true;
                cache = new LinkedList<PushMessage>();
                arrays = load(ctx, StringResolver._se_v1("").intern());
                if (null != arrays && !arrays.isEmpty()) {
                    cache.addAll(arrays);
                }
            }

            if (cache.size() <= 0) {
                return false;
            }

            // Only the first match is removed; a stored message with a null msgId throws, which
            // the catch turns into false.
            for (int i = 0; i < cache.size(); i++) {
                final PushMessage pushMessage = cache.get(i);
                if (null != pushMessage && pushMessage.msgId.equals(msgId)) {
                    position = i;
                    cache.remove(i);
                    Logger.d(StringResolver._se_v1("").intern(), StringResolver._se_v1("").intern() + msgId);
                    break;
                }
            }

            if (position < 0) {
                return false;
            }

            // When memory becomes empty the file is deleted rather than rewritten.
            if (cache.size() == 0) {
                clear(ctx, StringResolver._se_v1("").intern());
                return true;
            }
            if (!isNew) {
                arrays = load(ctx, StringResolver._se_v1("").intern());
            }

            if (null == arrays) {
                return true;
            }

            // The file list is edited at the same index found in memory, so both lists must share
            // order; a file list too short for that index is left untouched but the call still
            // returns true.
            if (arrays.size() < position + 1) {
                return true;
            }

            arrays.remove(position);
            if (arrays.size() > 0) {
                save(ctx, StringResolver._se_v1("").intern(), arrays);
                return true;
            }

            clear(ctx, StringResolver._se_v1("").intern());
            return true;
        } catch (Throwable e) {
            Logger.w(StringResolver._se_v1("").intern(), StringResolver._se_v1("").intern() + e.getMessage());
            return false;
        }

    }

    private static boolean isDuplicate(PushMessage pushMessage) {
        if (cache.size() <= 0) {
            return false;
        }

        // A null message counts as a duplicate only when the list is non-empty; with an empty list
        // the check above returns false first.
        if (null == pushMessage) {
            return true;
        }

        Iterator<PushMessage> it = cache.iterator();
        while (it.hasNext()) {
            final PushMessage msg = it.next();
            if (msg.msgId.equals(pushMessage.msgId)) {
                return true;
            }
        }

        return false;
    }

    /**
     * 获取mPushMessage, 同时删除。
     *
     */
    public synchronized static PushMessage poll(final Context ctx) {
        PushMessage pushMessage = null;
        try {
            ArrayList<PushMessage> arrays = null;
            boolean isNew = false;
            if (null == cache) {
                isNew = true;
                cache = new LinkedList<PushMessage>();
                arrays = load(ctx, StringResolver._se_v1("").intern());
                if (null != arrays && !arrays.isEmpty()) {
                    cache.addAll(arrays);
                }
            }

            int size = cache.size();

            if (size <= 0) {
                return null;
            }

            // Takes the tail, the most recently added message, so poll hands messages out last-in
            // first-out; the file then loses its last entry to match.
            pushMessage = cache.get(size - 1);
            cache.remove(size - 1);

            // With isNew set, arrays is the same content just loaded, so no second read is needed
            // before trimming.
            if (cache.size() == 0) {
                clear(ctx, StringResolver._se_v1("").intern());
            } else {
                if (!isNew) {
                    arrays = load(ctx, StringResolver._se_v1("").intern());
                }

                if (null != arrays && arrays.size() > 0) {
                    arrays.remove(arrays.size() - 1);
                    if (arrays.size() > 0) {
                        save(ctx, StringResolver._se_v1("").intern(), arrays);
                    } else {
                        clear(ctx, StringResolver._se_v1("").intern());
                    }
                }
            }

        } catch (Throwable e) {
            Logger.w(StringResolver._se_v1("").intern(), StringResolver._se_v1("").intern() + e.getMessage());
        }

        // Runs after the try even on failure; the result is null when the list was empty or when
        // the failure came before the message was taken.
        Logger.d(StringResolver._se_v1("").intern(), StringResolver._se_v1("").intern() + cache.size());
        return pushMessage;
    }

    /**
     * 删除指定的缓存文件。
     */
    private static void clear(final Context ctx, final String p) {
        final String TAG = StringResolver._se_v1("").intern();

        if (null == ctx) {
            Logger.w(TAG, StringResolver._se_v1("").intern());
            return;
        }

        final File file = FileUtils.getFileInDir(ctx, p);
        if (null == file) {
            Logger.w(TAG, StringResolver._se_v1("").intern());
            return;
        }

        // The result of delete is ignored, so a file that cannot be removed is read again on a
        // later load.
        if (file.exists()) {
            file.delete();
        }
    }

    private static ArrayList<PushMessage> load(final Context ctx, final String fileName) {
        FileInputStream fis = null;

        final String TAG = StringResolver._se_v1("").intern();

        if (null == ctx) {
            Logger.w(TAG, "");
            return null;
        }

        // Returns an empty list when the file is absent or unreadable, and null only when ctx is
        // null; every caller checks for both.
        ArrayList<PushMessage> arrayList = new ArrayList<PushMessage>();
        try {
            final File file = FileUtils.getFileInDir(ctx, fileName);
            if (null != file && file.exists()) {
                fis = new FileInputStream(file);
                final byte[] bytesFromStream = MiscUtils.readAvailableBytes(fis);
                JSONArray jsonArray = new JSONArray(new String(bytesFromStream));
                // Same newest-first walk as save: entries are inserted at index 0 to keep file
                // order, and the break keeps only the newest maxCount.
                for (int i = jsonArray.length() - 1; i >= 0; i--) {
                    Object o = jsonArray.get(i);
                    final PushMessage pushMessage = PushMessage.fromJson(o.toString());
                    if (null == pushMessage) {
                        continue;
                    }

                    // 已过期的消息丢弃，并上报
                    if (!TextUtils.isEmpty(pushMessage.expireTime)) {
                        long expireTimeNum = DateUtils.parseTime(pushMessage.expireTime);
                        if (expireTimeNum <= System.currentTimeMillis()) {
                            Logger.dd(TAG, StringResolver._se_v1("").intern() + expireTimeNum);
                            // Expired entries are reported with code 1603 and skipped, so they
                            // never reach the in-memory list.
                            ErrorReporter.report(pushMessage.msgId, 1603, ctx);
                            continue;
                        }
                    }

                    arrayList.add(0, pushMessage);

                    if (arrayList.size() == maxCount) {
                        Logger.d(TAG, StringResolver._se_v1("").intern() + arrayList.size()
                                + StringResolver._se_v1("").intern() + (jsonArray.length() - arrayList.size()));
                        break;
                    }
                }
            }

        } catch (Throwable e) {
            Logger.w(TAG, StringResolver._se_v1("").intern() + e.getMessage());
            // Any read or parse failure deletes the file, so a corrupt file is discarded and later
            // loads start empty.
            clear(ctx, fileName);
        } finally {
            // Closes the stream on every path, including after a parse failure.
            MiscUtils.closeQuietly((Closeable) fis);
        }
        Logger.i(TAG, "" + arrayList.size());
        return arrayList;
    }

}
