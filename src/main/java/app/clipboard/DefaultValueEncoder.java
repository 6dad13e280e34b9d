package app.clipboard;

/** 参数名与参数值都原样使用 */
public class DefaultValueEncoder implements ValueEncoder {
    @Override
    public String lookup(String key) {
        return key;
    }

    @Override
    public String encode(String value) {
        return value;
    }
}
