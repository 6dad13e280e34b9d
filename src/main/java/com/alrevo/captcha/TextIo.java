package com.alrevo.captcha;

import java.io.IOException;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.io.Writer;

/**
 * Text reading and writing for the stored identity.
 */
final class TextIo {
    private TextIo() {
    }

    static String decodeText(byte[] bytes, String charset) throws UnsupportedEncodingException {
        return new String(bytes, charset);
    }

    static String readAll(Reader reader) throws IOException {
        StringBuilder text = new StringBuilder();
        char[] buffer = new char[1024];
        int count;
        while ((count = reader.read(buffer)) != -1) {
            text.append(buffer, 0, count);
        }
        return text.toString();
    }

    static void writeAll(String text, Writer writer) throws IOException {
        writer.write(text);
    }
}
