package com.alrevo.captcha;

import android.os.Looper;

/**
 * Null and equality checks of the captcha client; each null check throws with the name of what was null.
 */
public final class Checks {
    private Checks() {
    }

    public static void requireNonNull(Object value, String name) {
        if (value == null) {
            throwNullPointer(name);
        }
    }

    public static void checkParameterNotNull(Object value, String name) {
        requireNonNull(value, name);
    }

    public static void checkNotNullParameter(Object value, String name) {
        requireNonNull(value, name);
    }

    public static void checkNotNull(Object value, String name) {
        requireNonNull(value, name);
    }

    public static void checkExpressionNotNull(Object value, String name) {
        requireNonNull(value, name);
    }

    public static void checkNotNullValue(Object value, String name) {
        requireNonNull(value, name);
    }

    public static void requireResult(Object value, String name) {
        requireNonNull(value, name);
    }

    public static void throwNullPointer(String name) {
        throw new NullPointerException(name);
    }

    public static boolean areEqual(Object first, Object second) {
        return first == null ? second == null : first.equals(second);
    }

    public static boolean isSameLooper(Looper first, Looper second) {
        return areEqual(first, second);
    }
}
