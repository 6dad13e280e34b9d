package com.alrevo.captcha;

public final class Singleton {
    private Singleton() {
    }

    public static final class SingletonHolder {
        private static final Singleton INSTANCE = new Singleton();

        public static Singleton getInstance() {
            return INSTANCE;
        }
    }
}
