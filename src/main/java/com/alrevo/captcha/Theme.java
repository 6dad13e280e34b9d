package com.alrevo.captcha;

/**
 * Colour theme the page is asked for; AUTO follows the system's night mode.
 */
public enum Theme {
    AUTO(0), NORMAL(1), DARK(2);

    private final int value;

    Theme(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
