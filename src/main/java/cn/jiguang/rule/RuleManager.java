/*
 * Decides whether numbered actions may run and supplies each action's interval, count and timeouts
 * from a table of policies keyed by action code, held by one shared instance together with a list
 * of daily time windows. Policies enter through saveConfig, while static tables translate event
 * names to codes, mark always-permitted codes and let one code borrow permission from others.
 * isActionAllowed applies these in turn: the empty-table rule, the whitelist, fallbacks, then the
 * policy's enabled flag and the current time window. checkAllowed, isAllowed and isBlocked wrap
 * that check behind CoreBridge.isDebugMode, and init loads cached remote configuration once per
 * instance.
 */
package cn.jiguang.rule;

import android.annotation.TargetApi;
import android.content.Context;
import android.util.ArrayMap;

import apkmanager.stringen.v1.StringResolver;

import cn.jiguang.action2.CoreBridge;
import cn.jiguang.action2.PrefsCache;
import cn.jiguang.cache.PolicyItem;
import cn.jiguang.cache.RemoteConfigManager;
import cn.jiguang.log3.Logger2;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Map;

@TargetApi(19)
public class RuleManager {

	// event name to action code
	public static Map<String, Integer> eventCodes = new ArrayMap<String, Integer>();

	static {
		eventCodes.put(StringResolver._se_v1("").intern(), 1000);
		eventCodes.put(StringResolver._se_v1("").intern(), 1500);
		eventCodes.put(StringResolver._se_v1("").intern(), 1600);
		eventCodes.put(StringResolver._se_v1("").intern(), 1100);
		eventCodes.put(StringResolver._se_v1("").intern(), 1101);
		eventCodes.put(StringResolver._se_v1("").intern(), 1300);
		eventCodes.put(StringResolver._se_v1("").intern(), 1102);
		eventCodes.put(StringResolver._se_v1("").intern(), 1103);
		eventCodes.put(StringResolver._se_v1("").intern(), 1200);
		eventCodes.put(StringResolver._se_v1("").intern(), 1500);
		eventCodes.put(StringResolver._se_v1("").intern(), 1900);
		eventCodes.put(StringResolver._se_v1("").intern(), 2300);
		eventCodes.put(StringResolver._se_v1("").intern(), 1104);
		eventCodes.put(StringResolver._se_v1("").intern(), 2600);
		eventCodes.put(StringResolver._se_v1("").intern(), 1106);
		eventCodes.put(StringResolver._se_v1("").intern(), 2700);
	}

	/**
	 * Codes recorded by markReported; getIntervalMillis returns 0 for any of them.
	 */
	private static Map<Integer, Boolean> reportedCodes = new ArrayMap<Integer, Boolean>();

	/**
	 * Consulted only once configs is non-empty, and then allowed without a policy or time window.
	 */
	private static ArrayList<Integer> whitelistCodes = new ArrayList<Integer>();

	static {
		whitelistCodes.add(1800);
	}

	/**
	 * Each listed code is tried in order through isActionAllowed; the first one allowed also lends
	 * its policy to the key code.
	 */
	private static Map<Integer, Integer[]> fallbackCodes = new ArrayMap<Integer, Integer[]>();

	static {
		// a code that is allowed as soon as any of the listed codes is allowed
		fallbackCodes.put(1022, new Integer[] { 1023, 1024, 1025 });

	}

	private static RuleManager instance = null; 

	/**
	 * Each entry holds a start time at index 0 and an end time at index 1, parsed with the
	 * formatter built in isActionAllowed.
	 */
	public ArrayList<String[]> timeRanges;

	/**
	 * At most one policy per code, since saveConfig never overwrites an existing entry.
	 */
	private Map<Integer, PolicyItem> configs;

	private boolean initialized = false;
	
	private RuleManager() {
	}
	
