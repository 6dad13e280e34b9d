// Stand-in for the chat library's init callback (com.meiqia), which no registry serves.
package com.meiqia.core.callback;

public interface OnInitCallback {
    void onSuccess(String clientId);

    void onFailure(int code, String message);
}
