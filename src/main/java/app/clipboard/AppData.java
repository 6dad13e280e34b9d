package app.clipboard;

public interface AppData {
    String getDeviceToken();
}
