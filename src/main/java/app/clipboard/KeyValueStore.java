package app.clipboard;

public interface KeyValueStore {
    String get(String key);
}
