/*
 * Holds the crypto and encoding helpers behind request payloads. encrypt and decrypt pass one
 * string as both key and IV into aesCrypt, which turns the key string into bytes with
 * concatHalfBytes and runs a single-shot Cipher, then Base64-encodes or decodes the result.
 * rsaEncryptToBase64 parses a Base64 X.509 public key and encrypts a string with the Cipher mode
 * the caller names. generateKey, encodeKey and generateKeyString produce a random one-time key
 * string, and randomId and hashLong produce numeric ids and digests. aesCrypt and rsaEncrypt are
 * static synchronized, so they share the class lock and never run at the same time on different
 * threads.
 */
package cn.jiguang.identity3;

import android.util.Base64;

import apkmanager.stringen.v1.Hfb866664;

import cn.jiguang.appinfo3.StringUtils;
import cn.jiguang.log2.Logger2;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class CryptoUtils {
    public static int randomId() {
        // The mask keeps the low 24 bits, so the result is always in 0..16777215. Even
        // Math.abs(Integer.MIN_VALUE), which stays negative, masks to 0.
        return Math.abs(new SecureRandom().nextInt()) & 0x00ffffff;
    }

    /**
     * Calls the public constructor whose parameter types match fields, passing initargs.
     * Reflection exceptions are thrown to the caller.
     */
    private static <T> T newInstance(final Class<T> type, final Object[] initargs,
            final Class<?>[] fields) throws IllegalAccessException,
            InstantiationException, NoSuchMethodException, InvocationTargetException {
        final Constructor<T> constructor = type.getConstructor(fields);
        return constructor.newInstance(initargs);
    }

    // Mixes the value with a factor and modulus chosen by its last decimal digit, then digests it
    public static String hashLong(long l) {
        // For negative l, Java's remainder is zero or negative, so only the default branch can
        // match. Example: l = 123 gives n = 3, so l = 123*3 + 123%73 = 369 + 50 = 419.
        long n = l % 10;
        switch ((int) n) {
            case 1:
                l = l * 5 + l % 88;
                break;
            case 2:
                l = l * 23 + l % 15;
                break;
            case 3:
                l = l * 3 + l % 73;
                break;
            case 4:
                l = l * 13 + l % 96;
                break;
            case 5:
                l = l * 17 + l % 49;
                break;
            case 6:
                l = l * 7 + l % 68;
                break;
            case 7:
                l = l * 31 + l % 39;
                break;
            case 8:
                l = l * 29 + l % 41;
                break;
            case 9:
                l = l * 37 + l % 91;
                break;
            default :
                l = l * 8 + l % 74;
        }
        // The mixed number is appended in decimal to a constant prefix before digesting. For 123,
        // the digested text is the prefix followed by "419".
        return StringUtils.digestCharsHex(Hfb866664._se_v1("").intern() + l);
    }

    public static String base64Decode(String base64Str) {
        // Decodes with the platform default charset, as does the String constructor.
        return new String(Base64.decode(base64Str.getBytes(), Base64.NO_WRAP));
    }

    public static String encrypt(String content, String ivC) {
        try {
            // The same string serves as key and IV. Any failure, including a null content or ivC,
            // is logged and returned as an empty string instead of being thrown.
            return encryptBytesToBase64(content.getBytes(), ivC, ivC);
        } catch (Exception throwable) {
            Logger2.warn(
                "", Hfb866664._se_v1("")
                    .intern());
            return "";
        }
    }

    public static String encryptBytesToBase64(byte[] content, String key, String ivC)
        throws UnsupportedEncodingException,
        InvalidAlgorithmParameterException, InvalidKeyException,
        NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException,
        NoSuchPaddingException {
        return Base64.encodeToString(aesCrypt(content, key, ivC, true), Base64.NO_WRAP);
    }

    /**
     * Any reflection failure prints a stack trace and returns null. A null IV is then passed on to
     * cipher.init.
     */
    private static IvParameterSpec createIv(byte[] bytes) {
        try {
            return newInstance(IvParameterSpec.class, new Object[] {bytes},
                new Class<?>[] {byte[].class});
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static byte[] decryptBase64ToBytes(String base64, String key, String ivC)
        throws UnsupportedEncodingException,
        InvalidAlgorithmParameterException, InvalidKeyException,
        NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException,
        NoSuchPaddingException {
        return aesCrypt(Base64.decode(base64, Base64.NO_WRAP), key, ivC, false);
    }

    public synchronized static byte[] aesCrypt(byte[] content, String key, String ivC,
                                               boolean encrypt)
        throws UnsupportedEncodingException,
        InvalidAlgorithmParameterException, InvalidKeyException,
        NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException,
        NoSuchPaddingException {
        // A null key returns null before any cipher work. decrypt then fails building a String
        // from null, which its catch turns into an empty string.
        if (key == null) {
            return null;
        }
        // The key string is split into halves that are encoded separately, giving the raw key
        // bytes. For the 16-character strings from generateKeyString, the result is 16 bytes.
        byte[] aesKey = concatHalfBytes(key, Hfb866664._se_v1("").intern());
        Key newKey = new SecretKeySpec(aesKey,
            Hfb866664._se_v1("").intern());
        IvParameterSpec iv = createIv(
            ivC.getBytes(Hfb866664._se_v1("").intern()));
        Cipher cipher = Cipher.getInstance(
            Hfb866664._se_v1("").intern());
        // One init followed by doFinal per call, so content must be the whole message. Decryption
        // throws BadPaddingException or similar on wrong key, IV or data.
        cipher.init(encrypt ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE, newKey, iv);
        byte[] encrypted = cipher.doFinal(content);
        return encrypted;
    }

    public static String decrypt(String base64, String ivC) {
        try {
            // Takes ivC as both key and IV, mirroring encrypt. Any exception is logged and gives
            // an empty string.
            return new String(decryptBase64ToBytes(base64, ivC, ivC));
        } catch (Exception throwable) {
            Logger2.warn(
                "", Hfb866664._se_v1("")
                    .intern());
        }
        return "";
    }

    public static String rsaEncryptToBase64(String rsa, String publicKey, String mode)
        throws UnsupportedEncodingException, InvalidKeyException,
        NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException,
        NoSuchPaddingException {
        // A key that fails to parse reaches rsaEncrypt as null, so the failure shows up as an
        // exception from cipher init rather than here.
        byte[] result = rsaEncrypt(rsa, parsePublicKey(publicKey), mode);
        return new String(Base64.encode(result, Base64.NO_WRAP),
            Hfb866664._se_v1("").intern());
    }

    /**
     * Expects Base64 of an X.509 SubjectPublicKeyInfo. Any decoding, factory or cast failure is
     * caught and yields null.
     */
    private static RSAPublicKey parsePublicKey(String pemString) {
        try {
            byte[] publicKey = Base64.decode(pemString, Base64.NO_WRAP);
            KeyFactory keyFactory = KeyFactory.getInstance(
                Hfb866664._se_v1("").intern());
            X509EncodedKeySpec x509KeySpec = new X509EncodedKeySpec(publicKey);
            RSAPublicKey key = (RSAPublicKey) keyFactory.generatePublic(x509KeySpec);
            return key;
        } catch (Throwable throwable) {
            return null;
        }
    }

    private synchronized static byte[] rsaEncrypt(String rsa, RSAPublicKey pubKey, String mode)
        throws InvalidKeyException, NoSuchAlgorithmException,
        BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        // The caller's mode string picks the transformation, including padding, so it must fit the
        // key. doFinal encrypts the whole input in one block.
        Cipher encryptCipher = Cipher.getInstance(mode);
        encryptCipher.init(Cipher.ENCRYPT_MODE, pubKey);
        // The string is encoded with the platform default charset.
        byte[] encrypted = encryptCipher.doFinal(rsa.getBytes());
        return encrypted;
    }

    /**
     * The array is sized by character count, not byte count. With one byte per character, a
     * 16-character key gives mid = 8, and two 8-byte halves fill bytes 0 to 7 and 8 to 15.
     */
    private static byte[] concatHalfBytes(String content, String charSet)
        throws UnsupportedEncodingException {
        byte[] full = new byte[content.length()];
        int mid = content.length() / 2;
        byte[] front = content.substring(0, mid).getBytes(charSet);
        byte[] behind = content.substring(mid).getBytes(charSet);
        System.arraycopy(front, 0, full, 0, front.length);
        System.arraycopy(behind, 0, full, front.length, behind.length);
        return full;
    }

    // A one-time AES key: 12 random bytes, whose Base64 form (16 chars) aesCrypt takes as the key.
    public static byte[] generateKey() {
        byte[] key = new byte[12];
        new SecureRandom().nextBytes(key);
        return key;
    }

    public static String encodeKey(byte[] key) {
        // NO_WRAP keeps the Base64 text on one line. For 12 bytes, it is exactly 16 characters
        // with no padding.
        return Base64.encodeToString(key, Base64.NO_WRAP);
    }

    // A fresh one-time key string for a request of the given token type.
    public static String generateKeyString(int tokenType) {
        return encodeKey(generateKey());
    }
}
