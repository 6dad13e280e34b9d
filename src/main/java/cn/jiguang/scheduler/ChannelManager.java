/*
 * Routes connection events, inbound packets, timeouts, queries and login or registration metadata
 * across a registry of dispatch actions keyed by SDK name, held in the static actionMap.
 * getInstance builds one instance lazily, and its constructor fills the map and adds
 * DefaultDispatchAction, so every other method relies on getInstance having run first. Most
 * methods walk the map and do one of three things: take the first action that answers, OR its
 * flags together, or forward to every action. Inbound packets are matched to a pending task
 * through DataReporter before falling back to command support, and the two priority builders order
 * each action's SDK version by its declared priority.
 */
package cn.jiguang.scheduler;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import apkmanager.stringen.v1.StringResolver;

import cn.jiguang.api.JDispatchAction;
import cn.jiguang.core.Packet;
import cn.jiguang.appinfo3.PackageHelper;
import cn.jiguang.dispatch.DefaultDispatchAction;
import cn.jiguang.internal.ActionManager;
import cn.jiguang.internal.JConstants;
import cn.jiguang.log2.Logger2;
import cn.jiguang.startup.CoreBootstrap;
import cn.jiguang.sync.DataSyncManager;

import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Map;

/**
 * ClassName: ChannelManager
 * Description: 数据通道管理
 */
public class ChannelManager {
	/**
	 * Volatile so the double-checked locking in getInstance never lets another thread see a partly
	 * constructed instance.
	 */
	private static volatile ChannelManager instance = null;

	/**
	 * Null until getInstance first runs, because only the constructor assigns it; registerAction
	 * later adds entries to it.
	 */
	public static HashMap<String, JDispatchAction> actionMap;

	/**
	 * 初始化各个数据通道
	 */
	private ChannelManager() {
		// The returned reference is stored directly, so later puts go into the same map object
		// ActionManager handed back.
		actionMap = ActionManager.getDispatchActionMap();
		String tag = StringResolver._se_v1("").intern() + actionMap;
		String tag1 = StringResolver._se_v1("").intern();
		Logger2.debug(tag1, tag);
		Logger2.debug(tag1, StringResolver._se_v1("").intern() + actionMap.size());
		String targetAction = DefaultDispatchAction.class.getCanonicalName();
		// Adds the default action under a fixed key; registerAction skips it if that key is
		// already present in the map.
		registerAction(StringResolver._se_v1("").intern(), targetAction);
	}

	/**
	 * Packs the first three numeric parts into one int at bits 16, 8 and 0, so parts 3, 1, 4 give
	 * 196608 + 256 + 4 = 196868; empty input gives 0, while fewer than three parts or a non-number
	 * throw out of this method.
	 */
	private static int parseVersion(String version) {
		if (TextUtils.isEmpty(version)) return 0;
		int result = 0;
		String[] vs = version.split(StringResolver._se_v1("").intern());
		result += Integer.parseInt(vs[0]) << 16;
		result += Integer.parseInt(vs[1]) << 8;
		result += Integer.parseInt(vs[2]);
		return result;
	}

	public static ChannelManager getInstance() {
		if (null == instance) {
			// lock is a static final set during class initialisation, so it is already non-null
			// here even though it is declared below.
			synchronized (lock) {
				if (null == instance) instance = new ChannelManager();
			}
		}
		return instance;
	}

	private static final Object lock = new Object();

	// 以应用内广播通知连接状态
	private void broadcastEvent(final Context mContext, int type, int action, String connectInfo) {
		try {
			String conmonAction = StringResolver._se_v1("").intern();
			String rptResAction = StringResolver._se_v1("").intern();
			Intent intent = null;
			// Type 0 with action 0 sends a result intent carrying connectInfo, type -1 or 1 sends
			// a common intent with a false or true extra, and every other combination sends
			// nothing.
			if (type == 0 && action == 0) {
				intent = new Intent(rptResAction);
				intent.putExtra(StringResolver._se_v1("").intern(), connectInfo);
			} else if (type == -1 || type == 1) {
				intent = new Intent(conmonAction);
				if (type == -1)
					intent.putExtra(StringResolver._se_v1("").intern(), false);
				else
					intent.putExtra(StringResolver._se_v1("").intern(), true);
			}
			if (null != intent) {
				String pkgName = mContext.getPackageName();
				// Category and package are both set to this app's own package name, which limits
				// delivery to its own receivers.
				intent.addCategory(pkgName);
				intent.setPackage(pkgName);
				PackageHelper.sendBroadcastSafely(mContext, intent);
			}
		} catch (Throwable e) {
			// Any failure while building or sending the broadcast is only logged, so event
			// delivery in onEvent never throws from here.
			String tag1 = StringResolver._se_v1("").intern();
			String tag = tag1 + e.getMessage();
			Logger2.warn(StringResolver._se_v1("").intern(), tag);
		}
	}

