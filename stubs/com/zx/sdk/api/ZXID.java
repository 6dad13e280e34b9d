// Stand-in for the device-id SDK's id (com.zx.sdk.api), which no registry serves: a value and when it expires.
package com.zx.sdk.api;

public class ZXID {
    private final String value;
    private final long expiredTime;

    ZXID(String value, long expiredTime) {
        this.value = value;
        this.expiredTime = expiredTime;
    }

    public String getValue() {
        return value;
    }

    public long getExpiredTime() {
        return expiredTime;
    }
}
