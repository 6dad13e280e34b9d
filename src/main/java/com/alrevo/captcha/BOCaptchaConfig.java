package com.alrevo.captcha;

import java.util.Map;

/**
 * Settings of a captcha verification as the app gives them; CaptchaOptions is the client's own copy.
 */
public final class BOCaptchaConfig {
    private boolean debug;
    private String language;
    private Map<String, Object> params;
    private int timeOut = 10000;
    private boolean canceledOnTouchOutside = true;
    private String html = "";
    private String[] apiServers;
    private String[] staticServers;
    private int backgroundColor;
    private String dialogStyle;
    private BOCaptchaClient.OnDialogShowListener dialogShowListener;

    private BOCaptchaConfig() {
    }

    public boolean isDebug() {
        return debug;
    }

    public String getLanguage() {
        return language;
    }

    public Map<String, Object> getParams() {
        return params;
    }

    public int getTimeOut() {
        return timeOut;
    }

    public boolean isCanceledOnTouchOutside() {
        return canceledOnTouchOutside;
    }

    public String getHtml() {
        return html;
    }

    public String[] getApiServers() {
        return apiServers;
    }

    public String[] getStaticServers() {
        return staticServers;
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    public String getDialogStyle() {
        return dialogStyle;
    }

    public BOCaptchaClient.OnDialogShowListener getDialogShowListener() {
        return dialogShowListener;
    }

    public static final class Builder {
        private final BOCaptchaConfig config = new BOCaptchaConfig();

        public Builder setDebug(boolean debug) {
            config.debug = debug;
            return this;
        }

        public Builder setLanguage(String language) {
            config.language = language;
            return this;
        }

        public Builder setParams(Map<String, Object> params) {
            config.params = params;
            return this;
        }

        public Builder setTimeOut(int timeOut) {
            config.timeOut = timeOut;
            return this;
        }

        public Builder setCanceledOnTouchOutside(boolean canceledOnTouchOutside) {
            config.canceledOnTouchOutside = canceledOnTouchOutside;
            return this;
        }

        // The page the captcha dialog loads.
        public Builder setResourcePath(String html) {
            config.html = html;
            return this;
        }

        public Builder setApiServers(String[] apiServers) {
            config.apiServers = apiServers;
            return this;
        }

        public Builder setStaticServers(String[] staticServers) {
            config.staticServers = staticServers;
            return this;
        }

        public BOCaptchaConfig build() {
            return config;
        }
    }
}
