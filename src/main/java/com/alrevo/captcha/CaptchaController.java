/*
 * Builds a captcha page inside a WebView and shows it in a dialog. loadCaptcha parses options.html
 * into a URL and merges several sources into one JSON config: caller params, the URL's own query
 * params, the app key, a fresh request id, the language, server lists, the timeout and an
 * app/device info object. It URL-encodes that config back into the query and loads the page in a
 * BOCWebView wired to a SessionStore that carries the callback. showDialog must come after
 * loadCaptcha, since it puts the stored webView into a new CaptchaDialog; dismissDialog closes
 * that dialog on the UI thread. Failures reach the callback as an error code, a tip text and a
 * JSON message.
 */
package com.alrevo.captcha;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Looper;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;

import apkmanager.stringen.v1.StringResolver;

import com.alrevo.captcha.views.BOCWebView;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

public final class CaptchaController {

    public CaptchaController() {
    }

    /**
     * Set by loadCaptcha only after the page load is started without error; after a failed load it
     * stays as before, possibly null, and showDialog still hands it to the dialog.
     */
    public BOCWebView webView;
    /**
     * Replaced on each showDialog call, so dismissDialog acts only on the latest dialog.
     */
    public CaptchaDialog dialog;
    public CaptchaMessageHandler session;

    public CaptchaController(BOCaptchaClient.OnDialogShowListener dialogShowListener) {
        this.dialogShowListener = dialogShowListener;
    }

    /**
     * Copied onto every dialog showDialog creates; stays null when the no-argument constructor is
     * used.
     */
    private BOCaptchaClient.OnDialogShowListener dialogShowListener;

