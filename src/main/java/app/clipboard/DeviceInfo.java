package app.clipboard;

public interface DeviceInfo {
    String getSerial();

    String getAndroidId();

    String getPackageName();

    String getSignatureHash();

    String getOsVersion();

    int getVersionCode();
}
