/*
 * Keeps report payloads as cache files under a per-process base directory plus a device-id
 * subdirectory, and runs a background cleanup that merges, submits and trims them. saveCacheFile
 * writes JSON to a random UUID name. It can record the file in the shared lockedFiles map so that
 * the sending passes skip it. scheduleCleanup hands runCleanup to the executor. For each
 * subdirectory of the device directory, runCleanup runs the passes in a fixed order: merge, send
 * merged batches, send pending files, trim to 1 MB. The static processName and cacheBaseDir are
 * filled lazily under getBaseDir's lock and reused for the life of the process.
 */
package cn.jiguang.report6;

import android.content.Context;
import android.text.TextUtils;

import apkmanager.stringen.v1.StringResolver;

import cn.jiguang.appinfo.ServiceRouter;
import cn.jiguang.appinfo3.FileUtils;
import cn.jiguang.appinfo3.JsonUtils;
import cn.jiguang.appinfo3.PackageHelper;
import cn.jiguang.core2.ReportHelper;
import cn.jiguang.executor.ExecutorManager;
import cn.jiguang.executor.TaskCallback;
import cn.jiguang.prefs.ActionDispatcher;
import cn.jiguang.prefs.PrefEntry;
import cn.jiguang.log2.Logger2;
import cn.jiguang.internal.ActionManager;

import java.io.File;
import java.io.FileFilter;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

/**
 * 上报缓存文件管理
 */
public class CacheFileManager {

	// 进程目录缓存
	private static String processName;
	/**
	 * Set only once a base directory was resolved; while empty, getBaseDir retries the lookup on
	 * every call.
	 */
	private static String cacheBaseDir;

	// 正在使用中的文件
	private static ConcurrentHashMap<File, Boolean> lockedFiles = new ConcurrentHashMap<File, Boolean>();

	// 清理任务执行标识，防止重复调用
	private static final AtomicBoolean cleanupRunning = new AtomicBoolean(false);

	public static File createUniqueFile(Context context, String subDir) {

		// No separator is added between the process directory and subDir, so subDir must start
		// with one to land in a child folder.
		String filePath = getProcessDir(context)//
				+ subDir//
				+ File.separator//
				+ UUID.randomUUID().toString();

		return new File(filePath);
	}

	public static File saveCacheFile(Context context, String subDir, JSONObject jData, boolean lock) {
		File file = createUniqueFile(context, subDir);

		if (lock) {
			// Locking before the write keeps sendMergedRecords and sendPendingFiles, which skip
			// locked entries, from reading a half-written file; the lock is dropped through
			// unlockFile.
			lockFile(file);
		}

		FileUtils.writeEncodedText(file, jData.toString());
		return file;
	}

	private static String getProcessDir(Context context) {

		String deviceId = ReportHelper.getMacAddress(context);

		// An empty id would merge files of different devices into the base directory, so a fixed
		// fallback name is used instead.
		if (TextUtils.isEmpty(deviceId)) {
			deviceId = StringResolver._se_v1("").intern();
		}

		return //
		getBaseDir(context)//
				+ File.separator//
				+ deviceId;
	}

	private static synchronized String getBaseDir(Context context) {
		if (!TextUtils.isEmpty(cacheBaseDir)) {
			return cacheBaseDir;
		}

		// processName stays null when the process name lookup returns empty, so a later call tries
		// again.
		if (processName == null) {
			String runningProcessName = PackageHelper.getProcessName(context);

			if (!TextUtils.isEmpty(runningProcessName)) {
				if (runningProcessName.equals(context.getPackageName())) {
					processName = "";
				}
				else {
					// replaceFirst treats its first argument as a regular expression, matched
					// against the running process name.
					processName = runningProcessName.replaceFirst(//
							context.getPackageName() + StringResolver._se_v1("").intern(),//
							StringResolver._se_v1("").intern());
				}
			}
		}

		File baseDir = FileUtils.fileInDir(context, //
				processName != null ? //
						StringResolver._se_v1("").intern() + processName : //
						StringResolver._se_v1("").intern());

		if (baseDir != null) {
			return cacheBaseDir = baseDir.getAbsolutePath();
		}
		else {
			// This fallback path is returned but not cached, so the next call repeats the
			// directory lookup.
			return StringResolver._se_v1("").intern() + processName;
		}
	}

