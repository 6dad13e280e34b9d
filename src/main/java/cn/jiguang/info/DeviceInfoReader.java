/*
 * Each getter calls JCoreManager.onEvent with a fixed integer code, some also with an extra string
 * argument. It returns the result only when the runtime type is the expected one. A null result, a
 * result of another type, or any Throwable falls through to that method's default, so callers
 * never see an exception from these calls.
 */
package cn.jiguang.info;

import android.content.Context;

import apkmanager.stringen.v1.StringResolver;

import cn.jiguang.api.JCoreManager;

import org.json.JSONObject;

/**
 * Reads values from JCore through its event interface; each getter returns a default value on failure.
 */
public class DeviceInfoReader {

    public static String getChannel(Context context){
        try{
            // Code 4 with null extras; anything but a String gives "".
            Object result = JCoreManager.onEvent(context, null, 4, null, null);
            if(result != null && result instanceof String){
                return (String)result;
            }
        }catch (Throwable e){

        }
        return "";
    }

    /**
     * Unlike the other getters, this passes jsonObject and str as extra trailing arguments with
     * code 26. On failure it returns a new empty JSONObject rather than null, so callers can read
     * from the result directly.
     */
    public static JSONObject sendEvent(Context context, JSONObject jsonObject, String str){
        try{
            Object result = JCoreManager.onEvent(context, StringResolver._se_v1("").intern(), 26, null, null, jsonObject,str);
            if(result != null && result instanceof JSONObject){
                return (JSONObject)result;
            }
        }catch (Throwable e){

        }
        return new JSONObject();
    }

    public static String getDeviceId(Context context){
        try{
            Object result = JCoreManager.onEvent(context, null, 7, null, null);
            if(result != null && result instanceof String){
                return (String)result;
            }
        }catch (Throwable e){

        }
        return "";
    }

    public static long getFirstInstallTime(Context context){
        try{
            Object result = JCoreManager.onEvent(context, null, 20, null, null);
            if(result != null && result instanceof Long){
                // The Long is unboxed here; on failure the method returns 0, which callers cannot
                // tell apart from a real zero time.
                return (long)result;
            }
        }catch (Throwable e){

        }
        return 0;
    }

    public static String getPackageName(Context context){
        try{
            Object result = JCoreManager.onEvent(context, null, 6, null, null);
            if(result != null && result instanceof String){
                return (String)result;
            }
        }catch (Throwable e){

        }
        return "";
    }

    public static String getImei(Context context){
        try{
            // Code 8, with the resolved string as the second argument; a non-String result gives
            // "".
            Object result = JCoreManager.onEvent(context, StringResolver._se_v1("").intern(), 8, null, null);
            if(result != null && result instanceof String){
                return (String)result;
            }
        }catch (Throwable e){

        }
        return "";
    }

    public static int getPlatformType(Context context){
        try{
            Object result = JCoreManager.onEvent(context, StringResolver._se_v1("").intern(), 102, null, null);
            if(result != null && result instanceof Integer){
                return (int)result;
            }
        }catch (Throwable e){

        }
        // Falls back to 1, not 0, when the call throws or returns something other than an Integer.
        return 1;
    }

    public static String getSerialNo(Context context){
        try{
            Object result = JCoreManager.onEvent(context, StringResolver._se_v1("").intern(), 34, null, null);
            if(result != null && result instanceof String){
                return (String)result;
            }
        }catch (Throwable e){

        }
        return "";
    }

    public static boolean isEnabled(Context context){
        try{
            Object result = JCoreManager.onEvent(context, StringResolver._se_v1("").intern(), 58, null, null);
            if(result != null && result instanceof Boolean){
                return (boolean)result;
            }
        }catch (Throwable e){

        }
        // Defaults to true, so a failed or mistyped call reports enabled rather than disabled.
        return true;
    }
}
