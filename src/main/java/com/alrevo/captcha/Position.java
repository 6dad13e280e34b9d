package com.alrevo.captcha;

/**
 * Where the page places the captcha.
 */
public enum Position {
    CENTER("center");

    private final String value;

    Position(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