	private static void runCleanup(Context context) {

		final String TAG = StringResolver._se_v1("").intern();

		try {
			// scheduleCleanup reads this flag; it is set only once the task actually starts on the
			// executor, and the finally block clears it even after an error.
			cleanupRunning.set(true);

			File[] deviceFolders = FileUtils.listFilesFilteredByPath(//
					getProcessDir(context), //
					FileUtils.FileTypeFilter.DIRS_ONLY);

			if (deviceFolders != null) {
				for (File deviceFolder : deviceFolders) {
					// Errors from one folder propagate to the outer catch and stop the remaining
					// folders for this run.
					processDirectory(context, deviceFolder);
				}
			}
			else {
				Logger2.debug(TAG, StringResolver._se_v1("").intern());
			}

		}
		catch (Throwable e) {
			Logger2.error(TAG, StringResolver._se_v1("").intern() + e);
		}
		finally {
			cleanupRunning.set(false);
		}
	}

	// 将 filesDir 下的旧文件移动至设备目录
	public static void migrateLegacyFiles(Context context) {
		// Only entries passing both filters are moved; nonUuidFileFilter rejects names of length
		// 24 and one fixed name.
		FileFilter mFileFilter = new FileUtils.FileTypeFilter(false, true, StringResolver._se_v1("").intern(), 1);
		String deviceId = ReportHelper.getMacAddress(context);

		final File filesDir = context.getFilesDir();

		File[] uuidFiles = FileUtils.listFilesFiltered(filesDir, //
				mFileFilter, //
				nonUuidFileFilter());

		if (uuidFiles != null) {
			for (File uuidFile : uuidFiles) {
				try {

					File oldFolder = new File(uuidFile, StringResolver._se_v1("").intern());
					// A fixed-name child folder inside each entry is deleted before the move.
					FileUtils.deleteRecursively(oldFolder);

					// Target is filesDir/deviceId/name, so the entry keeps its name but moves
					// under the device folder.
					File uuidDir = new File(uuidFile.getParent() + File.separator + deviceId + File.separator + uuidFile.getName());
					if (!uuidDir.getParentFile().exists()) {
						uuidDir.getParentFile().mkdirs();
					}
					uuidFile.renameTo(uuidDir);

				}
				catch (Throwable e) {
					// Failures are logged per entry so one bad entry does not stop the rest from
					// migrating.
					Logger2.debug(StringResolver._se_v1("").intern(), StringResolver._se_v1("").intern() + e);
				}
			}
		}
	}

	// 处理单个设备目录
	private static void processDirectory(Context context, File deviceDir) {

		String TAG = StringResolver._se_v1("").intern();
		// Order matters: the merge pass writes into deviceDir before the send passes read it, and
		// trimming runs last so it only sees what sending left behind.
		Logger2.debug(TAG, StringResolver._se_v1("").intern() + getRelativeName(deviceDir));

		// 合并本地记录
		mergeLatestRecord(context, deviceDir);

		sendMergedRecords(deviceDir);

		sendPendingFiles(context, deviceDir);

		// 验证缓存数据是否超出大小限制
		trimToSizeLimit(deviceDir);
	}

