/*
 * Wraps ProviderQuery for one content-provider URI, which is decrypted and parsed in the
 * constructor, so each query method only supplies its arguments. Each method turns an exception
 * into a logged warning and an empty string, but a null returned by ProviderQuery is passed
 * through unchanged.
 */
package cn.jiguang.provider;

import android.content.Context;
import android.net.Uri;

import apkmanager.stringen.v1.StringResolver;

import cn.jiguang.action2.CoreBridge;
import cn.jiguang.log3.Logger2;

public class ProviderClient {

    private Context context;
    private Uri uri;

    public ProviderClient(Context context) {
        this.context = context;
        String uriString = CoreBridge.decryptString(StringResolver._se_v1("")
                .intern());
        String message = StringResolver._se_v1("")
                .intern() + uriString;
        Logger2.debug(StringResolver._se_v1("")
                .intern(), message);
        // Uri.parse does not validate, so a bad string only surfaces when a query tries to acquire
        // the provider.
        this.uri = Uri.parse(uriString);
    }

    /**
     * Sends this app's package name as the call argument, like queryPackageSignature; the two
     * differ only in the ProviderQuery method used.
     */
    public String queryPackageName() {
        try {
            String result = ProviderQuery.queryProviderWithArg(this.context, this.context.getPackageName(), this.uri);
            return result;
        } catch (Exception e) {
            String message = StringResolver._se_v1("")
                    .intern() + e.getMessage();
            Logger2.warn(StringResolver._se_v1("")
                    .intern(), message);
            return "";
        }
    }

    public String queryDefault() {
        try {
            String result = ProviderQuery.queryProvider(this.context, this.uri);
            return result;
        } catch (Exception e) {
            String message = StringResolver._se_v1("")
                    .intern() + e.getMessage();
            Logger2.warn(StringResolver._se_v1("")
                    .intern(), message);
            return "";
        }
    }

    /**
     * Uses queryProviderWithArgAlt, whose decrypted method name and result keys set it apart from
     * queryPackageName.
     */
    public String queryPackageSignature() {
        try {
            String result = ProviderQuery.queryProviderWithArgAlt(this.context, this.context.getPackageName(), this.uri);
            return result;
        } catch (Exception e) {
            String message = StringResolver._se_v1("")
                    .intern() + e.getMessage();
            Logger2.warn(StringResolver._se_v1("")
                    .intern(), message);
            return "";
        }
    }
}
