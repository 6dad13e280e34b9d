package app.clipboard;

import android.os.Environment;

public class AppState {
    private static final AppState instance = new AppState();
    private String sessionKey;
    private boolean defaultEnabled;

    public static AppState getInstance() {
        return instance;
    }

    public boolean getStorageAvailable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    public String getSessionKey() {
        return sessionKey;
    }

    public boolean getDefaultEnabled() {
        return defaultEnabled;
    }
}
