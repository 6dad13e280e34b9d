/*
 * Holds one action record: a name, a numeric code, an index, an optional timestamp, a map of
 * extras and a non-negative count. Both constructors leave code and index at -1 until their
 * setters run, and only the constructor taking a key also sets key, count, flag and hasTimestamp.
 */
package cn.jiguang.action3;

import apkmanager.stringen.v1.StringResolver;

import java.util.HashMap;
import java.util.Map;

public class ActionInfo {

	private String name;

	private int code;

	private int index;

	private long timestamp;

	private Map<String, Object> extras;

	/**
	 * Becomes true only through setTimestamp, so a stored timestamp of 0 can be told apart from
	 * one that was never set.
	 */
	private boolean hasTimestamp;

	private String key;

	private int count;

	private boolean flag;

	public ActionInfo(String key) {
		code = -1;
		index = -1;
		this.key = key;
		count = 0;
		flag = false;
		hasTimestamp = false;
		// Each instance starts with its own empty map, which setExtras later replaces as a whole
		// rather than merging into it.
		extras = new HashMap<String, Object>();
	}

	/**
	 * Returns this, so the call can be chained right after the constructor.
	 */
	public ActionInfo setFlag(boolean flag) {
		this.flag = flag;
		return this;
	}


	public ActionInfo() {
		code = -1;
		index = -1;
		extras = new HashMap<String, Object>();
	}

	/**
	 * Get ActionInfo name
	 */
	public String getName() {
		return name;
	}

	/**
	 * Set ActionInfo code
	 */
	public void setCode(int code) {
		this.code = code;
	}

	/**
	 * Set ActionInfo timestamp
	 */
	public void setTimestamp(long timestamp) {
		hasTimestamp = true;
		this.timestamp = timestamp;
	}

	/**
	 * Set ActionInfo name
	 */
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * Set ActionInfo extras
	 */
	public void setExtras(Map<String, Object> extras) {
		this.extras = extras;
	}

	/**
	 * Get ActionInfo code
	 */
	public int getCode() {
		return code;
	}

	/**
	 * Set ActionInfo index
	 */
	public void setIndex(int index) {
		this.index = index;
	}

	/**
	 * Set ActionInfo count; negative values are rejected
	 */
	public void setCount(int count) {
		// Zero is accepted; for example, -1 throws and leaves the earlier count unchanged.
		if (count < 0) {
			throw new IllegalArgumentException(StringResolver._se_v1("").intern());
		}
		this.count = count;
	}

	/**
	 * ActionInfo toString()
	 */
	@Override
	public String toString() {
		return StringResolver._se_v1("").intern() + name + "" + StringResolver._se_v1("").intern() + code + "";
	}

}
