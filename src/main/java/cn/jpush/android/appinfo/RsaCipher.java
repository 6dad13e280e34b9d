/*
 * Takes Base64 data and a Base64 X.509 public key, runs the data through a cipher, and returns
 * Base64 text. The key is parsed first, then a synchronized helper performs the cipher step, and
 * the caller re-encodes the helper's bytes with NO_WRAP.
 */
package cn.jpush.android.appinfo;

import android.util.Base64;
import android.util.Log;

import apkmanager.stringen.v1.StringResolver;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

public class RsaCipher {

  public static String encryptWithRsa(String data, String publicKey, String mode) throws
      UnsupportedEncodingException, InvalidKeyException,
      NoSuchAlgorithmException, BadPaddingException,
      IllegalBlockSizeException, NoSuchPaddingException{
    RSAPublicKey rsaPublicKey = parsePublicKey(publicKey);
    // The helper applies a further Base64 decode to the cipher output, so that output must itself
    // be Base64 text. This line then Base64-encodes the resulting bytes again.
    byte[] rsaEncrypt = rsaDecrypt(data, rsaPublicKey, mode);
    String rsaData = new String(Base64.encode(rsaEncrypt,
        Base64.NO_WRAP),
        StringResolver._se_v1("").intern());
    return rsaData;
  }

  private static RSAPublicKey parsePublicKey(String publicKey) {
    try {
      byte[] keyBytes = Base64.decode(publicKey, Base64.NO_WRAP);
      KeyFactory keyFactory = KeyFactory.getInstance(StringResolver._se_v1("").intern());
      X509EncodedKeySpec keySpec = new X509EncodedKeySpec(keyBytes);
      RSAPublicKey key = (RSAPublicKey) keyFactory.generatePublic(keySpec);
      return key;
    } catch (Throwable e) {
      String msg = StringResolver._se_v1("").intern() + e;
      Log.d(StringResolver._se_v1("").intern(), msg);
    }
    // A parse failure is only logged at debug level, and the resulting null key is passed on to
    // the cipher step.
    return null;
  }

  private static synchronized byte[] rsaDecrypt(String data, RSAPublicKey rsaPublicKey, String mode) throws
      InvalidKeyException,
      NoSuchAlgorithmException, BadPaddingException,
      IllegalBlockSizeException, NoSuchPaddingException {
    byte[] dataBytes = Base64.decode(data, Base64.NO_WRAP);
    // mode is a full transformation string such as RSA/ECB/PKCS1Padding. The cipher is initialised
    // in DECRYPT_MODE with the public key, and because the method is synchronized on the class,
    // calls run one at a time.
    Cipher cipher = Cipher.getInstance(mode);
    cipher.init(Cipher.DECRYPT_MODE, rsaPublicKey);
    dataBytes = cipher.doFinal(dataBytes);
    byte[] out = Base64.decode(dataBytes, Base64.NO_WRAP);
    return out;
  }
}
