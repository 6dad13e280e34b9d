/*
 * Turns a captcha URL into a signed token: buildToken reads one query parameter, URL-decodes it as
 * JSON, joins two of its string fields with the app's package name and a fixed suffix, and hands
 * that text to generateSignature, which fills a reflectively loaded builder and calls a static
 * signer. The static configParams map must be set through setConfigParams before signing, and any
 * failure along the way ends in a null result.
 */
package com.alrevo.captcha;

import android.content.Context;

import apkmanager.stringen.v1.StringResolver;

import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import com.alrevo.captcha.Checks;

public final class CaptchaTokenFactory {
    /**
     * Shared by every call and read at signing time; the builder setter is looked up with a
     * HashMap parameter, so a map of another type makes that call fail and the token come out
     * null.
     */
    private static Map<String, ? extends JSONObject> configParams;
    public static final CaptchaTokenFactory INSTANCE;

    static {
        CaptchaTokenFactory captchaTokenFactory = new CaptchaTokenFactory();
        INSTANCE = captchaTokenFactory;
    }

    private CaptchaTokenFactory() {
    }

    public static String buildToken(Context context, String url) {
        String decodedJson;
        Map<String, String> queryParams;
        String rawJson = null;
        // The url check runs before the context check, so a null url throws even when context is
        // null, while a null context just returns null.
        Checks.checkNotNull(url, StringResolver._se_v1("").intern());
        if (context == null) {
            return null;
        }
        try {
            StringBuilder params = new StringBuilder();
            QueryUrl.UrlParser urlParser = QueryUrl.parser;
            QueryUrl parse = QueryUrl.UrlParser.parse(url);
            // If the URL does not parse or has no parameters, rawJson stays null, the decode below
            // throws, and the catch returns null.
            if (!(parse == null || (queryParams = parse.toParts().params) == null)) {
                rawJson = queryParams.get(StringResolver._se_v1("").intern());
            }
            decodedJson = URLDecoder.decode(rawJson, StringResolver._se_v1("").intern());
            JSONObject decoded = new JSONObject(decodedJson);
            String token = decoded.getString(StringResolver._se_v1("").intern());
            // The field read after the token is appended before it, so with token "t", the other
            // field "s" and package "com.x" the signed text is "stcom.x" followed by the constant
            // suffix.
            params.append(decoded.getString(StringResolver._se_v1("").intern()));
            params.append(token);
            String packageName = context.getPackageName();
            params.append(packageName);
            params.append(StringResolver._se_v1("").intern());
            Logger2 logger2 = Logger2.INSTANCE;
            Logger2.debug(StringResolver._se_v1("").intern().concat(String.valueOf(params)));
            return generateSignature(context, params.toString());
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    public static void setConfigParams(Map<String, ? extends JSONObject> params) {
        configParams = params;
    }

    // Builds a config object reflectively and hands it with the context to a static signing method.
    private static String generateSignature(Context context, String data) {
        try {
            Class signerClass = Class.forName(StringResolver._se_v1("").intern());
            Class configClass = Class.forName(StringResolver._se_v1("").intern());
            Class builderClass = Class.forName(StringResolver._se_v1("").intern());
            Object builder = builderClass.newInstance();
            builderClass.getMethod(StringResolver._se_v1("").intern(), new Class[]{String.class}).invoke(builder, new Object[]{StringResolver._se_v1("").intern()});
            builderClass.getMethod(StringResolver._se_v1("").intern(), new Class[]{HashMap.class}).invoke(builder, new Object[]{configParams});
            builderClass.getMethod(StringResolver._se_v1("").intern(), new Class[]{Boolean.TYPE}).invoke(builder, new Object[]{Boolean.FALSE});
            builderClass.getMethod(StringResolver._se_v1("").intern(), new Class[]{Boolean.TYPE}).invoke(builder, new Object[]{Boolean.TRUE});
            builderClass.getMethod(StringResolver._se_v1("").intern(), new Class[]{Integer.TYPE}).invoke(builder, new Object[]{1});
            builderClass.getMethod(StringResolver._se_v1("").intern(), new Class[]{String.class}).invoke(builder, new Object[]{data});
            Object config = builderClass.getMethod(StringResolver._se_v1("").intern(), new Class[0]).invoke(builder, new Object[0]);
            String methodName = StringResolver._se_v1("").intern();
            // The signer method is static, hence the null receiver; a null result becomes an
            // exception that the catch turns into null, with no stack trace printed, unlike
            // buildToken.
            Object result = signerClass.getMethod(methodName, new Class[]{Context.class, configClass}).invoke((Object) null, new Object[]{context, config});
            if (result != null) {
                return (String) result;
            }
            throw new NullPointerException(StringResolver._se_v1("").intern());
        } catch (Exception ex) {
            return null;
        }
    }
}