	//JCore 获取登录包由各个通道自行处理，如果支持，返回登录包byte
	public byte queryLoginByte(Context mContext) {
		// Asks each action through beforLogin with code 24, and the first Byte wins; since
		// actionMap is a HashMap, the winner among several answering actions follows unspecified
		// iteration order.
		byte loginB = 0;
		for (Map.Entry<String, JDispatchAction> entry : actionMap.entrySet()) {
			JDispatchAction action = entry.getValue();
			if (action != null) {
				Object loginBytes = action.beforLogin(mContext, entry.getKey(), 24, StringResolver._se_v1("").intern());
				if (loginBytes instanceof Byte)
					return (Byte) loginBytes;
			}
		}
		return loginB;
	}

	//JCore 获取登录包由各个通道自行处理，如果支持，返回登录包string
	public String queryLoginString(Context mContext) {
		// Same lookup as queryLoginByte but keeps the first String answer, falling back to the
		// empty string when none answers.
		String loginString = "";
		for (Map.Entry<String, JDispatchAction> entry : actionMap.entrySet()) {
			JDispatchAction action = entry.getValue();
			if (action != null) {
				Object loginStr = action.beforLogin(mContext, entry.getKey(), 24, StringResolver._se_v1("").intern());
				if (loginStr instanceof String)
					return (String) loginStr;
			}
		}
		return loginString;
	}

	public Object queryData(Context context, String name, int action) {
		if (JConstants.SDK_VERSION_INT <= 284) return null;//SDK版本不大于284时不进行数据交互
		JDispatchAction da = actionMap.get(name);
		String tag = StringResolver._se_v1("").intern();
		//如果正常，直接返回匹配通道的
		String log;
		if (da != null) {
			// A null result from the matched action falls through to the log and the null return
			// below.
			Object object = da.getDataByCmd(context, action);
			if (object != null) return object;
			log = name + StringResolver._se_v1("").intern() + object + StringResolver._se_v1("").intern() + action;
		} else log = name + StringResolver._se_v1("").intern();//不匹配则返回null
		Logger2.verbose(tag, log);
		return null;
	}

	public void onEvent(Context context, int event, int status, String data) {
		for (Map.Entry<String, JDispatchAction> entry : actionMap.entrySet()) {
			JDispatchAction action = entry.getValue();
			if (action != null) {
				// Every action hears the event before the broadcast goes out, with event passed as
				// the broadcast type and status as its action.
				action.onEvent(context, entry.getKey(), event, status, data);
			}
		}
		broadcastEvent(context, event, status, data);
	}

	public void dispatchMessage(Context context, Packet header, ByteBuffer bodyBuf) {
		String tag = StringResolver._se_v1("").intern();
		if (null == header) {
			Logger2.warn(tag, StringResolver._se_v1("").intern());
			return;
		}
		// A pending task recorded for this session decides the route: only its named action
		// receives the packet, with the task id.
		TaskRecord record = DataReporter.getInstance().getTask(header.getSessionId());
		if (null != record) {
			Logger2.debug(tag, StringResolver._se_v1("").intern() + record);
			JDispatchAction da = actionMap.get(record.name);
			if (null != da)
				da.dispatchMessage(context, record.name, header.getCmd(), header.getVersion(), header.getSessionId(), record.id, bodyBuf);

			Bundle param = new Bundle();
			param.putLong(StringResolver._se_v1("").intern(), header.getSessionId());
			// The session manager is told about the session even when no action is registered
			// under record.name.
			SessionManager.getInstance().dispatch(context, StringResolver._se_v1("").intern(), param);

		} else {
			for (Map.Entry<String, JDispatchAction> entry : actionMap.entrySet()) {
				JDispatchAction da = entry.getValue();
				if (da != null && da.isSupportedCMD(entry.getKey(), header.getCmd())) {
					// Without a task record, every action whose isSupportedCMD accepts the command
					// gets the packet, so one packet can reach several actions.
					da.dispatchMessage(context, entry.getKey(), header.getCmd(), header.getVersion(), header.getSessionId(), -1, bodyBuf);//无对应记录，id 传 -1
				}
			}
		}
	}