	private static void trimToSizeLimit(File deviceDir) {

		File[] allCacheFiles = FileUtils.listFilesFiltered(deviceDir, //
				FileUtils.FileTypeFilter.FILES_ONLY);

		// With zero or one file nothing is trimmed, so a single file larger than the limit is
		// kept.
		if (allCacheFiles == null || allCacheFiles.length <= 1) {
			return;
		}

		final int capacity = 1 << 20; // 1MB
		int totalSize = 0;

		List<File> fileList = Arrays.asList(allCacheFiles);
		// Sorts newest first: lhs at 100 and rhs at 200 give -100, returning 1, so the older lhs
		// moves after rhs.
		Collections.sort(fileList, new Comparator<File>() {

			@Override
			public int compare(File lhs, File rhs) {
				long lastModifiedTs = lhs.lastModified() - rhs.lastModified();
				return lastModifiedTs < 0 ? 1 : lastModifiedTs == 0 ? 0 : -1;
			}
		});

		// 按修改时间从新到旧累计大小，超出部分删除
		for (File currentFile : fileList) {

			// Deleted files still count toward the total, so once the limit is passed every older
			// file is removed too. For example, three files of 600 KB give running totals of
			// 614400, 1228800 and 1843200 bytes, and only the newest survives.
			totalSize = (int) (totalSize + currentFile.length());
			if (totalSize > capacity) {
				FileUtils.deleteFile(currentFile);
			}
		}

		if (fileList.size() < allCacheFiles.length) {
			String TAG = StringResolver._se_v1("").intern();
			String msg = StringResolver._se_v1("").intern() + getRelativeName(deviceDir)//
					+ StringResolver._se_v1("").intern()//
					+ allCacheFiles.length//
					+ StringResolver._se_v1("").intern() + fileList.size();
			Logger2.debug(TAG, msg);
		}
	}

	private static void sendMergedRecords(File deviceDir) {
		final String TAG = StringResolver._se_v1("").intern();

		try {
			// Reads the same fixed subfolder that mergeLatestRecord reads.
			File mergedFolder = new File(deviceDir, StringResolver._se_v1("").intern());
			File[] pendingFiles = FileUtils.listFilesFiltered(//
					mergedFolder, //
					FileUtils.FileTypeFilter.FILES_ONLY);

			if (pendingFiles != null && pendingFiles.length != 0) {
				List<File> pendingList = new LinkedList<File>();

				for (File file : pendingFiles) {
					// 排除正在使用中的文件
					if (!Boolean.TRUE.equals(lockedFiles.get(file))) {
						pendingList.add(file);
					}
				}

				if (pendingList.isEmpty()) {
					return;
				}

				Logger2.debug(TAG,//
						StringResolver._se_v1("").intern() + getRelativeName(deviceDir) //
								+ StringResolver._se_v1("").intern()//
								+ pendingList.size()//
								+ StringResolver._se_v1("").intern());

				// Keys protected from merging: five fixed names plus every key the SDK version
				// info writes.
				Set<String> protectedKeys = getReservedKeys();

				// 相同的参数组合为一组
				Map<String, ReportBatch> recordMap = new HashMap<String, ReportBatch>();

				// The newest file directly in deviceDir seeds the map. Since this runs after
				// mergeLatestRecord, a file that pass saved there can be among the candidates.
				File latestFile = FileUtils.newestFile(FileUtils.listFilesFiltered(//
						deviceDir, //
						FileUtils.FileTypeFilter.FILES_ONLY));

				final ReportBatch latestData = ReportBatch.load(latestFile, protectedKeys);
				if (latestData != null) {
					// Records are grouped by the string form of their extra field, so a null extra
					// forms its own group under "null".
					recordMap.put(String.valueOf(latestData.extra), latestData);
				}

				for (File cachedFile : pendingList) {

					ReportBatch record = ReportBatch.load(cachedFile, protectedKeys);
					if (record == null) {
						continue;
					}

					String key = String.valueOf(record.extra);

					ReportBatch existingRecord = recordMap.get(key);
					// When no batch exists for the key, or save(record, deviceDir) returns false,
					// the new record takes over the key's slot and the old batch is no longer
					// referenced here.
					if (existingRecord == null || !existingRecord.save(record, deviceDir)) {
						recordMap.put(key, record);
					}
				}

				for (ReportBatch record : recordMap.values()) {
					// Each surviving batch is saved once more with no record to combine.
					record.save(null, deviceDir);
				}
			}
		}
		catch (Throwable th) {
			Logger2.warn(TAG, StringResolver._se_v1("").intern() + th);
		}
	}

