/*
 * Encrypts and decrypts strings with a key taken from a password string. Ciphertext is exchanged
 * as Base64 text whose first sixteen bytes are the IV. encrypt builds the key spec, lets the
 * cipher choose its IV in encryptData, puts that IV in front with concat, and Base64-encodes the
 * result. decrypt reverses this: it decodes, splits at byte 16, and passes the IV to decryptData.
 * The static debug flag gates every log call. UnsupportedEncodingException from either path is
 * rethrown as GeneralSecurityException.
 */
package com.meiqia.core.crash;

import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import apkmanager.stringen.v1.StringResolver;

import java.io.UnsupportedEncodingException;
import java.security.GeneralSecurityException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.AlgorithmParameterSpec;
import java.util.Arrays;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * 对称加密，解密。密文为 IV 与加密数据拼接后的 Base64 字符串。
 */
public final class SymmetricCrypto {
  private static final byte[] ZERO_IV = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
  /**
   * Static and mutable, so one setting applies to every caller. When true, plaintext and
   * ciphertext are written to the log.
   */
  public static boolean debug = false;

    public static final char[] EMPTY_CHARS = new char[] {
    };

    /**
     * 加密
     *
     * @param key
     *            加解密密钥
     * @param orig
     *            要加密的原文
     * @return 返回加密密文
     * @throws GeneralSecurityException
     */
    public static String encrypt(String key, String orig) throws GeneralSecurityException {
        try {
            final SecretKeySpec keySpec = createKeySpec(key);

            logString(StringResolver._se_v1("").intern(),orig);

            // Encodes with a resolved charset name. An unknown name raises
            // UnsupportedEncodingException, which the catch below handles.
            final byte[] data = orig.getBytes(StringResolver._se_v1("").intern());

            byte[] encrptedBytes = encryptData(keySpec, ZERO_IV, data);
            // trim removes the trailing newline that Base64.DEFAULT appends to the encoded text.
            String result = Base64.encodeToString(encrptedBytes, Base64.DEFAULT).trim();

            logString(StringResolver._se_v1("").intern(),result);
            return result;
        } catch (UnsupportedEncodingException e) {
            if (debug) {
                Log.e(StringResolver._se_v1("").intern(),
                        StringResolver._se_v1("").intern(), e);
            }
            // Both an unknown charset and an empty key from createKeySpec reach callers this way.
            throw new GeneralSecurityException(e);
        }
    }

    /**
     * 将指定byte数组转换成16进制字符串
     */
    private static String toHexString(byte[] b) {
        char[] hexDigits = { '0', '1', '2', '3', '4', '5', '6', '7', '8',
                '9', 'A', 'B', 'C', 'D', 'E', 'F' }; // 用来将字节转换成 16 进制表示的字符
        char[] result = new char[2 * b.length]; // 每个byte用2个字符才能表示，所以字符串的长度是数组长度的两倍
        for (int i = 0; i < b.length; i++) {
            int val = b[i] & 0xFF; // 把byte转化成正值
            // For example, byte 0xAB gives val 171. 171 >>> 4 is 10, which maps to 'A', and 171 &
            // 0xF is 11, which maps to 'B'.
            result[2 * i] = hexDigits[val >>> 4];
            result[2 * i + 1] = hexDigits[val & 0xF];
        }
        return new String(result);
    }

    /**
     * Uses the password bytes directly as key material, with no derivation. The cipher checks at
     * init whether that length suits it.
     */
    private static SecretKeySpec createKeySpec(String passwordStr) throws UnsupportedEncodingException {
      // A null or empty password is rejected before any key is built.
      if (TextUtils.isEmpty(passwordStr)) {
          throw new UnsupportedEncodingException( StringResolver._se_v1("").intern());
      }

      byte[] passwordBytes = passwordStr.getBytes(StringResolver._se_v1("").intern());

      return new SecretKeySpec(passwordBytes, StringResolver._se_v1("").intern());
  }

    /**
     * Builds the name, byte count and hex dump only when debug is set, so toHexString never runs
     * otherwise.
     */
    private static void logBytes(String name, byte[] bytes) {
        if (debug) {
            StringBuilder info = new StringBuilder();
            info.append(name).append(StringResolver._se_v1("").intern()).append(bytes.length)
                    .append(StringResolver._se_v1("").intern()).append(toHexString(bytes)).append(StringResolver._se_v1("").intern());
            Log.d(StringResolver._se_v1("").intern(),
                    info.toString());
        }
    }

