/*
 * Keeps a bounded record of StringPair entries in two tiers: an in-memory queue and a JSON array
 * file in the app's files directory. On the first addPair call the queue is created and filled
 * from that file. Each later call checks the queue for a duplicate using StringPair.equals, then
 * evicts the oldest entry when a tier is full (200 in memory, 50 on disk). It then rewrites the
 * file by loading the stored list, appending the pair and saving it. A file that fails to parse is
 * deleted.
 */
package cn.jpush.android.cache2;

import android.content.Context;

import apkmanager.stringen.v1.Hfb866664;

import cn.jpush.android.appinfo.FileUtils;
import cn.jpush.android.appinfo.MiscUtils;
import cn.jpush.android.helper.Logger;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 保存
 */
public class PairStore {
	
	/**
	 * Stays null until the first addPair call, then holds pairs oldest first, capped at 200, and
	 * serves only for duplicate checks.
	 */
	private static Queue<StringPair> cache;
	
	/**
	 * Resolves fileName under getFilesDir(). A null context or directory logs and returns, a
	 * missing file is a no-op, and the delete result is ignored.
	 */
	public static synchronized void deleteFile(Context ctx, String fileName){
		if(ctx == null){
			Logger.w(Hfb866664._se_v1("").intern(), Hfb866664._se_v1("").intern());
			return;
		}
		
		File dir = ctx.getFilesDir();
		if (dir == null) {
			Logger.w(Hfb866664._se_v1("").intern(), Hfb866664._se_v1("").intern());
			return;
		}

		File file = new File(dir, fileName);
		if(file.exists()){
			file.delete();
		}
		
		return;
	}
	
	/**
	 * Overwrites the whole file with a JSON array of each pair's toJson in list order. Any
	 * Throwable is only logged, so callers cannot tell whether the save succeeded.
	 */
	private static synchronized void saveList(Context ctx, String fileName, ArrayList<StringPair> list) {
		Logger.v(Hfb866664._se_v1("").intern(), Hfb866664._se_v1("").intern()); //保存list到文件的操作
		
		if (ctx == null) {
			Logger.w(Hfb866664._se_v1("").intern(), Hfb866664._se_v1("").intern());
			return;
		}
		
		if(list == null){
			Logger.w(Hfb866664._se_v1("").intern(), Hfb866664._se_v1("").intern());
			return;
		}

		try {
			File file = new File(ctx.getFilesDir(), fileName);

			JSONArray array = new JSONArray();
			for (int i = 0; i < list.size(); i++) {
				array.put(list.get(i).toJson());
			}

			FileUtils.writeString(file.getAbsolutePath(), array.toString());
		} catch (Throwable e) {
			Logger.ww(Hfb866664._se_v1("").intern(), Hfb866664._se_v1("").intern() + e.getMessage());
		}

		return;
	}
	
	/**
	 * Returns true only when an equal pair is already queued. Null context, null pair and a newly
	 * stored pair all return false.
	 */
	public static boolean addPair(Context context, StringPair pair) {
		
		String logTag = Hfb866664._se_v1("").intern();
		// The queue is assigned before loading, so a failed load leaves it empty rather than null.
		// This runs before the null checks, so a null context seeds nothing.
		if(cache == null)
		{
			String fileName = Hfb866664._se_v1("").intern();
			cache = new ConcurrentLinkedQueue<StringPair>();
			try {
				ArrayList<StringPair> list = loadList(context, fileName);
				if(list == null || list.isEmpty()){
					;
				}else{
					for(StringPair p : list){
						cache.offer(p);
					}
				}
			} catch (Exception e) {
				Logger.ww(logTag, Hfb866664._se_v1("").intern() + e.getMessage());
			}
		}
		
		if (context == null) {
			Logger.ww(logTag, Hfb866664._se_v1("").intern());
			return false;
		}
		
		if(pair == null){
			Logger.ww(logTag, Hfb866664._se_v1("").intern());
			return false;
		}

		//检查是否已经存入缓存
		if(cache.contains(pair)){
			// contains relies on StringPair.equals, so a pair with an empty key never matches and
			// is always stored.
			Logger.e(logTag, Hfb866664._se_v1("").intern()+pair);
			return true;
		}
			
		// 缓存最大限制
		final int memoryMaxSize = 200;
		// With 200 queued, poll drops the oldest: 200 → 199, and the offer brings it back to 200.
		if (cache.size() >= memoryMaxSize) {
			cache.poll();
		}
		
		cache.offer(pair);

		try {
			final int fileMaxSize = 50;
			String fileName = Hfb866664._se_v1("").intern();
			ArrayList<StringPair> list = loadList(context, fileName);
			if (list == null) {
				list = new ArrayList<StringPair>();
			}
			
			// Index 0 is the oldest stored pair: 50 entries → remove → 49 → add → 50.
			if (list.size() >= fileMaxSize) {
				list.remove(0);
			}

			list.add(pair);
			saveList(context, fileName, list);
		} catch (Exception e) {
			Logger.ww(logTag, Hfb866664._se_v1("").intern() + e.getMessage());
		}

		return false;
	}
	
	/**
	 * Returns null only for a null context, and an empty list when the file is absent. On
	 * malformed content the file is deleted and the entries parsed before the error are still
	 * returned.
	 */
	private static synchronized ArrayList<StringPair> loadList(Context context, String fileName) {
		if (context == null) {
			Logger.w(Hfb866664._se_v1("").intern(), Hfb866664._se_v1("").intern());
			return null;
		}

		ArrayList<StringPair> list = new ArrayList<StringPair>();
		FileInputStream fis = null;
		try {
			File file = new File(context.getFilesDir(), fileName);
			if (file.exists()) {
			    fis = new FileInputStream(file);
				byte[] data = MiscUtils.readAvailableBytes(fis);
				JSONArray array = new JSONArray(new String(data));
				for (int i = 0; i < array.length(); i++) {
					JSONObject json = array.getJSONObject(i);
					StringPair pair = StringPair.fromJson(json);
					list.add(pair);
				}
			}
		} catch (Throwable e) {
			Logger.w(Hfb866664._se_v1("").intern(), Hfb866664._se_v1("").intern()+e.getMessage());
			deleteFile(context, fileName);
		}finally{
			MiscUtils.closeQuietly((Closeable) fis);
		}

		return list;
	}
	
}