    /**
     * Reports errors only through callback and returns nothing; when options.html does not parse
     * it sends a PARAM error and stops before any web view is made.
     */
    public final void loadCaptcha(final Context context, CaptchaOptions options, final CaptchaCallback callback) {
        try {
            // Keys resolved once here because each is used in more than one place below: config,
            // the app info merge and the theme check.
            final String appInfoKey = StringResolver._se_v1("").intern();
            final String themeKey = StringResolver._se_v1("").intern();

            // The same SessionStore, holding the callback, is later passed to both the web view
            // client and the JS bridge.
            final SessionStore host = new SessionStore();
            host.addListener(callback);
            final QueryUrl uri = QueryUrl.UrlParser.parse(options.html);
            final String errorMsgKey = StringResolver._se_v1("").intern();
            if (uri == null) {
                final String errorCode = ErrorFormatter.ErrorType.PARAM.getType() + StringResolver._se_v1("").intern();
                final String errorTip = StringResources.getErrorText();
                final JSONObject errorMsg = new JSONObject();
                errorMsg.put(errorMsgKey, StringResolver._se_v1("").intern());
                callback.onResult(errorCode, errorTip, errorMsg);
                return;
            }
            // partUri.params is used twice: first its entries are copied into config and then
            // cleared, then it receives only the encoded config before the URL is rebuilt.
            final QueryUrl.UrlParts partUri = uri.toParts();

            final JSONObject config = new JSONObject();

            final String position = Position.CENTER.getValue();
            config.put(StringResolver._se_v1("").intern(), position);

            config.put(StringResolver._se_v1("").intern(), StringResolver._se_v1("").intern());

            config.put(StringResolver._se_v1("").intern(), StringResolver._se_v1("").intern());
            final Map params = options.params;
            final String paramsLogPrefix = StringResolver._se_v1("").intern();
            Logger2.debug(paramsLogPrefix + params);
            final boolean emptyParams;
            // A null map and an empty map both count as empty, so the loop below is skipped for
            // either.
            if (params != null && !params.isEmpty()) {
                emptyParams = false;
            } else {
                emptyParams = true;
            }

            final String versionCodeKey = StringResolver._se_v1("").intern();
            final String versionNameKey = StringResolver._se_v1("").intern();
            final String appLabelKey = StringResolver._se_v1("").intern();
            final String packageNameKey = StringResolver._se_v1("").intern();
            final String deviceInfoKey = StringResolver._se_v1("").intern();
            final String extraKey = StringResolver._se_v1("").intern();
            JSONObject extendDataJson = null;

            if (!emptyParams) {
                for (final Map.Entry param1 : (Set<Map.Entry>) params.entrySet()) {
                    final String k = (String) param1.getKey();
                    final Object v = param1.getValue();

                    final String tokenConfigKey = StringResolver._se_v1("").intern();
                    // This entry never reaches config; it goes to CaptchaTokenFactory, and a value
                    // that is not a JSONObject still calls setConfigParams with an empty map.
                    if (tokenConfigKey.equals(k)) {
                        Map<String, JSONObject> tokenConfig = new HashMap<>();

                        if (v != null && v instanceof JSONObject) {
                            tokenConfig.put(tokenConfigKey, (JSONObject) v);
                        }

                        CaptchaTokenFactory.setConfigParams(tokenConfig);
                        continue;
                    }

                    // The extend-data entry is held aside and merged into the app info object
                    // later.
                    if (StringResolver._se_v1("").intern().equals(k)) {
                        if (v != null && v instanceof JSONObject) {
                            extendDataJson = (JSONObject) v;

                            // Removes, in place on the caller's object, the keys this method fills
                            // itself, so the later merge cannot overwrite the computed device,
                            // package, label, version and extra values.
                            removeKeys(extendDataJson, deviceInfoKey, packageNameKey, appLabelKey, versionNameKey, versionCodeKey, extraKey);
                        }

                        continue;
                    }

                    // Any other entry is copied as-is; later puts under the same key (query
                    // params, app key, language and so on) replace it.
                    config.put(k, v);
                }
            }

            final Map<String, String> extras = partUri.params;
            if (extras != null) {

                // Query params are copied after caller params, so a query param wins over a caller
                // param with the same key.
                for (final Map.Entry<String, String> extra : extras.entrySet()) {
                    config.put(extra.getKey(), extra.getValue());
                }
                // Clearing leaves the rebuilt page URL carrying only the encoded config parameter.
                extras.clear();
            }

            final String appKey = options.appKey;
            final String appKeyName = StringResolver._se_v1("").intern();
            config.put(appKeyName, appKey);
            // A new random id per call, so two loads never share a request id.
            final String requestId = UUID.randomUUID().toString();
            config.put(StringResolver._se_v1("").intern(), requestId);

            config.put(StringResolver._se_v1("").intern(), options.debug);

            // Null or blank language falls back to the device locale.
            final boolean ignoredLanguage = options.language == null || StringUtils.isBlank(options.language);
            final String languageKey = StringResolver._se_v1("").intern();
            String language;
            if (ignoredLanguage) {
                final Locale locale;
                // On API 24 and later the first entry of the locale list is used; older versions
                // read the single configuration locale.
                if (Build.VERSION.SDK_INT >= 24) {
                    final Context applicationContext = context.getApplicationContext();
                    final Resources resources = applicationContext.getResources();
                    final Configuration configuration = resources.getConfiguration();
                    locale = configuration.getLocales().get(0);
                } else {
                    final Context applicationContext = context.getApplicationContext();
                    final Resources resources = applicationContext.getResources();
                    locale = resources.getConfiguration().locale;
                }
                // Language tag such as "en-us": language plus lower-case country
                final StringBuilder languageBuilder = new StringBuilder().append(locale.getLanguage()).append('-');
                final String country = locale.getCountry();
                language = languageBuilder.append(country.toLowerCase(Locale.ROOT)).toString();
            } else {
                language = options.language;
            }

            config.put(languageKey, language);

            final String[] apiServers = options.apiServers;

            // Server lists are added only when non-empty; otherwise the key is absent from config
            // rather than an empty array.
            if (apiServers != null && apiServers.length != 0) {
                final JSONArray apiArray = new JSONArray();
                for (final String apiServer : options.apiServers) {
                    apiArray.put(apiServer);
                }
                config.put(StringResolver._se_v1("").intern(), apiArray);
            }

            final String[] staticServers = options.staticServers;
            if (staticServers != null && staticServers.length != 0) {

                final JSONArray staticArray = new JSONArray();
                for (final String staticServer : options.staticServers) {
                    staticArray.put(staticServer);
                }

                config.put(StringResolver._se_v1("").intern(), staticArray);
            }

            config.put(StringResolver._se_v1("").intern(), options.timeOut);

            // The same value is written under extraKey in config and again in the app info object.
            final String extraValue = StringResolver._se_v1("").intern();
            config.put(extraKey, extraValue);

            config.put(StringResolver._se_v1("").intern(), StringResolver._se_v1("").intern());

            config.put(StringResolver._se_v1("").intern(), options.canceledOnTouchOutside);


            // If any step here throws, the exception is printed and config gets no app info key at
            // all, because config.put is the last step.
            try {
                final JSONObject extendData = new JSONObject();
                // Both getInstance results are discarded before the device JSON is built.
                Singleton.SingletonHolder.getInstance();
                DeviceInfo.DeviceInfoHolder.getInstance();
                final String deviceJson = DeviceInfo.buildDeviceJson(context);
                extendData.put(deviceInfoKey, new JSONObject(deviceJson));
                extendData.put(packageNameKey, context.getPackageName());

                final CharSequence appLabel = context.
                        getPackageManager().
                        getApplicationInfo(context.getPackageName(), 0).
                        loadLabel(context.getPackageManager());

                final PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);

                // The label is URL-encoded with a charset name resolved from StringResolver.
                extendData.put(appLabelKey, URLEncoder.encode(appLabel.toString(),
                        StringResolver._se_v1("").intern()));

                extendData.put(versionNameKey, packageInfo.versionName);


                // versionCode is stored as a string, not a number.
                extendData.put(versionCodeKey, String.valueOf(packageInfo.versionCode));
                extendData.put(extraKey, extraValue);
                // The caller's extend data is merged after the computed fields, so any of its keys
                // left after removeKeys override earlier ones.
                if (extendDataJson != null && extendDataJson.length() > 0) {

                    Iterator<String> it = extendDataJson.keys();
                    while (it.hasNext()) {
                        String key = it.next();
                        extendData.put(key, extendDataJson.opt(key));
                    }
                }
                // Put after the merge, so this value replaces any caller value under the same key.
                extendData.put(StringResolver._se_v1("").intern(), ZxidHelper.getCachedZxid(context));
                config.put(appInfoKey, extendData);

            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                // Parsed as "absent, or (an Integer equal to AUTO)"; for example, an absent theme
                // on a device in dark mode becomes Theme.DARK's value, while a non-Integer theme
                // is left untouched.
                if (!config.has(themeKey) || config.get(themeKey) instanceof Integer
                        && config.get(themeKey).equals(Theme.AUTO.getValue())) {
                    config.put(themeKey, DisplayUtils.isDarkMode(context) ? Theme.DARK.getValue() : Theme.NORMAL.getValue());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            final String logPrefix = StringResolver._se_v1("").intern();
            final String logSeparator = StringResolver._se_v1("").intern();
            // The debug log includes the full config with app and device info; the info log below
            // does not.
            Logger2.debug(logPrefix + options.html + logSeparator + config);

            // The logged copy leaves out the app and device information
            String configJsonStr = config.toString();
            // Reparsing the string gives an independent object, so removing from the copy leaves
            // config unchanged.
            JSONObject copyJson = new JSONObject(configJsonStr);
            if (copyJson.has(appInfoKey)) {
                copyJson.remove(appInfoKey);
            }
            Logger2.info(logPrefix + options.html + logSeparator + copyJson);
            // Encoded with a charset name from StringResolver; if partUri.params is null the
            // config is never added to the URL.
            final String encodeConfig = URLEncoder.encode(config.toString(), StringResolver._se_v1("").intern());
            final String configKey = StringResolver._se_v1("").intern();
            final Map<String, String> queryParams = partUri.params;
            if (queryParams != null) {
                queryParams.put(configKey, encodeConfig);
            }

            try {
                // The builder collects the final page URL as sessionKey, the view and the host;
                // CaptchaMessageHandler is then constructed from it.
                final CaptchaMessageHandler.Builder builder = new CaptchaMessageHandler.Builder();
                final String url = partUri.url;
                final Map<String, String> urlParams = partUri.params;
                // Rebuilds the URL from the base and the params map, which now holds only the
                // encoded config.
                builder.sessionKey = new QueryUrl(url, urlParams, (byte) 0).toString();
                final BOCWebView view = new BOCWebView(context);
                builder.webView = view;
                final String pageUrl = builder.sessionKey;

                final WebSettings settings = view.getSettings();
                settings.setDomStorageEnabled(true);
                settings.setJavaScriptEnabled(true);
                settings.setBlockNetworkImage(false);
                settings.setJavaScriptCanOpenWindowsAutomatically(true);
                settings.setLoadsImagesAutomatically(true);
                settings.setLoadWithOverviewMode(true);
                settings.setUseWideViewPort(true);
                settings.setAppCacheEnabled(true);
                // 2 is WebSettings.LOAD_NO_CACHE, so each load fetches from the network instead of
                // the cache.
                settings.setCacheMode(2);
                settings.setSupportZoom(true);
                settings.setTextZoom(100);
                settings.setAllowFileAccess(false);
                settings.setSavePassword(false);
                settings.setGeolocationEnabled(false);
                settings.setAllowContentAccess(false);
                final int sdkInt = Build.VERSION.SDK_INT;
                settings.setAllowFileAccessFromFileURLs(false);
                settings.setAllowUniversalAccessFromFileURLs(false);
                // Three interfaces named by resolved strings are removed before the bridge is
                // added.
                view.removeJavascriptInterface(StringResolver._se_v1("").intern());
                view.removeJavascriptInterface(StringResolver._se_v1("").intern());
                view.removeJavascriptInterface(StringResolver._se_v1("").intern());
                // 2 is View.OVER_SCROLL_NEVER.
                view.setOverScrollMode(2);
                view.setScrollContainer(false);
                view.setHorizontalScrollBarEnabled(false);
                view.setVerticalScrollBarEnabled(false);
                view.setWebChromeClient(new BOCWebView.CaptchaChromeClient());
                // The client gets the page URL and the shared host, and is also kept on
                // view.webViewClient.
                view.setWebViewClient(view.webViewClient = new BOCWebView.CaptchaWebViewClient(pageUrl, host));
                view.setBackgroundColor(options.backgroundColor);
                // setWebContentsDebuggingEnabled is static, so in debug mode it applies to every
                // WebView in the process, and it is only called from API 19 on.
                if (options.debug && sdkInt >= 19) {
                    WebView.setWebContentsDebuggingEnabled(true);
                }
                view.onResume();
                builder.host = host;

                final CaptchaMessageHandler session = new CaptchaMessageHandler(builder, (byte) 0);
                final String sessionUrl = session.sessionKey;
                final BOCWebView sessionView = session.webView;
                final SessionStore sessionHost = session.host;
                // The bridge is given the same URL, view and host the handler read from the
                // builder.
                final CaptchaMessageHandler.JsBridge jsBridge = session.jsBridge =
                        new CaptchaMessageHandler.JsBridge(sessionUrl, sessionView, sessionHost);
                session.webView.addJavascriptInterface(jsBridge, StringResolver._se_v1("").intern());
                session.webView.buildLayer();
                session.webView.loadUrl(session.sessionKey);
                // -1 is MATCH_PARENT for both width and height, filling the dialog's content area.
                final FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(-1, -1);
                session.webView.setLayoutParams(layoutParams);
                // Both fields are assigned only after loadUrl returns, so a throw above leaves
                // them as they were.
                this.session = session;
                webView = session.webView;
            } catch (Exception e) {
                e.printStackTrace();
                // An exception whose message is null is only printed, and the callback gets no
                // result for it.
                if (e.getMessage() != null) {
                    String errorJson = ErrorFormatter.ErrorType.WEB_VIEW_NEW.getType() + StringResolver._se_v1("").intern();
                    final String tip = StringResources.getFooterText();
                    final JSONObject json = new JSONObject();
                    json.put(errorMsgKey, StringResolver._se_v1("").intern());
                    json.put(StringResolver._se_v1("").intern(), e.getMessage());
                    callback.onResult(errorJson, tip, json);
                }
            }
        } catch (Throwable t) {
            // Every throwable, including checked ones such as JSONException, is rethrown unchanged
            // without being wrapped.
            throw sneakyThrow(t);
        }
    }

    /**
     * Mutates the given object in place; keys it does not hold are skipped.
     */
    private static void removeKeys(JSONObject json, String... keys) {
        for (String key : keys) {
            if (json.has(key)) {
                json.remove(key);
            }
        }
    }

    /**
     * Expects loadCaptcha to have run first so webView is set; a blank dialogStyle gives the
     * default dialog, otherwise the style is passed to the dialog constructor.
     */
    public final void showDialog(Context context, CaptchaOptions options, CaptchaCallback callback) {
        if (TextUtils.isEmpty(options.dialogStyle)) {
            dialog = new CaptchaDialog(context);
        } else {
            String theme = options.dialogStyle;
            dialog = theme == null
                    ? null
                    : new CaptchaDialog(context, theme);
        }

        if (dialog != null) {
            dialog.dialogListener = dialogShowListener;
        }

        if (dialog != null) {
            dialog.contentView = webView;
        }

        if (dialog != null) {
            // The listener holds the callback, so a back press closes through callback.onClose.
            dialog.setOnKeyListener(new KeyListener(callback));
        }
        if (dialog != null) {
            dialog.show();
        }
    }

    /**
     * Does nothing when no dialog exists or it is not showing.
     */
    public final void dismissDialog() {
        if (dialog != null && dialog.isShowing()) {
            View webView = this.webView;
            Context activity = webView != null ? webView.getContext() : null;

            // The web view's context is cast to Activity; when that activity is finishing or
            // destroyed, the dismiss is skipped.
            if (activity != null && (((Activity) activity).isFinishing() || ((Activity) activity).isDestroyed())) {
                return;
            }

            final Looper mainLooper = Looper.getMainLooper();
            final Looper myLooper = Looper.myLooper();
            // without the web view's activity, the dialog's own dismiss hands over to its thread
            if (activity != null && !mainLooper.equals(myLooper)) {
                ((Activity) activity).runOnUiThread(new DismissTask(dialog));
            } else {
                dialog.dismiss();
            }
        }
    }

    // Rethrows checked exceptions without declaring them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // At the call site T is inferred as RuntimeException, and the cast is erased, so the
        // original throwable leaves as-is; the return type only lets callers write "throw".
        throw (T) thrown;
    }

