/*
 * Symmetric encryption helper on javax.crypto: text is turned into bytes, run through one shared
 * crypt routine in encrypt or decrypt mode, and carried as single-line Base64. The two-argument
 * encrypt and decrypt use the key string as the IV as well, and turn any failure into a logged
 * warning and an empty string. The three-argument forms pass checked exceptions on to the caller.
 * Cipher transformation, key algorithm and charsets all come from strings resolved at runtime, so
 * one routine serves both directions.
 */
package cn.jiguang.crypto;

import android.util.Base64;

import apkmanager.stringen.v1.StringResolver;

import cn.jiguang.log3.Logger2;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AesCipher {
    /**
     * Builds an object through the public constructor whose parameter types match
     * paramArrayOfClass; the argument array must line up with those types one to one.
     */
    private static <T> T instantiate(Class<T> cls, Object[] paramArrayOfObject, Class<?>[] paramArrayOfClass)
            throws IllegalAccessException, InstantiationException,
                                                     NoSuchMethodException, InvocationTargetException {
        Constructor<T> cons = cls.getConstructor(paramArrayOfClass);
        return cons.newInstance(paramArrayOfObject);
    }

    /**
     * Any failure, including a null plainText, is caught here, so callers get an empty string
     * instead of an exception.
     */
    public static String encrypt(String plainText, String key) {
        try {
            // The key string is reused as the IV, and the plaintext bytes come from the platform
            // default charset.
            return encryptToBase64(plainText.getBytes(), key, key);
        } catch (Exception e) {
            Logger2.warn("", StringResolver._se_v1("").intern());
            return "";
        }
    }

    public static String encryptToBase64(byte[] plainText, String key, String iv) throws UnsupportedEncodingException, InvalidAlgorithmParameterException,
            InvalidKeyException, NoSuchAlgorithmException,
            BadPaddingException, IllegalBlockSizeException,
            NoSuchPaddingException {
        // NO_WRAP keeps the Base64 output on one line with no line breaks, matching the NO_WRAP
        // decode in decrypt.
        return Base64.encodeToString(crypt(plainText, key, iv, true), Base64.NO_WRAP);
    }

    private static IvParameterSpec createIv(byte[] iv) {
        try {
            // Builds the IV spec reflectively; on failure it prints the stack trace and returns
            // null, and that null is handed straight to Cipher.init.
            return instantiate(IvParameterSpec.class, new Object[]{iv}, new Class<?>[]{byte[].class});
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static byte[] decrypt(String cipherText, String key, String iv) throws UnsupportedEncodingException, InvalidAlgorithmParameterException,
            InvalidKeyException, NoSuchAlgorithmException,
            BadPaddingException, IllegalBlockSizeException,
            NoSuchPaddingException {
        return crypt(Base64.decode(cipherText, Base64.NO_WRAP), key, iv, false);
    }

    /**
     * Synchronized on the class, so only one thread at a time runs this, though each call still
     * creates its own Cipher instance.
     */
    public synchronized static byte[] crypt(byte[] mTextBytes, String mKey, String mIv, boolean encryptMode) throws UnsupportedEncodingException,
            InvalidAlgorithmParameterException,
            InvalidKeyException,
            NoSuchAlgorithmException,
            BadPaddingException,
            IllegalBlockSizeException,
            NoSuchPaddingException {
        if (null == mKey) {
            // A null key yields a null result instead of an exception.
            return null;
        }

        byte[] keyBytes = buildKeyBytes(mKey, StringResolver._se_v1("").intern());
        SecretKeySpec skeySpec = new SecretKeySpec(keyBytes, StringResolver._se_v1("").intern());
        IvParameterSpec mIvSpec = createIv(mIv.getBytes(StringResolver._se_v1("").intern()));
        Cipher mCipher = Cipher.getInstance(StringResolver._se_v1("").intern());
        // The boolean picks the direction; a round trip needs the same key and IV on both sides.
        mCipher.init(encryptMode ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE, skeySpec, mIvSpec);
        return mCipher.doFinal(mTextBytes);
    }

    public static String decrypt(String cipherText, String key) {
        try {
            // Decrypted bytes become text in the platform default charset, mirroring getBytes() in
            // encrypt.
            return new String(decrypt(cipherText, key, key));
        } catch (Exception e) {
            Logger2.warn("", StringResolver._se_v1("").intern());
            return "";
        }
    }

    private static byte[] buildKeyBytes(String mKey, String encoding) throws UnsupportedEncodingException {

        // The array is sized by the key's char count. For example, "abcdefgh" (8 chars) splits
        // into "abcd" and "efgh", and with one byte per char the two 4-byte halves fill the 8-byte
        // array exactly.
        byte[] keyBytes = new byte[mKey.length()];
        String part1 = mKey.substring(0, mKey.length() / 2);
        String part2 = mKey.substring(mKey.length() / 2);
        byte[] part1Bytes = part1.getBytes(encoding);
        byte[] part2Bytes = part2.getBytes(encoding);
        System.arraycopy(part1Bytes, 0, keyBytes, 0, part1Bytes.length);
        System.arraycopy(part2Bytes, 0, keyBytes, part1Bytes.length, part2Bytes.length);

        return keyBytes;
    }
}
