package com.alrevo.captcha;

import java.util.ArrayList;
import java.util.List;

/**
 * Text helpers of the captcha client.
 */
public final class StringUtils {
    private StringUtils() {
    }

    public static boolean isBlank(CharSequence text) {
        for (int i = 0; i < text.length(); i++) {
            if (!Character.isWhitespace(text.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    public static boolean isEmpty(CharSequence text) {
        return text.length() == 0;
    }

    public static CharSequence trim(CharSequence text) {
        int start = 0;
        int end = text.length();
        while (start < end && Character.isWhitespace(text.charAt(start))) {
            start++;
        }
        while (end > start && Character.isWhitespace(text.charAt(end - 1))) {
            end--;
        }
        return text.subSequence(start, end);
    }

    /**
     * Splits at each place where one of the delimiters stands (the first of them that matches there), into at most
     * limit parts (0: no limit). An empty delimiter matches at every place, around each character.
     */
    public static List<String> split(CharSequence text, String[] delimiters, boolean ignoreCase, int limit, int mask,
            Object unused) {
        String value = text.toString();
        List<String> parts = new ArrayList<>();
        int start = 0;
        int from = 0;
        while (limit == 0 || parts.size() < limit - 1) {
            int at = -1;
            int length = 0;
            for (int i = from; i <= value.length() && at < 0; i++) {
                for (String delimiter : delimiters) {
                    if (value.regionMatches(ignoreCase, i, delimiter, 0, delimiter.length())) {
                        at = i;
                        length = delimiter.length();
                        break;
                    }
                }
            }
            if (at < 0) {
                break;
            }
            parts.add(value.substring(start, at));
            start = at + length;
            from = length == 0 ? start + 1 : start;
        }
        parts.add(value.substring(start));
        return parts;
    }
}
