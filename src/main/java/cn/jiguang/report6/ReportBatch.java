/*
 * Loads cached report files whose JSON holds a non-empty array under a resolved key, and packs
 * them into larger batches. load and loadWithExtra both go through readJson and delete a file that
 * cannot be used. save either appends another batch's array into this one, or, when there is no
 * other batch or the combined size passes 40960 bytes, writes this batch into a target directory.
 */
package cn.jiguang.report6;

import android.text.TextUtils;

import apkmanager.stringen.v1.StringResolver;

import cn.jiguang.appinfo3.FileUtils;
import cn.jiguang.appinfo3.JsonUtils;

import java.io.File;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class ReportBatch {
    private boolean changed;
    private File file;
    public JSONObject extra;
    private JSONObject json;
    private boolean merge;
    public long size;

    private ReportBatch(File file2, JSONObject obj, JSONObject extra2, boolean merge2) {
        this.file = file2;
        this.json = obj;
        this.extra = extra2;
        this.size = file2.length();
        this.merge = merge2;
        // A batch built with merge set starts as changed, so save rewrites its file even when the
        // path stays the same.
        this.changed = merge2;
    }

    public static ReportBatch load(File file2, Set<String> availableKeys) {
        JSONObject obj = readJson(file2);
        if (obj != null) {
            // Extra fields are taken from the file's own keys, limited to availableKeys, and merge
            // stays false, so the file is rewritten only if it is moved or appended to.
            return new ReportBatch(file2, obj, JsonUtils.extractKeys(obj, availableKeys), false);
        }
        FileUtils.deleteFile(file2);
        return null;
    }

    public static ReportBatch loadWithExtra(File file2, JSONObject extra2) {
        JSONObject obj = readJson(file2);
        if (obj != null) {
            return new ReportBatch(file2, obj, extra2, true);
        }
        FileUtils.deleteFile(file2);
        return null;
    }

    public static JSONObject readJson(File file2) {
        JSONArray msgs;
        try {
            String txt = FileUtils.readFileText(file2);
            if (!TextUtils.isEmpty(txt)) {
                JSONObject jsonObject = new JSONObject(txt);
                // A file is accepted only if this array exists and has at least one element; an
                // empty file, a missing array or any parse error returns null.
                msgs = jsonObject.optJSONArray(StringResolver._se_v1("").intern());
                if (msgs != null && msgs.length() > 0) {
                    return jsonObject;
                }
            }
        } catch (Throwable unused) {
        }
        return null;
    }

    public boolean save(ReportBatch batch2, File dir) {
        String key = StringResolver._se_v1("").intern();
        boolean same;
        try {
            // write this batch out when the other one is missing or would exceed the size limit
            if (batch2 == null || this.size + batch2.size > 40960) {
                if (!dir.exists()) {
                    dir.mkdirs();
                }
                File newLoc = new File(dir, this.file.getName());
                if (this.merge) {
                    JsonUtils.mergeInto(this.json, this.extra);
                }
                boolean sameName = this.file.equals(newLoc);
                // Writing is skipped for an unchanged batch that already sits in dir, which avoids
                // rewriting identical content.
                if (this.changed || !sameName) {
                    FileUtils.writeEncodedText(newLoc, this.json.toString());
                }
                same = true ^ sameName;
                if (!same) {
                    return false;
                }
                // The source file is deleted only once it has been written to a different path.
                FileUtils.deleteFile(this.file);
                return false;
            }
            JSONArray arr1 = this.json.getJSONArray(key);
            JSONArray arr2 = batch2.json.getJSONArray(key);
            for (int i = 0; i < arr2.length(); i++) {
                arr1.put(arr2.getJSONObject(i));
            }
            // Sizes are summed from file lengths, for example 30000 + 8000 = 38000. batch2's file
            // is deleted because its items now live in this batch.
            this.size += batch2.size;
            this.changed = true;
            FileUtils.deleteFile(batch2.file);
            return true;
        } catch (Throwable unused) {
        }
        return false;
    }
}