	public String getSdkVersionOrDefault(String target, String defaultV) {
		JDispatchAction dispatchAction = actionMap.get(target);
		String tag = StringResolver._se_v1("").intern();
		String log = "";
		// An action's version is used only when it is non-empty; a missing action or an empty
		// version both lead to defaultV.
		if (dispatchAction != null) {
			String v = dispatchAction.getSdkVersion(target);
			if (!TextUtils.isEmpty(v)) return v;
			log += target + StringResolver._se_v1("").intern() + v;
		} else log += target + StringResolver._se_v1("").intern();

		Logger2.verbose(tag, log);
		return defaultV;
	}

	public void dispatchTimeOut(Context context, String name, long sessionId, int cmd) {
		// An empty name or any name other than the fixed key goes to the registered action; the
		// fixed key is handled here by command.
		if (TextUtils.isEmpty(name) || !name.equals(StringResolver._se_v1("").intern())) {
			JDispatchAction dispatchAction = actionMap.get(name);
			if (dispatchAction != null) {
				dispatchAction.dispatchTimeOutMessage(context, name, sessionId, cmd);
			} else Logger2.warn("", "" + name);
		} else {
			switch (cmd) {
				// Command 26 goes to the login timeout and commands 30 and 32 go to a sync result;
				// any other command is ignored.
				case 26:
					LoginManager.getInstance().handleTimeout(context, sessionId);
					break;
				case 30:
				case 32:
					DataSyncManager.getInstance().onSyncResult(context, cmd);
					break;
				default:
					break;
			}
		}

	}

	public void runAction(Context context, String action, Bundle params) {
		String tag = StringResolver._se_v1("").intern();
		if (params == null) {
			Logger2.warnFile(tag, StringResolver._se_v1("").intern());
			return;
		}
		if (TextUtils.isEmpty(action)) {
			Logger2.warnFile(tag, StringResolver._se_v1("").intern());
			return;
		}
		String realAction = StringResolver._se_v1("").intern();
		// If the resolved key contains the given action as a substring, the full key replaces it,
		// so a fragment of that key still finds its action.
		if (realAction.contains(action))
			action = realAction;

		JDispatchAction jDispatchAction = actionMap.get(action);
		if (jDispatchAction == null) {
			Logger2.warnFile(tag, StringResolver._se_v1("").intern() + action);
			return;
		}
		jDispatchAction.onActionRun(context, action, params.getString(StringResolver._se_v1("").intern()), params);
	}

	/**
	 * Loads the class by name and uses its no-argument constructor; the first registration for a
	 * key is kept, classes that are not JDispatchAction are only logged, and any failure is only
	 * logged.
	 */
	public void registerAction(String sdk, String action) {
		String tag00 = StringResolver._se_v1("").intern();
		String log = tag00 + sdk + StringResolver._se_v1("").intern() + action;
		String tag = StringResolver._se_v1("").intern();
		Logger2.debug(tag, log);
		if (TextUtils.isEmpty(action)) return;

		if (actionMap.containsKey(sdk)) {
			Logger2.debug(tag, StringResolver._se_v1("").intern());
			return;
		}
		try {
			Class<?> clazz = Class.forName(action);
			Object obj = clazz.newInstance();
			if (obj instanceof JDispatchAction) {
				actionMap.put(sdk, (JDispatchAction) obj);
				Logger2.debug(tag, StringResolver._se_v1("").intern() + obj.getClass().getName());
			} else
				Logger2.warn(tag, StringResolver._se_v1("").intern());
		} catch (Throwable e) {
			Logger2.warnFile(tag, StringResolver._se_v1("").intern() + action + StringResolver._se_v1("").intern() + e);
		}
	}

	public boolean checkAction(int cmd) {
		String tag = StringResolver._se_v1("").intern();
		for (Map.Entry<String, JDispatchAction> action : actionMap.entrySet()) {
			JDispatchAction da = action.getValue();
			if (da != null) {
				try {
					Logger2.debugFile(tag, StringResolver._se_v1("").intern() + cmd + StringResolver._se_v1("").intern() + action.getKey() + StringResolver._se_v1("").intern() + da.checkAction(action.getKey(), cmd));
					// The first rejecting action makes the result false, an exception from an
					// action counts as not rejecting, and an empty map gives true.
					if (!da.checkAction(action.getKey(), cmd)) return false;
				} catch (Throwable e) {
					Logger2.warn(tag, StringResolver._se_v1("").intern() + e.getMessage());
				}
			}
		}
		return true;
	}

