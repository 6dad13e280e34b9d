// Stand-in for the device-id SDK's permission callback (com.zx.sdk.api), which no registry serves.
package com.zx.sdk.api;

public interface PermissionCallback {
    void onAuthorized();

    void onUnauthorized();
}
