/*
 * Sends report bodies by HTTP POST and maps the status to a SendResult code: 0 for 200, -3 for
 * 401, -1 for 404, 410, 429 and most 5xx, and -2 for 503, other codes or any thrown error. post
 * sends the body as given, with a token built from a hex digest of the body. postEncoded encodes a
 * string, optionally gzips it, AES-encrypts it with a fresh key and derives the token from that
 * key. Both share the static sslTrustManager, and both retry only on status 3005 until times runs
 * out.
 */
package cn.jiguang.report6;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import apkmanager.stringen.v1.StringResolver;

import cn.jiguang.api.JCoreManager;
import cn.jiguang.identity3.CryptoUtils;
import cn.jiguang.core2.ReportHelper;
import cn.jiguang.log2.Logger2;
import cn.jiguang.net.HttpRequest;
import cn.jiguang.net.HttpResponse;
import cn.jiguang.net.HttpUtils;
import cn.jiguang.net.SSLTrustManager;
import cn.jiguang.appinfo3.StreamUtils;
import cn.jiguang.appinfo3.StringUtils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

public class ReportSender {
    public static SSLTrustManager sslTrustManager;

    /**
     * times is the number of attempts. With times 0 or less, no request is made and the final -2
     * result is returned.
     */
    public static SendResult post(Context context, String strUrl, byte[] body, int tokenType, int times, int method) {
        String str = StringResolver._se_v1("").intern();
        try {
            HttpRequest httpRequest = new HttpRequest(strUrl);
            // Headers and body are set once before the loop, so every retry sends an identical
            // request with the same token.
            configureRequest(httpRequest, context, body, tokenType, method);
            while (times > 0) {
                times--;
                HttpResponse httpResponse = HttpUtils.httpPost(context, httpRequest);
                int responseCode = httpResponse.getResponseCode();
                Logger2.debugFile(StringResolver._se_v1("").intern(),
                        StringResolver._se_v1("").intern() + responseCode
                        + StringResolver._se_v1("").intern() + times);
                if (responseCode == 200) {
                    return new SendResult(0, httpResponse.getResponseBody());
                }
                if (responseCode == 401) {
                    return new SendResult(-3, httpResponse.getResponseBody());
                }
                // 404, 410 and 429 fall through to the final -1 return. 503 is tested before the
                // general 5xx rule, so it yields -2 rather than -1.
                if (!(responseCode == 404 || responseCode == 410)) {
                    if (responseCode != 429) {
                        if (responseCode == 503) {
                            return new SendResult(-2, httpResponse.getResponseBody());
                        }
                        // 3005 is retried while attempts remain
                        if (responseCode == 3005) {
                            continue;
                        } else if (responseCode >= 500) {
                            // For example, 500 or 502 gives -1, while 400 or 403 reaches the else
                            // branch and gives -2.
                            return new SendResult(-1, httpResponse.getResponseBody());
                        } else {
                            return new SendResult(-2, httpResponse.getResponseBody());
                        }
                    }
                }
                return new SendResult(-1, httpResponse.getResponseBody());
            }
            // Reached only when every attempt returned 3005, or when times started at 0 or below.
            return new SendResult(-2, StringResolver._se_v1("").intern());
        } catch (AssertionError e) {
            return new SendResult(-2, StringResolver._se_v1("").intern() + e.getMessage());
        } catch (Exception e2) {
            return new SendResult(-2, str + e2.getMessage());
        } catch (Throwable e3) {
            return new SendResult(-2, str + e3.getMessage());
        }
    }

