/*
 * Gathers the settings for one captcha session into public mutable fields, with defaults of a
 * 10000 timeout and cancelling on an outside touch. Each static setter just assigns one field on
 * the instance it is given. Factory.create builds an instance from an app key and an optional
 * BOCaptchaConfig, copying each config value across. It then replaces a blank html with the
 * resolver's fallback string.
 */
package com.alrevo.captcha;

import apkmanager.stringen.v1.StringResolver;

import java.util.Map;

public final class CaptchaOptions {

    public static final Factory DEFAULTS = new Factory((byte) 0);

    public String language;
    public String appKey;
    public String[] staticServers;
    public String[] apiServers;
    /**
     * This is only the starting value; create overwrites it whenever a config is given and then
     * checks it again for blankness.
     */
    public String html = StringResolver._se_v1("").intern();
    public String dialogStyle;
    public Map<String, ?> params;
    public boolean debug;
    public boolean canceledOnTouchOutside = true;
    public int backgroundColor;
    /**
     * This default holds unless a config passes its own value through create.
     */
    public int timeOut = 10000;

    /**
     * The byte constructor is the only way in from outside, and its argument is ignored.
     */
    private CaptchaOptions() {
    }

    public CaptchaOptions(byte b) {
        this();
    }

    public static final void setTimeOut(CaptchaOptions options, int timeOut) {
        options.timeOut = timeOut;
    }

    public static final void setAppKey(CaptchaOptions options, String appKey) {
        options.appKey = appKey;
    }

    public static final void setParams(CaptchaOptions options, Map params) {
        options.params = params;
    }

    public static final void setDebug(CaptchaOptions options, boolean debug) {
        options.debug = debug;
    }

    public static final void setApiServers(CaptchaOptions options, String[] apiServers) {
        options.apiServers = apiServers;
    }

    public static final void setBackgroundColor(CaptchaOptions options, int backgroundColor) {
        options.backgroundColor = backgroundColor;
    }

    public static final void setHtml(CaptchaOptions options, String html) {
        options.html = html;
    }

    public static final void setCanceledOnTouchOutside(CaptchaOptions options, boolean canceledOnTouchOutside) {
        options.canceledOnTouchOutside = canceledOnTouchOutside;
    }

    public static final void setStaticServers(CaptchaOptions options, String[] staticServers) {
        options.staticServers = staticServers;
    }

    public static final void setLanguage(CaptchaOptions options, String language) {
        options.language = language;
    }

    public static final void setDialogStyle(CaptchaOptions options, String dialogStyle) {
        options.dialogStyle = dialogStyle;
    }

    public static final class Factory {

        private Factory() {

        }

        public Factory(byte b) {
            this();
        }

        /**
         * key must be non-null, but config may be null. With no config, every field except appKey
         * keeps the default set in the field declarations.
         */
        public static CaptchaOptions create(String key, BOCaptchaConfig config) {

            Checks.checkNotNullParameter(key, StringResolver._se_v1("").intern());

            CaptchaOptions options = new CaptchaOptions((byte) 0);

            CaptchaOptions.setAppKey(options, key);

            if (config != null) {

                CaptchaOptions.setDebug(options, config.isDebug());

                String html = config.getHtml();

                // Only html is null-checked. Every other config value is copied as returned, so
                // null arrays, a null map or a null language pass straight through.
                Checks.checkNotNullValue(html, StringResolver._se_v1("").intern());

                CaptchaOptions.setHtml(options, html);
                CaptchaOptions.setLanguage(options, config.getLanguage());
                CaptchaOptions.setApiServers(options, config.getApiServers());
                CaptchaOptions.setStaticServers(options, config.getStaticServers());
                CaptchaOptions.setCanceledOnTouchOutside(options, config.isCanceledOnTouchOutside());
                CaptchaOptions.setParams(options, config.getParams());
                CaptchaOptions.setTimeOut(options, config.getTimeOut());
                CaptchaOptions.setBackgroundColor(options, config.getBackgroundColor());
                CaptchaOptions.setDialogStyle(options, config.getDialogStyle());
            }
            // The fallback is applied whenever StringUtils.isBlank reports html as blank. This
            // covers both a blank starting value when config is null and a blank value copied from
            // a config.
            if (StringUtils.isBlank(options.html)) {
                CaptchaOptions.setHtml(options, StringResolver._se_v1("").intern());
            }

            return options;
        }
    }
}
