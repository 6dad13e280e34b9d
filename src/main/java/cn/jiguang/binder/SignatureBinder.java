/*
 * Sends the calling app's package name, a hex digest of its first signing certificate and a
 * decrypted key to a remote binder in one synchronous transaction, and returns the string it
 * replies. queryPackageSignature is the entry point: it computes or reuses the cached hash, then
 * calls transactQuery. Failures are logged and yield an empty string. The constructor decrypts the
 * interface token and keys once, and every later call reuses them.
 */
package cn.jiguang.binder;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.text.TextUtils;

import apkmanager.stringen.v1.StringResolver;

import cn.jiguang.action2.CoreBridge;
import cn.jiguang.device.DeviceInfo;
import cn.jiguang.log3.Logger2;

import java.security.MessageDigest;

public class SignatureBinder implements IInterface {

    private IBinder remote;
    private String userKey;
    private String appKey;
    private String sdkKey;
    private String descriptor;
    /**
     * Filled lazily by computeSignatureHash and reused while non-empty; it stays null when no
     * signature or digest is available, so the lookup is retried on the next call.
     */
    private String signatureHash;

    public SignatureBinder(IBinder remote) {
        this.remote = remote;
        this.appKey = CoreBridge.decryptString(StringResolver._se_v1("")
                .intern());
        this.sdkKey = CoreBridge.decryptString(StringResolver._se_v1("")
                .intern());
        this.userKey = CoreBridge.decryptString(StringResolver._se_v1("")
                .intern());
        this.descriptor = CoreBridge.decryptString(StringResolver._se_v1("")
                .intern());
    }

    private String transactQuery(String pkg, String sig, String key) {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            // The parcel holds the token, then package, signature and key, in that order, which
            // the receiving side must read identically.
            data.writeInterfaceToken(this.descriptor);
            data.writeString(pkg);
            data.writeString(sig);
            data.writeString(key);
            // Transaction code 1 with flags 0 makes a blocking call that fills reply.
            this.remote.transact(1, data, reply, 0);
            // Rethrows any exception the remote side wrote into the reply, so it lands in the
            // catch and the method returns an empty string.
            reply.readException();
            return reply.readString();
        } catch (Throwable e) {
            Logger2.warn(StringResolver._se_v1("")
                    .intern(), StringResolver._se_v1("")
                    .intern() + e.getMessage());
        } finally {
            // Both parcels return to the pool on every path, including the successful return
            // inside the try.
            reply.recycle();
            data.recycle();
        }
        return "";
    }

    private String computeSignatureHash(Context ctx) {
        if (TextUtils.isEmpty(signatureHash)) {
            PackageInfo pkgInfo = DeviceInfo.getPackageInfo2(ctx, PackageManager.GET_SIGNATURES);
            String tag = StringResolver._se_v1("")
                    .intern();
            if (pkgInfo == null) {
                Logger2.warn(tag, StringResolver._se_v1("")
                        .intern());
            } else if (pkgInfo.signatures != null && pkgInfo.signatures.length > 0) {
                // Only the first signature is hashed; later ones are ignored.
                Signature signature = pkgInfo.signatures[0];
                byte[] cert = signature.toByteArray();
                try {
                    MessageDigest ms = MessageDigest.getInstance(StringResolver._se_v1("")
                            .intern());
                    if (ms != null) {
                        byte[] digest = ms.digest(cert);
                        StringBuilder buf = new StringBuilder();
                        byte[] bytes = digest;
                        int length = digest.length;
                        for (int i = 0; i < length; ++i) {
                            byte b = bytes[i];
                            // OR-ing with 256 forces three hex digits so substring(1, 3) always
                            // yields two: byte 0x0A gives 0x10A, "10a", then "0a".
                            String hx = Integer.toHexString(255 & b | 256).substring(1, 3);
                            buf.append(hx);
                        }
                        this.signatureHash = buf.toString();
                    }
                } catch (Throwable e) {
                    Logger2.warn(tag, StringResolver._se_v1("")
                            .intern() + e.getMessage());
                }
            }
        }
        return this.signatureHash;
    }

    public String queryPackageSignature(Context ctx) {
        if (ctx == null) {
            return "";
        }
        String pkg = ctx.getPackageName();
        String sig = this.computeSignatureHash(ctx);
        return this.transactQuery(pkg, sig, this.appKey);
    }

    @Override
    public IBinder asBinder() {
        return null;
    }
}
