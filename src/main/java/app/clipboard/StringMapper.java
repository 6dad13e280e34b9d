package app.clipboard;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/** 参数名原样使用，参数值按 URL 编码 */
public class StringMapper implements ValueEncoder {
    @Override
    public String lookup(String key) {
        return key;
    }

    @Override
    public String encode(String value) {
        try {
            return URLEncoder.encode(value, StandardCharsets.UTF_8.name());
        } catch (UnsupportedEncodingException e) {
            return null;
        }
    }
}