	private static void sendPendingFiles(Context context, File deviceDir) {

		// A stored value of zero turns this pass off entirely, leaving the files for later runs.
		long cmdDistance = ActionDispatcher.read(context, PrefEntry.createLongZeroCommitAlt());

		String TAG = StringResolver._se_v1("").intern();
		if (cmdDistance == 0) {
			Logger2.debug(TAG, //
					StringResolver._se_v1("").intern());//
			return;
		}

		File[] tmpFiles = FileUtils.listFilesFiltered(deviceDir, //
				FileUtils.FileTypeFilter.FILES_ONLY);

		if (tmpFiles == null || tmpFiles.length == 0) {
			return;
		}

		List<File> fileList = new LinkedList<File>();

		for (File _tmpFile : tmpFiles) {
			// 排除正在使用中的文件
			if (!Boolean.TRUE.equals(lockedFiles.get(_tmpFile))) {
				fileList.add(_tmpFile);
			}
		}

		if (fileList.isEmpty()) {
			return;
		}

		Logger2.debug(TAG, //
				StringResolver._se_v1("").intern() + getRelativeName(deviceDir)//
						+ StringResolver._se_v1("").intern() + fileList.size()//
						+ StringResolver._se_v1("").intern());

		// Newest files are submitted first, using the same ordering as trimToSizeLimit.
		Collections.sort(fileList, new Comparator<File>() {

			@Override
			public int compare(File lhs, File rhs) {
				long lastModifiedTs = lhs.lastModified() - rhs.lastModified();
				return lastModifiedTs < 0 ? 1 : lastModifiedTs == 0 ? 0 : -1;
			}
		});

		for (File cacheFile : fileList) {

			try {
				JSONObject params = ReportBatch.readJson(cacheFile);
				// Unreadable or non-JSON files are deleted rather than retried on every pass.
				if (params == null) {
					// 无效的文件直接删除
					FileUtils.deleteFile(cacheFile);
					continue;
				}

				// Locked before submission so a concurrent pass does not send the same file again.
				lockFile(cacheFile);

				// 判断条件是否满足
				Set<String> idSet = ReportCacheManager.parseIdSet(params);

				Logger2.debug(TAG, StringResolver._se_v1("").intern() + idSet);

				if (ReportCacheManager.submitReport(context, //
						idSet, //
						params, //
						cacheFile, //
						null) == -2) {
					// A result of -2 ends this pass; the remaining older files stay on disk for a
					// later run.
					break;
				}

			}
			catch (Throwable th) {
				Logger2.warn(TAG, StringResolver._se_v1("").intern() + th);
			}
		}
	}

	private static void mergeLatestRecord(Context context, File deviceDir) {
		String TAG = StringResolver._se_v1("").intern();
		try {
			final JSONObject baseInfo = ReportCacheManager.buildBaseInfo(context);
			// Without base info there is nothing to tag records with, so the pending files are
			// left untouched.
			if (JsonUtils.isEmpty(baseInfo)) {
				return;
			}

			File mergedFolder = new File(deviceDir, StringResolver._se_v1("").intern());
			File[] pendingFiles = FileUtils.listFilesFiltered(//
					mergedFolder, //
					FileUtils.FileTypeFilter.FILES_ONLY);

			if (pendingFiles == null || pendingFiles.length == 0) {
				return;
			}

			Logger2.debug(TAG, //
					StringResolver._se_v1("").intern() + getRelativeName(deviceDir) //
							+ StringResolver._se_v1("").intern()//
							+ pendingFiles.length//
							+ StringResolver._se_v1("").intern());

			// Merged output goes to one fixed-name file directly in deviceDir, which the later
			// passes list as an ordinary cache file.
			File latestFile = new File(deviceDir, StringResolver._se_v1("").intern());

			ReportBatch mergedResult = ReportBatch.loadWithExtra(pendingFiles[0], baseInfo);

			for (int i = 1; i < pendingFiles.length; i++) {
				ReportBatch record = ReportBatch.loadWithExtra(pendingFiles[i], baseInfo);

				if (record != null) {
					// Folds each record into the running result. When there is no result yet, or
					// save returns false, the record becomes the new result.
					if (mergedResult == null || !mergedResult.save(record, latestFile)) {
						mergedResult = record;
					}
				}
			}

			if (mergedResult != null) {
				mergedResult.save(null, latestFile);
			}

		}
		catch (Throwable e) {
			Logger2.warn(TAG, StringResolver._se_v1("").intern() + e);
		}
	}