	public String getSdkVersionByPriority(int priority) {
		for (Map.Entry<String, JDispatchAction> entry : actionMap.entrySet()) {
			JDispatchAction action = entry.getValue();
			// Returns the version of the first action at that priority in map order, or the empty
			// string when none has it.
			if (action != null && action.getRegPriority(entry.getKey()) == priority)
				return action.getSdkVersion(entry.getKey());
		}
		return "";
	}

	public short getRegFlags() {
		short flags = 0;
		for (Map.Entry<String, JDispatchAction> entry : actionMap.entrySet()) {
			JDispatchAction action = entry.getValue();
			if (action != null) {
				short flag = action.getRegFlag(entry.getKey());
				// ORs every nonzero flag together, so flags 0x01 and 0x04 combine to 0x05.
				if (flag != 0) flags |= flag;
			}
		}
		return flags;
	}

	public short getLoginFlags() {
		short flags = 0;
		for (Map.Entry<String, JDispatchAction> entry : actionMap.entrySet()) {
			JDispatchAction action = entry.getValue();
			if (action != null) {
				short flag = action.getLoginFlag(entry.getKey());
				if (flag != 0) flags |= flag;
			}
		}
		return flags;
	}

	public Map<Integer, Bundle> getPInfoMap() {
		Map<Integer, Bundle> map = new HashMap<Integer, Bundle>();
		for (Map.Entry<String, JDispatchAction> entry : actionMap.entrySet()) {
			// Bundles are keyed by their version number, so those with version 0 or less are
			// dropped and a duplicate version keeps the bundle seen last.
			Bundle bundle = entry.getValue().getPInfo(entry.getKey());
			if (bundle != null) {
				int version = bundle.getInt(StringResolver._se_v1("").intern(), 0);
				if (version > 0) map.put(version, bundle);
			}
		}
		return map;
	}

	public String buildRegPriorityString() {
		// Starting at 3 guarantees slots 0 to 3 always exist, whatever the registered actions
		// report.
		short max = 3;// 优先级 3 固定为本 SDK 自身版本
		for (Map.Entry<String, JDispatchAction> entry : actionMap.entrySet()) {
			JDispatchAction action = entry.getValue();
			short p = action.getRegPriority(entry.getKey());
			if (max < p) max = p;
		}
		String log = StringResolver._se_v1("").intern() + max;
		Logger2.debug(StringResolver._se_v1("").intern(), log);

		String str = "";
		int i = 0;
		String sp;
		// Emits max + 1 slots, each followed by a separator: slot 3 holds sdkTag, and every other
		// slot holds the first matching action's version or nothing. With max 3 and one action at
		// priority 1 with version V, the slots are empty, V, empty and sdkTag.
		while (i <= max) {
			sp = StringResolver._se_v1("").intern();
			if (i != 3) {
				for (Map.Entry<String, JDispatchAction> entry : actionMap.entrySet()) {
					JDispatchAction action = entry.getValue();
					int p = action.getRegPriority(entry.getKey());
					if (p == i) {
						String port = action.getSdkVersion(entry.getKey());
						str += port;
						break;
					}
				}
				str += sp;
			} else str += CoreBootstrap.sdkTag + sp;
			++i;
		}
		// Removes the last appended character, the end of the separator that follows the final
		// slot.
		str = str.substring(0, str.length() - 1);
		return str;
	}

	public String buildLogPriorityString() {
		int jcver = parseVersion(CoreBootstrap.sdkTag);
		String sp = StringResolver._se_v1("").intern();
		// The first field is the packed core version, followed by slots 1 to max, each holding the
		// packed version of the first action at that priority or staying empty.
		String str = jcver + sp;
		int val = 0, max = 0;
		for (Map.Entry<String, JDispatchAction> entry : actionMap.entrySet()) {
			JDispatchAction action = entry.getValue();
			val = action.getLogPriority(entry.getKey());
			if (val > max) max = val;
		}
		String log = StringResolver._se_v1("").intern() + max;
		Logger2.debug(StringResolver._se_v1("").intern(), log);
		int ver = 0;
		for (int i = 1; i <= max; i++) {
			for (Map.Entry<String, JDispatchAction> entry : actionMap.entrySet()) {
				JDispatchAction action = entry.getValue();
				int p = action.getLogPriority(entry.getKey());
				if (p == i) {
					ver = parseVersion(action.getSdkVersion(entry.getKey()));
					str += ver;
					break;
				}
			}
			str += sp;
		}
		// When no action reports a log priority above 0, no slot is added, and trimming leaves the
		// packed core version without its trailing separator.
		return str.substring(0, str.length() - 1);
	}

}