    public static byte[] encryptData(SecretKeySpec keySpec, byte[] ivBytes, byte[] encryptBytes) throws InvalidKeyException, NoSuchAlgorithmException,
            BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        Cipher cipher = Cipher.getInstance(StringResolver._se_v1("").intern());
        AlgorithmParameterSpec ivSpec = new IvParameterSpec(ivBytes);

        // the cipher is initialised without ivSpec and picks its own IV, which is put in front of the result
        cipher.init(Cipher.ENCRYPT_MODE, keySpec);
        // getIV returns the IV the cipher generated. decrypt splits at a fixed 16 bytes, so its
        // length must be 16. If the mode uses no IV, this is null and concat returns the
        // ciphertext alone.
        byte[] iv = cipher.getIV();

        byte[] encrypted = cipher.doFinal(encryptBytes);
        logBytes(StringResolver._se_v1("").intern(), encrypted);
        // The output is IV then ciphertext. For example, a 16-byte IV and 32-byte ciphertext give
        // a 48-byte array.
        return concat(iv, encrypted);
    }

    /**
     * 将两个数组拼接成一个新数组，两者都为空时返回 null
     */
    static byte[] concat(byte[] src1, byte[] src2) {
        int src1Length = src1 != null ? src1.length : 0;
        int src2Length = src2 != null ? src2.length : 0;
        byte[] dst = null;
        // When both lengths are zero, dst stays null, neither copy runs, and null is returned.
        // With lengths 16 and 0, the result is a 16-byte copy of src1.
        if (src1Length + src2Length > 0) {
            dst = new byte[src1Length + src2Length];
        }

        if (src1Length > 0) {
            System.arraycopy(src1, 0, dst, 0, src1Length);
        }

        if (src2Length > 0) {
            // src2 is placed right after src1's bytes, starting at offset src1Length.
            System.arraycopy(src2, 0, dst, src1Length, src2Length);
        }

        return dst;
    }

    /**
     * 解密
     *
     * @param key
     *            加解密密钥
     * @param enc
     *            要解密的密文
     * @return 返回解密原文
     * @throws GeneralSecurityException
     */
    public static String decrypt(String key, String enc) throws GeneralSecurityException {
      try {
          final SecretKeySpec keySpec = createKeySpec(key);

          logString(StringResolver._se_v1("").intern(), enc);

          // 开始解密
          byte[] encrptedDataWithIV = Base64.decode(enc, Base64.NO_WRAP);

          logBytes(StringResolver._se_v1("").intern(), encrptedDataWithIV);

          // The first 16 bytes are the IV that encryptData put in front. For input shorter than 16
          // bytes, the copy on the next line throws ArrayIndexOutOfBoundsException, which is not
          // wrapped.
          byte[] encryptedIV = Arrays.copyOfRange(encrptedDataWithIV, 0, 16);
          byte[] encryptedData = Arrays.copyOfRange(encrptedDataWithIV, 16, encrptedDataWithIV.length);

          byte[] data = decryptData(keySpec, encryptedIV, encryptedData);

          logBytes(StringResolver._se_v1("").intern(), data);

          // The charset must match the one encrypt used, or the round trip will not restore the
          // text.
          String orig = new String(data, StringResolver._se_v1("").intern());

          logString(StringResolver._se_v1("").intern(), orig);

          return orig;
      } catch (UnsupportedEncodingException e) {
          if (debug) {
              Log.e(StringResolver._se_v1("").intern(),
                      StringResolver._se_v1("").intern(), e);
          }
          throw new GeneralSecurityException(e);
      }

    }

    public static byte[] decryptData(SecretKeySpec keySpec, byte[] ivBytes, byte[] encryptBytes) throws InvalidAlgorithmParameterException, InvalidKeyException,
            NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        Cipher cipher = Cipher.getInstance(StringResolver._se_v1("").intern());
        AlgorithmParameterSpec ivSpec = new IvParameterSpec(ivBytes);
        // Unlike encryptData, this initialises with the supplied IV, so it must be the IV the
        // encrypting cipher chose.
        cipher.init(Cipher.DECRYPT_MODE, keySpec, ivSpec);
        byte[] decoded = cipher.doFinal(encryptBytes);
        logBytes(StringResolver._se_v1("").intern(), decoded);
        return decoded;
    }

  /**
   * Writes the name, length and full text only in debug mode. Only then would a null origStr throw
   * here.
   */
  private static void logString(String name, String origStr) {
      if (debug) {
          StringBuilder info = new StringBuilder();
          info.append(name).append(StringResolver._se_v1("").intern()).append(origStr.length())
                  .append(StringResolver._se_v1("").intern()).append(origStr).append(StringResolver._se_v1("").intern());
          Log.d(StringResolver._se_v1("").intern(), info.toString());
      }
  }

}
