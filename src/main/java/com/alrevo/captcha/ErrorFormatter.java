package com.alrevo.captcha;

/**
 * Error codes of the verification: the stage the flow stood at, followed by the kind of error.
 */
public final class ErrorFormatter {
    public static final ErrorFormatter INSTANCE = new ErrorFormatter();

    private ErrorFormatter() {
    }

    public static String format(int stage, String code) {
        return stage + code;
    }

    public enum ErrorType {
        PARAM(1), WEB_VIEW_NEW(2), WEB_CALLBACK_ERROR(3), USER_ERROR(4);

        private final int type;

        ErrorType(int type) {
            this.type = type;
        }

        public int getType() {
            return type;
        }
    }
}