	// the given time of day applied to today, truncated to whole seconds
	private long timeOfDayMillis(java.util.Date date) {
		// A null date gives 0, which the range test's strict comparisons put before any current
		// time.
		if (date == null)
			return 0;
		java.util.Date now = new java.util.Date();
		// Only hour, minute and second are copied onto today's date in the default time zone.
		now.setHours(date.getHours());
		now.setMinutes(date.getMinutes());
		now.setSeconds(date.getSeconds());

		long r = now.getTime();
		// Drops milliseconds, e.g. 12:00:00.750 becomes 12:00:00.000.
		return r / 1000 * 1000;
	}	

	public static RuleManager getInstance() {
		if (null == instance) {
			synchronized (RuleManager.class) {
				if (null == instance) {
					instance = new RuleManager();
				}
				// Fresh empty lists are assigned whenever this locked block runs, which happens
				// only when the first check saw no instance.
				instance.timeRanges = new ArrayList<String[]>();
				instance.configs = new ArrayMap<Integer, PolicyItem>();
			}
		}
		return instance;
	}

	public void init(Context context) {
		if (initialized) {
			return;
		}
		synchronized (RuleManager.class) {
			if (initialized) {
				return;
			}

			// Runs at most once per instance; the flag is set only after the load returns.
			RemoteConfigManager.getInstance().loadCachedConfig(context);

			initialized = true;
		}
	}

	public void saveConfig(PolicyItem policy) {
		try {
			if (configs == null) {
				configs = new ArrayMap<Integer, PolicyItem>();
			}
			// The first policy saved for an id wins; later ones with the same id are ignored.
			if (policy != null && !configs.containsKey(policy.getId())) {
				configs.put(policy.getId(), policy);
			}
			// below 2000, also register an enabled entry for the code's hundred group (except 1100) with the same settings
			if (policy != null && policy.getId() < 2000) {
				// Integer division gives the group, e.g. 1250 becomes 1200 and receives an enabled
				// copy of these settings unless 1200 already exists; ids in the 1100 group add no
				// group entry.
				int mainId = policy.getId() / 100 * 100;
				if (mainId != 1100 && !configs.containsKey(mainId)) {
					PolicyItem mainPolicy = new PolicyItem();
					mainPolicy.setId(mainId);
					mainPolicy.setEnabled(true);
					mainPolicy.setInterval(policy.getInterval());
					mainPolicy.setReportInterval(policy.getReportInterval());
					mainPolicy.setMode(policy.getMode());
					mainPolicy.setReportTimeout(policy.getReportTimeout());
					mainPolicy.setCount(policy.getCount());
					mainPolicy.setTimeout(policy.getTimeout());
					configs.put(mainId, mainPolicy);
				}
			}
		} catch (Throwable e) {
			Logger2.error(StringResolver._se_v1("").intern(), StringResolver._se_v1("").intern() + e);
		}
	}

	public synchronized void markReported(String name) {
		try {
			if (eventCodes == null) {
				return;
			}
			// Unknown names are ignored, and a code is logged and stored only the first time it is
			// marked.
			Integer k = eventCodes.get(name);
			if (reportedCodes == null || k == null) {
				return;
			}
			
			if (!reportedCodes.containsKey(k)) {
				Logger2.debug(StringResolver._se_v1("").intern(), StringResolver._se_v1("").intern() + name + StringResolver._se_v1("").intern() + k);
				reportedCodes.put(k, true);
			}
		} catch (Throwable e) {
			Logger2.error(StringResolver._se_v1("").intern(), StringResolver._se_v1("").intern() + e);
		}
	}

