package com.alrevo.captcha;

/**
 * Stage of a verification; Status is the state of its page session.
 */
public enum Phase {
    NONE(0), FLOWING(1), SUCCESS(2), FAIL(3), CANCEL(4), END(5);

    private final int type;

    Phase(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }

    public enum Status {
        NONE(0), FLOWING(1), SUCCESS(2), FAIL(3);

        private final int type;

        Status(int type) {
            this.type = type;
        }

        public int getType() {
            return type;
        }
    }
}
