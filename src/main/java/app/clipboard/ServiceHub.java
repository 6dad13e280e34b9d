package app.clipboard;

public interface ServiceHub {
    DeviceInfo getInstaller();

    AppData getState();

    KeyValueStore getStore();
}
