package app.clipboard;

public interface ValueEncoder {
    String lookup(String key);

    String encode(String value);
}