	public boolean isActionAllowed(int code) {
		String tag = StringResolver._se_v1("").intern();
		boolean enabled = false;
		boolean isValid = false;
		try {
			// without any configuration only codes above 2000, apart from a few, are allowed
			if (configs == null || configs.size() == 0) { 
				Logger2.debug(tag, StringResolver._se_v1("").intern() + code + (code >= 2000 ? StringResolver._se_v1("").intern() : StringResolver._se_v1("").intern()));
				// With no policies, 2000 and 2004 are refused while 2001 is allowed.
				return code > 2000 && code != 2004 && code != 2005 && code != 2007 && code != 2013;
			}

			if (whitelistCodes.contains(code)) {
				return true;
			}

			Integer[] fallbacks = fallbackCodes.get(code);
			if (fallbacks != null && fallbacks.length > 0) {
				// For 1022, the first allowed code among 1023, 1024 and 1025 has its policy's id
				// set to 1022 even when 1022 already has an entry, and the same object is stored
				// under 1022 only when that key is absent; true is returned even if the borrowed
				// code had no policy.
				for (int i : fallbacks) {
					if (isActionAllowed(i)) {
						PolicyItem policy = configs.get(i);
						if (policy != null) {
							policy.setId(code);
							if (!configs.containsKey(code)) {
								configs.put(code, policy);
							}
						}
						return true;
					}
				}
			}

			PolicyItem policy = configs.get(code);
			enabled = policy != null && policy.isEnabled();

			long now = System.currentTimeMillis();

			SimpleDateFormat formatter = new SimpleDateFormat(StringResolver._se_v1("").intern());
			// Both ends are exclusive, and an empty list leaves isValid false, so an enabled
			// policy is still refused outside any window; a parse failure stops the scan with
			// whatever was found so far.
			for (int i = 0; i < timeRanges.size(); i++) {
				String[] range = timeRanges.get(i);
				if (timeOfDayMillis(formatter.parse(range[1])) > now && now > timeOfDayMillis(formatter.parse(range[0]))) {
					isValid = true;
					break;
				}
			}

		} catch (Throwable e) {
			Logger2.error(tag, StringResolver._se_v1("").intern() + e);
		}
		String prefix = StringResolver._se_v1("").intern();
		// Allowed only when the policy is enabled and the current time fell inside some window.
		if (enabled) {
			Logger2.debug(tag, prefix + code + StringResolver._se_v1("").intern() + isValid);
			return isValid;
		}
		Logger2.debug(tag, prefix + code + StringResolver._se_v1("").intern());
		return false;
	}

	public synchronized int getIntervalMillis(int code) {
		try {
			// Checked before the policy, so a reported code gets 0 even when a policy exists.
			if (reportedCodes != null && reportedCodes.containsKey(code)) {
				return 0;
			}

			if (configs == null || !configs.containsKey(code)) {
				return 0;
			}
			PolicyItem config = configs.get(code);
			// The policy interval is in seconds, e.g. 30 gives 30000.
			return config != null ? config.getInterval() * 1000 : 0;   
			
		} catch (Throwable e) {
		    Logger2.error(StringResolver._se_v1("").intern(), StringResolver._se_v1("").intern() + e);
		}
		return 0;
	}

	public long getIntervalByName(String name) {
		// One day in milliseconds, returned for unknown names or missing policies.
		long interval = 60 * 60 * 24 * 1000;
		try {
			if (eventCodes == null) {
				return interval;
			}

			Integer code = eventCodes.get(name);

			if (configs == null || code == null || !configs.containsKey(code)) {
				return interval;
			}

			PolicyItem config = configs.get(code);
			// The report interval is in minutes, e.g. 15 gives 900000.
			return config != null ? config.getReportInterval() * 60 * 1000 : interval;

		} catch (Throwable e) {
            Logger2.error(StringResolver._se_v1("").intern(), StringResolver._se_v1("").intern() + e);
		}
		return interval;
	}

	public void reset() {
		// Afterwards isActionAllowed falls back to its empty-table rule; reportedCodes and the
		// initialized flag are left unchanged.
		timeRanges = new ArrayList<String[]>();
		configs = new ArrayMap<Integer, PolicyItem>();
	}

	public int getCount(int code) {
		try {
			if (configs == null || !configs.containsKey(code)) {
				return 0;
			}
			PolicyItem config = configs.get(code);
			return config != null ? config.getCount() : 0;
		} catch (Throwable e) {
            Logger2.error(StringResolver._se_v1("").intern(), StringResolver._se_v1("").intern() + e);
		}
		return 0;
	}

