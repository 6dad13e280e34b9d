package cn.jpush.android.data;

import java.io.Serializable;

// The app ids, keys and secrets of the vendor push channels, as the app hands them in.
public class JPushConfig implements Serializable {
    private String mzAppId;
    private String mzAppKey;
    private String oppoAppId;
    private String oppoAppKey;
    private String oppoAppSecret;
    private String xmAppId;
    private String xmAppKey;

    public String getMzAppId() {
        return mzAppId;
    }

    public String getMzAppKey() {
        return mzAppKey;
    }

    public String getOppoAppId() {
        return oppoAppId;
    }

    public String getOppoAppKey() {
        return oppoAppKey;
    }

    public String getOppoAppSecret() {
        return oppoAppSecret;
    }

    public String getXmAppId() {
        return xmAppId;
    }

    public String getXmAppKey() {
        return xmAppKey;
    }
}
