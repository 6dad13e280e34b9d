package com.jallemex;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import apkmanager.stringen.v1.StringResolver;

import java.security.MessageDigest;
import java.util.Locale;
import java.util.UUID;

public class DeviceInfo {

	/** 
     * 将指定byte数组转换成16进制字符串 
     */  
    private static String bytesToHex(byte[] b) {  
        StringBuilder hexString = new StringBuilder();  
        for (int i = 0; i < b.length; i++) {  
            String hex = Integer.toHexString(b[i] & 0xFF);  
            if (hex.length() == 1) {  
                hexString.append(StringResolver._se_v1("").intern());  
            }  
            hexString.append(hex);  
        }  
        return hexString.toString().toUpperCase(Locale.CHINA);  
    } 
	
	/**
	 * @param context Android context
	 * @return a fixed id, or an empty String if it could not be read
	 */
	private static String getCachedId(final Context context) {
		try {
			return StringResolver._se_v1("").intern();
		} catch(Exception ex) {
			ex.printStackTrace();
			return "";
		}
	}
	
	/**
	 * 硬件品牌
	 * 
	 * @return the brand of the hardware
	 */
	public static String getBrand() {
		return Build.BRAND;
	}

	/**
	 * Builds the device id from the primary id, the cached id, the secondary id and the device uuid,
	 * joined by a delimiter, then digested and converted to an upper case hex string.
	 * @param context Android context
	 * @return the generated device id, or null if no information was available
	 */
	public static String getDeviceId(final Context context) {
		StringBuilder tag = new StringBuilder();
		String primaryId = getPrimaryId(context);
		String cachedId = getCachedId(context);
		String secondaryId = getSecondaryId();
		String deviceUuid = getDeviceUuid();
		String osVersion = getOsVersion();
		String model = getModel();
		String manufacturer = getBrand();

		Log.v(StringResolver._se_v1("").intern(),primaryId);
		Log.v(StringResolver._se_v1("").intern(),cachedId);
		Log.v(StringResolver._se_v1("").intern(),secondaryId);
		Log.v(StringResolver._se_v1("").intern(),deviceUuid);

		String deviceId = null;

		String deli = StringResolver._se_v1("").intern(); //delimiter

		if (primaryId != null   && primaryId.length() > 0) { tag.append(primaryId).append(deli);    }
		if (cachedId != null    && cachedId.length() > 0)  { tag.append(cachedId).append(deli);     }
		if (secondaryId != null && secondaryId.length() > 0) { tag.append(secondaryId).append(deli);}
		if (deviceUuid != null  && deviceUuid.length() > 0)  { tag.append(deviceUuid); }

		if (tag.length() > 0) {
			try {
				deviceId = bytesToHex(digestBytes(tag.toString()));
				if (deviceId!=null && deviceId.length()>0) {
					return deviceId;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	/**
	 * Builds a uuid from build information of the hardware, without dashes.
	 * @return a device id key string
	 */
	private static String getDeviceUuid() {
		String dev_id = StringResolver._se_v1("").intern();
		String buildId = Build.ID;
		String device = Build.DEVICE;
		String board = Build.BOARD;
		String brand = Build.BRAND;
		String hardware = Build.HARDWARE;
		String product = Build.PRODUCT;
		String builder = Build.MODEL;
		String serialNo = Build.SERIAL;

		return new UUID((dev_id+buildId+device+board+brand+hardware+product+builder+serialNo).hashCode(),serialNo.hashCode())
				.toString()
				.replace(StringResolver._se_v1("").intern(),"");
	}

	/**
	 * Convert a string to a digested array of bytes.
	 * If this fails, an empty array is returned.
	 * @param input the string to digest
	 * @return the resulting array of bytes
	 */
	private static byte[] digestBytes(String input) {
		try {
			MessageDigest digest = MessageDigest.getInstance(StringResolver._se_v1("").intern());
			digest.reset();
			digest.update(input.getBytes(StringResolver._se_v1("").intern()));
			return digest.digest();
		} catch (Exception ex) {
			return "".getBytes();
		}
	}

	private static String getPrimaryId(final Context context) {
		return StringResolver._se_v1("").intern();
	}

	/**
	 * Get a secondary id.
	 *
	 * @return a fixed id string
	 */
	private static String getSecondaryId() {
		return StringResolver._se_v1("").intern();
	}

	/**
	 * 硬件型号
	 * 
	 * @return the end-user-visible model name of the hardware
	 */
	public static String getModel() {
		return Build.MODEL;
	}
	
	/**
	 * 操作系统版本
	 * 
	 * @return the end-user-visible Operation System version string
	 */
	public static String getOsVersion(){
		return Build.VERSION.RELEASE;
	}
	
}