	public long getTimeoutMillisByName(String name) {
		// Same one-day default as getIntervalByName, with the report timeout also taken as
		// minutes.
		long timeout = 60 * 60 * 24 * 1000;
		try {
			if (eventCodes == null) {
				return timeout;
			}

			Integer code = eventCodes.get(name);

			if (configs == null || code == null || !configs.containsKey(code)) {
				return timeout;
			}

			PolicyItem config = configs.get(code);
			return config != null ? config.getReportTimeout() * 60 * 1000 : timeout;

		} catch (Throwable e) {
            Logger2.error(StringResolver._se_v1("").intern(), StringResolver._se_v1("").intern() + e);
		}
		return timeout;
	}

	public int getTimeoutMillis(int code) {
		String tag = StringResolver._se_v1("").intern();
		int timeout = 0;
		try {
			// Codes of 0 or below skip the lookup and give 0.
			if (configs != null && code > 0 && configs.containsKey(code)) {
				PolicyItem config = configs.get(code);
				if (config != null) {
					timeout = config.getTimeout();
					// Only positive minute values are converted, e.g. 5 gives 300000, while 0 or a
					// negative value is returned as stored.
					if (timeout > 0) {
						timeout = timeout * 60 * 1000;
					}
				}
			}
		} catch (Throwable e) {
			Logger2.error(tag, StringResolver._se_v1("").intern() + e);
		}
		Logger2.debug(tag, StringResolver._se_v1("").intern() + code + StringResolver._se_v1("").intern() + timeout);
		return timeout;
	}

	/**
	 * Checks the action against its configuration and the cached type state.
	 */
	public boolean checkAllowed(int actionId) {
		// Stays false unless CoreBridge.isDebugMode is true; the action also needs isActionAllowed
		// true and PrefsCache.isTypeAllowed false.
		boolean result = false;
		String tag = StringResolver._se_v1("").intern();
		String message;
		if (!CoreBridge.isDebugMode()) {
			message = StringResolver._se_v1("").intern() + CoreBridge.isDebugMode();
		} else {
			result = RuleManager.getInstance().isActionAllowed(actionId) && !PrefsCache.isTypeAllowed(actionId);
			message = StringResolver._se_v1("").intern() + actionId + StringResolver._se_v1("").intern() + result;
		}
		Logger2.debug(tag, message);
		return result;
	}

	/**
	 * Checks the action against its configuration only.
	 */
	public boolean isAllowed(int actionId) {
		// Returns false without consulting policies when the CoreBridge.isDebugMode test fails.
		String tag = StringResolver._se_v1("").intern();
		if (!CoreBridge.isDebugMode()) {
			Logger2.debug(tag, StringResolver._se_v1("").intern() + CoreBridge.isDebugMode());
			return false;
		}
		boolean result = RuleManager.getInstance().isActionAllowed(actionId);
		Logger2.debug(tag, StringResolver._se_v1("").intern() + actionId + StringResolver._se_v1("").intern() + result);
		return result;
	}

	/**
	 * Negation of {@link #checkAllowed(int)}; true when the mode check fails.
	 */
	public boolean isBlocked(int actionId) {
		// Starts true, so a failed CoreBridge.isDebugMode test reports the action as blocked.
		boolean result = true;
		String tag = StringResolver._se_v1("").intern();
		String message;
		if (!CoreBridge.isDebugMode()) {
			message = StringResolver._se_v1("").intern() + CoreBridge.isDebugMode();
		} else {
			result = !(RuleManager.getInstance().isActionAllowed(actionId) && !PrefsCache.isTypeAllowed(actionId));
			message = StringResolver._se_v1("").intern() + actionId + StringResolver._se_v1("").intern() + result;
		}
		Logger2.debug(tag, message);
		return result;
	}


}
