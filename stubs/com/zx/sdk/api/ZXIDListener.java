// Stand-in for the device-id SDK's result listener (com.zx.sdk.api), which no registry serves.
package com.zx.sdk.api;

public interface ZXIDListener {
    void onFailed(int errCode, String errInfo);

    void onSuccess(ZXID zxid);
}