    private static void configureRequest(HttpRequest httpRequest, Context context, byte[] body, int tokenType, int method) {
        httpRequest.setConnectTimeout(30000);
        httpRequest.setReadTimeout(30000);
        httpRequest.setDoOutPut(true);
        httpRequest.setDoInPut(true);
        httpRequest.setUseCaches(false);
        httpRequest.setBody(body);
        // The length header uses the raw body length, because this path sends the body without
        // encryption.
        String props = String.valueOf(body.length);
        httpRequest.setRequestProperty(StringResolver._se_v1("").intern(), props);
        httpRequest.setNeedRetryIfHttpsFailed(true);
        if (sslTrustManager == null) {
            try {
                if (!TextUtils.isEmpty("")) {
                    sslTrustManager = new SSLTrustManager("");
                }
            } catch (Throwable unused) {
            }
        }
        SSLTrustManager sSLTrustManager = sslTrustManager;
        // The trust manager is static and shared with configureEncryptedRequest; whenever it is
        // set, it is attached to each request.
        if (sSLTrustManager != null) {
            httpRequest.setSslTrustManager(sSLTrustManager);
        }
        httpRequest.setRequestProperty(StringResolver._se_v1("").intern(), StringResolver._se_v1("").intern());
        httpRequest.setRequestProperty(StringResolver._se_v1("").intern(), StringResolver._se_v1("").intern());
        httpRequest.setRequestProperty(StringResolver._se_v1("").intern(), ReportHelper.getMacAddress(context));
        httpRequest.setRequestProperty(StringResolver._se_v1("").intern(), StringResolver._se_v1("").intern());
        // In the test environment with a non-empty ReportCacheManager.testValue, the host header
        // is taken from that URL; otherwise a resolved fixed value is used.
        String host = JCoreManager.isTestEnv() && !TextUtils.isEmpty(ReportCacheManager.testValue)
                ? Uri.parse(ReportCacheManager.testValue).getHost()
                : StringResolver._se_v1("").intern();
        httpRequest.setRequestProperty(StringResolver._se_v1("").intern(), host);
        // This key string, derived from tokenType, feeds the token in both branches below.
        String timestamp = CryptoUtils.generateKeyString(tokenType);
        String tokenKey = StringResolver._se_v1("").intern();
        String token;
        // Method 2 expects a gzipped response and error input, and its token is the result of
        // decryptWithPrimaryKey on the key string. Other methods combine a digest of the body with
        // that string through buildToken.
        if (method == 2) {
            httpRequest.setHaveRspData(true);
            httpRequest.setRspDatazip(true);
            httpRequest.setNeedErrorInput(true);
            httpRequest.setRequestProperty("", "");
            token = ReportCacheManager.decryptWithPrimaryKey(timestamp);
        } else {
            httpRequest.setHaveRspData(false);
            httpRequest.setRspDatazip(false);
            token = "" + ReportCacheManager.buildToken(context, StringUtils.digestToHex(body), timestamp);
        }
        httpRequest.setRequestProperty(tokenKey, token);
    }

    /**
     * compress gzips the encoded bytes before encryption. tokenType picks the encryption key, the
     * response handling and the token in configureEncryptedRequest.
     */
    public static SendResult postEncoded(String url, String body, Context context, boolean compress, int times, int tokenType) {
        String str = StringResolver._se_v1("").intern();
        try {
            byte[] ps;
            try {
                // An encoding failure returns -2 before any request is built.
                ps = body.getBytes(StringResolver._se_v1("").intern());
            } catch (UnsupportedEncodingException e) {
                return new SendResult(-2, str + e.getMessage());
            }
            if (compress) {
                try {
                    ps = StreamUtils.gzipCompress(ps);
                } catch (IOException ex) {
                    return new SendResult(-2, StringResolver._se_v1("").intern() + ex.getMessage());
                }
            }
            byte[] body2 = ps;
            HttpRequest aRequest = new HttpRequest(url);
            configureEncryptedRequest(aRequest, context, body2, tokenType);
            while (times > 0) {
                // retries is the number of attempts left after this one. It is logged, and it is
                // written back to times only on 3005, because every other status returns.
                int retries = times - 1;
                HttpResponse result = HttpUtils.httpPost(context, aRequest);
                int code = result.getResponseCode();
                Logger2.debugFile(StringResolver._se_v1("").intern(),
                        StringResolver._se_v1("").intern() + code
                        + StringResolver._se_v1("").intern() + retries);
                if (code == 200) {
                    return new SendResult(0, result.getResponseBody());
                }
                if (code == 401) {
                    return new SendResult(-3, result.getResponseBody());
                }
                // The status mapping is the same as in post: 404, 410 and 429 give -1, 503 gives
                // -2, 3005 retries, other 5xx give -1 and the rest give -2.
                if (!(code == 404 || code == 410)) {
                    if (code != 429) {
                        if (code == 503) {
                            return new SendResult(-2, result.getResponseBody());
                        }
                        if (code == 3005) {
                            times = retries;
                        } else if (code >= 500) {
                            return new SendResult(-1, result.getResponseBody());
                        } else {
                            return new SendResult(-2, result.getResponseBody());
                        }
                        continue;
                    }
                }
                // Reached for 404, 410 and 429.
                return new SendResult(-1, result.getResponseBody());
            }
            return new SendResult(-2, StringResolver._se_v1("").intern());
        } catch (AssertionError ae) {
            return new SendResult(-2, StringResolver._se_v1("").intern() + ae.getMessage());
        } catch (Exception e2) {
            return new SendResult(-2, str + e2.getMessage());
        } catch (Throwable e3) {
            return new SendResult(-2, str + e3.getMessage());
        }
    }

