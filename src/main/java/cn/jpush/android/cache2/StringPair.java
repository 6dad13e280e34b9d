/*
 * Holds a key/value string pair that PairStore stores. It converts to and from a two-field JSON
 * object and defines equality for duplicate checks.
 */
package cn.jpush.android.cache2;

import android.text.TextUtils;

import apkmanager.stringen.v1.Hfb866664;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class StringPair implements Serializable {

	private static final long serialVersionUID = -942487107643335186L;
	public String key;
	public String value;

	public StringPair() {
	}

	/**
	 * m must be non-null. Its msgId becomes the key and its cachedKey the value.
	 */
	public StringPair(PushMessage m) {
		this.key = m.msgId;
		this.value = m.cachedKey;
	}
	
	public StringPair(String key, String value) {
		this.key = key;
		this.value = value;
	}

	/**
	 * optString yields "" for absent fields, so a pair read back without a key never equals
	 * anything.
	 */
	public static StringPair fromJson(JSONObject json) {
		String key = json.optString(Hfb866664._se_v1("").intern());
		String value = json.optString(Hfb866664._se_v1("").intern());
		return new StringPair(key, value);
	}

	public JSONObject toJson() {
		JSONObject json = new JSONObject();

		// A JSONException is swallowed, so the returned object may lack a field.
		try {
			json.put(Hfb866664._se_v1("").intern(), key);
			json.put(Hfb866664._se_v1("").intern(), value);
		} catch (JSONException e) {
		}

		return json;
	}

	/**
	 * key均非空且相同，且value同为空或同为非空且相同时，才视为相等
	 */
	@Override
	public boolean equals(Object o) {
		if (!(o instanceof StringPair)) {
			return false;
		}

		StringPair sp = (StringPair) o;
		boolean isEqual = true;
		// Examples: ("a","") equals ("a",null); ("a","x") does not equal ("a",""); ("","x") does
		// not even equal itself.
		if (TextUtils.isEmpty(this.key) || TextUtils.isEmpty(sp.key)) {
			isEqual = false;
		} else if (!TextUtils.equals(this.key, sp.key)) {
			isEqual = false;
		} else if (TextUtils.isEmpty(this.value) && TextUtils.isEmpty(sp.value)) {
			isEqual = true;
		} else if(TextUtils.isEmpty(this.value) || TextUtils.isEmpty(sp.value)){
			isEqual = false;
		} else if (!TextUtils.equals(this.value, sp.value)) {
			isEqual = false;
		} 
		return isEqual;
	}
	
	@Override
	public String toString () {
		return Hfb866664._se_v1("").intern() + key+Hfb866664._se_v1("").intern() + value;
	}
}