	// 文件名 /a/b/c/d -> b/c/d
	private static String getRelativeName(File file) {
		try {
			// When the parent or grandparent is missing, the resulting NullPointerException falls
			// through to the absolute path.
			final File parentDir = file.getParentFile();
			return parentDir.getParentFile().getName() //
					+ File.separator//
					+ parentDir.getName()//
					+ File.separator//
					+ file.getName();
		}
		catch (Throwable th) {
			return file.getAbsolutePath();
		}
	}

	public static void scheduleCleanup(final Context context) {

		// A cleanup already running makes this call a no-op with a debug log.
		if (cleanupRunning.get()) {
			Logger2.debug(StringResolver._se_v1("").intern(), StringResolver._se_v1("").intern());
			return;
		}

		final String TAG = StringResolver._se_v1("").intern();

		// The branch depends on whether a service name is registered and the current process is
		// the main package process; both submit runCleanup to the executor.
		if (!TextUtils.isEmpty(ServiceRouter.getServiceName(context))//
				&& context.getPackageName().equals(PackageHelper.getProcessName(context))) {

			ExecutorManager.execute(StringResolver._se_v1("").intern(), new TaskCallback(TAG) {

				@Override
				public void runTask() {
					runCleanup(context);
				}
			});

		}
		else {
			ExecutorManager.execute(StringResolver._se_v1("").intern(), new TaskCallback(TAG) {

				@Override
				public void runTask() {
					runCleanup(context);
				}
			});
		}
	}

	// 标记文件正在使用中
	private static void lockFile(File file) {
		if (file != null) {
			// Presence with TRUE is what the send passes test; unlockFile removes the entry
			// entirely.
			lockedFiles.put(file, Boolean.TRUE);
		}
	}

	public static void unlockFile(File file) {
		if (file != null) {
			lockedFiles.remove(file);
		}
	}

	// 排除名称长度为 24 的文件及指定名称的文件
	public static FileFilter nonUuidFileFilter() {
		return new FileFilter() {

			@Override
			public boolean accept(File pathname) {
				return pathname.getName().length() != 24 //
						&& !pathname.getName().equals(StringResolver._se_v1("").intern());//
			}
		};
	}

	private static Set<String> getReservedKeys() {

		// 参数合并保护字段
		Set<String> reservedKeys = new HashSet<String>();
		reservedKeys.add(StringResolver._se_v1("").intern());
		reservedKeys.add(StringResolver._se_v1("").intern());
		reservedKeys.add(StringResolver._se_v1("").intern());
		reservedKeys.add(StringResolver._se_v1("").intern());
		reservedKeys.add(StringResolver._se_v1("").intern());

		JSONObject info = new JSONObject();
		ActionManager factory = ActionManager.getInstance();
		// Keys are collected by letting the SDK fill an empty object and reading back its key
		// names.
		factory.wrapSdkVersionInfo(info);

		for (Iterator<String> iterator = info.keys(); iterator.hasNext();) {
			reservedKeys.add(iterator.next());
		}

		return reservedKeys;
	}

	public static void clearCacheFiles(Context context, String... filenames) {

		FileFilter[] fileFilters;
		// Slot 0 is reserved for the type filter below, so the array is always one longer than the
		// names. For example, ("a", "b") gives [typeFilter, exact "a", exact "b"].
		if (filenames == null || filenames.length == 0) {
			fileFilters = new FileFilter[1];
		}
		else {
			fileFilters = new FileFilter[filenames.length + 1];
			for (int i = 0; i < filenames.length; i++) {
				fileFilters[i + 1] = FileUtils.FileTypeFilter.exactName(filenames[i]);
			}
		}
		fileFilters[0] = new FileUtils.FileTypeFilter(false, true, StringResolver._se_v1("").intern(), 1);

		File[] files = FileUtils.listFilesFiltered(context.getFilesDir(), fileFilters);

		if (files != null) {
			for (File file : files) {
				// Matches may be directories, hence the recursive delete.
				FileUtils.deleteRecursively(file);
			}
		}
	}
}