    // Shows the dialog on the UI thread.
    static final class ShowRunnable implements Runnable {
        private final CaptchaController controller;
        private final Context context;
        private final CaptchaOptions options;
        private final CaptchaCallback callback;

        ShowRunnable(CaptchaController controller, Context context, CaptchaOptions options, CaptchaCallback callback) {
            this.controller = controller;
            this.context = context;
            this.options = options;
            this.callback = callback;
        }

        @Override
        public final void run() {
            // Runs showDialog with the arguments captured at construction.
            controller.showDialog(context, options, callback);
        }
    }

    // The back key closes the captcha as the user's cancel.
    static final class KeyListener implements DialogInterface.OnKeyListener {
        private final CaptchaCallback callback;

        KeyListener(CaptchaCallback callback) {
            this.callback = callback;
        }

        @Override
        public final boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
            // Non-back keys return false so the dialog handles them as usual.
            if (keyCode != KeyEvent.KEYCODE_BACK) {
                return false;
            }
            // Both down and up of the back key are consumed, but onClose fires only on up, so one
            // press gives one call.
            if (event.getAction() == KeyEvent.ACTION_UP) {
                callback.onClose();
            }
            return true;
        }
    }

    // Dismisses the dialog on the UI thread.
    static final class DismissTask implements Runnable {
        private final CaptchaDialog dialog;

        DismissTask(CaptchaDialog dialog) {
            this.dialog = dialog;
        }

        @Override
        public final void run() {
            // Dismisses the dialog captured at construction; it holds no reference to the
            // controller.
            dialog.dismiss();
        }
    }
}
