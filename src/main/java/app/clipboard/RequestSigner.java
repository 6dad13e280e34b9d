package app.clipboard;

import android.text.TextUtils;

import apkmanager.stringen.v1.StringResolver;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RequestSigner {

    private final StringMapper paramBuilder=new StringMapper();
    private final DefaultValueEncoder encoderCache=new DefaultValueEncoder();
    private final ServiceHub config;
    private final HttpClient client;
    private static RequestSigner instance;
    protected Map headers;

    private RequestSigner(ServiceHub config){
        this.config = config;
        client = new HttpClient();
    }

    public static RequestSigner getInstance(ServiceHub config){
        if(instance==null){
            synchronized(RequestSigner.class){
                if(instance==null){
                    instance = new RequestSigner(config);
                }
            }
        }
        return instance;
    }

   

    private String buildQuery(Map params){
        if(params==null) return "";
        Map q = new HashMap(params);
        ValueEncoder encoder = AppState.getInstance().getStorageAvailable()?paramBuilder:encoderCache;
        StringBuilder sb = new StringBuilder();

        for(Object entry : q.entrySet()){
            Map.Entry<String,Object> e = (Map.Entry<String,Object>) entry;
            String key = e.getKey();
            Object value = e.getValue();
            if(key==null||value==null) continue;

            String k = encoder.lookup(key);
            if(TextUtils.isEmpty(k)) continue;

            String pairSeparator = StringResolver.resolve("").intern();
            String keyValueSeparator = StringResolver.resolve("").intern();
            if(value instanceof String){
                String v = encoder.encode((String)value);
                if(TextUtils.isEmpty(v)) continue;
                sb.append(k).append(keyValueSeparator).append(v).append(pairSeparator);
            }else if(value instanceof List){
                for(Object item : (List)value){
                    String v = encoder.encode((String)item);
                    if(TextUtils.isEmpty(v)) continue; 
                    sb.append(k).append(keyValueSeparator).append(v).append(pairSeparator);
                }
            }
        }

        // Drop the trailing pair separator
        if(sb.length()>0) sb.setLength(sb.length()-1);
        return sb.toString();
    }

    protected String buildUrl(boolean ssl, String endpoint){
        AppState state = AppState.getInstance();
        boolean useBuilder = state.getStorageAvailable();
        String sessionKey = AppState.getInstance().getSessionKey();

        Object[] args = new Object[]{
            ssl?StringCache.getAlternateValue():StringCache.getDefaultValue(),
            useBuilder?StringResolver.resolve("").intern():StringResolver.resolve("").intern(),
            sessionKey,
            endpoint
        };

        return String.format(StringResolver.resolve("").intern(),args);
    }

    protected Map buildCommonParams(){
        DeviceInfo deviceInfo = config.getInstaller();
        AppData deviceConfig = config.getState();
        KeyValueStore store = config.getStore();
        String appName = AppState.getInstance().getSessionKey();

        if(headers==null){
            headers = new HashMap();
            if(AppState.getInstance().getDefaultEnabled()){
                headers.put(StringResolver.resolve("").intern(), deviceInfo.getSerial());
            }
            headers.put(StringResolver.resolve("").intern(), deviceInfo.getAndroidId());
            headers.put(StringResolver.resolve("").intern(), deviceInfo.getPackageName());
            headers.put(StringResolver.resolve("").intern(), deviceInfo.getSignatureHash());
            headers.put(StringResolver.resolve("").intern(), deviceInfo.getOsVersion());
            headers.put(StringResolver.resolve("").intern(), String.valueOf(deviceInfo.getVersionCode()));
            headers.put(StringResolver.resolve("").intern(), StringResolver.resolve("").intern());
        }

        String token = TextUtils.isEmpty(deviceConfig.getDeviceToken())?store.get(appName):deviceConfig.getDeviceToken();
        headers.put(StringResolver.resolve("").intern(),token);
        headers.put(StringResolver.resolve("").intern(),String.valueOf(System.currentTimeMillis()));
        return headers;
    }

    public ApiResponse requestGet(String appToken){
        return sendRequest(buildUrl(true,StringResolver.resolve("").intern()), buildCommonParams(),appToken,true);
    }

    public ApiResponse sendRequest(String url, Map params, String authToken,boolean dns) {
        String query = buildQuery(params);
        byte[] postData = new byte[0];
        try {
            postData = authToken.getBytes(StringResolver.resolve("").intern());
        } catch (UnsupportedEncodingException e) {

        }

        Map extraHeaders = new HashMap();
        if (dns) {
            extraHeaders.put(StringResolver.resolve("").intern(), StringResolver.resolve("").intern());
            String hash = String.valueOf(postData.length);
            extraHeaders.put(StringResolver.resolve("").intern(), hash);
        }


        return client.sendRequest(url, query, postData, extraHeaders);
    }


    public ApiResponse requestPost(Map params){
        String url = buildUrl(false, StringResolver.resolve("").intern());
        String jsonData = buildQuery(params);
        return sendRequest(url, buildCommonParams(),jsonData,false);
    }

    public ApiResponse requestPut(Map params){
        String url = buildUrl(false, StringResolver.resolve("").intern());
        String jsonData = buildQuery(params);
        return sendRequest(url, buildCommonParams(),jsonData,false);
    }

    public ApiResponse requestDelete(Map params){
        String url = buildUrl(true, StringResolver.resolve("").intern());
        String jsonData = buildQuery(params);
        return sendRequest(url,buildCommonParams(),jsonData,false);
    }
}