    private static void configureEncryptedRequest(HttpRequest req, Context context, byte[] data, int tm) throws UnsupportedEncodingException, InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        req.setConnectTimeout(30000);
        req.setReadTimeout(30000);
        req.setDoOutPut(true);
        req.setDoInPut(true);
        req.setUseCaches(false);
        // A new key is generated and encoded on every call. The same string encrypts the body and,
        // through ReportCacheManager, becomes the token, so both must come from this single call.
        String byteArrayToBase64 = CryptoUtils.encodeKey(CryptoUtils.generateKey());
        // Modes 2 and 3 encrypt with ReportCacheManager.primaryKey, and every other mode uses
        // secondaryKey.
        byte[] pp = CryptoUtils.aesCrypt(data, byteArrayToBase64, (tm == 2 || tm == 3) ? ReportCacheManager.primaryKey : ReportCacheManager.secondaryKey, true);
        req.setBody(pp);
        // The length header is taken from the encrypted bytes, whose length differs from data.
        String props = String.valueOf(pp.length);
        req.setRequestProperty(StringResolver._se_v1("").intern(), props);
        req.setNeedRetryIfHttpsFailed(true);
        if (sslTrustManager == null) {
            try {
                if (!TextUtils.isEmpty("")) {
                    sslTrustManager = new SSLTrustManager("");
                }
            } catch (Throwable unused) {
            }
        }
        SSLTrustManager sSLTrustManager = sslTrustManager;
        if (sSLTrustManager != null) {
            req.setSslTrustManager(sSLTrustManager);
        }
        req.setRequestProperty(StringResolver._se_v1("").intern(), StringResolver._se_v1("").intern());
        req.setRequestProperty(StringResolver._se_v1("").intern(), StringResolver._se_v1("").intern());
        req.setRequestProperty(StringResolver._se_v1("").intern(), ReportHelper.getMacAddress(context));
        boolean isGzipResponse = false;
        String tokenKey = StringResolver._se_v1("").intern();
        String token;
        // Modes 2 and 3 expect a gzipped response and error input. Mode 3 adds one more header and
        // builds its token with decryptWithSecondaryKey, while mode 2 uses decryptWithPrimaryKey.
        if (tm == 2 || tm == 3) {
            req.setHaveRspData(true);
            req.setRspDatazip(true);
            req.setNeedErrorInput(true);
            req.setRequestProperty(StringResolver._se_v1("").intern(), StringResolver._se_v1("").intern());
            if (tm == 3) {
                req.setRequestProperty(StringResolver._se_v1("").intern(), StringResolver._se_v1("").intern());
                token = ReportCacheManager.decryptWithSecondaryKey(byteArrayToBase64);
            } else {
                token = ReportCacheManager.decryptWithPrimaryKey(byteArrayToBase64);
            }
        } else {
            // only mode 4 expects a compressed response body
            if (tm == 4) {
                isGzipResponse = true;
            }
            req.setHaveRspData(isGzipResponse);
            req.setRspDatazip(isGzipResponse);
            // The digest is computed over the encrypted bytes pp rather than the plain data, so
            // the token matches exactly the body that is sent.
            String modeToken = ReportCacheManager.buildTokenForMode(context, StringUtils.digestToHex(pp), byteArrayToBase64, isGzipResponse);
            token = StringResolver._se_v1("").intern() + modeToken;
        }
        // The token header name is resolved before the branch, so every mode sends its token under
        // the same key.
        req.setRequestProperty(tokenKey, token);
        req.setRequestProperty(StringResolver._se_v1("").intern(), StringResolver._se_v1("").intern());
    }
}
