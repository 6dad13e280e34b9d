/*
 * Encrypts and decrypts bytes with a javax.crypto Cipher, keyed from a password string and an IV
 * string, and carries ciphertext as Base64 with no line wrapping. encryptToBase64 and decryptBytes
 * both go through the synchronized doCipher. doCipher builds the key with buildKey, creates the IV
 * through a reflective IvParameterSpec constructor and runs a single doFinal. Failures inside
 * doCipher return null. decryptToString logs any failure and returns an empty string. The
 * algorithm, key-spec name and encodings come from StringResolver on each call.
 */
package cn.jiguang.util;

import android.util.Base64;

import apkmanager.stringen.v1.StringResolver;
import cn.jiguang.log.JLogger;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class CipherUtils {
	/**
	 * Finds the public constructor matching the given parameter types and invokes it with the
	 * given arguments; reflection exceptions reach the caller.
	 */
	private static <T> T newInstance2(Class<T> paramClass, Object[] paramArrayOfObject,
			Class<?>[] paramArrayOfClass)
			throws IllegalAccessException, InstantiationException, NoSuchMethodException,
			InvocationTargetException {
		Constructor<T> localConstructor = paramClass.getConstructor(paramArrayOfClass);
		return localConstructor.newInstance(paramArrayOfObject);
	}

	public static String decryptToString(String content,String AppKey) {
		try {
			// The AppKey serves as both password and IV, and the bytes are read with the platform
			// default charset; a null result from decryptBytes makes the String constructor throw,
			// which ends in the catch below.
			return new String(decryptBytes(content,AppKey,AppKey));
		} catch (Throwable th) {
			JLogger.error("", StringResolver._se_v1("").intern());
			return "";
		}
	}

	public static String encryptToBase64(byte[] content, String password,String IV) {
		// NO_WRAP output has no line breaks, matching the NO_WRAP decoding in decryptBytes.
		return Base64.encodeToString(doCipher(content, password,IV, true), Base64.NO_WRAP);
	}

	private static IvParameterSpec createIv(byte[] paramArrayOfByte) {
		try {
			// On any construction failure the stack trace is printed and null is returned.
			return newInstance2(IvParameterSpec.class, new Object[] { paramArrayOfByte }, new Class<?>[]{byte[].class});
		} catch (Throwable localThrowable) {
			localThrowable.printStackTrace();
		}
		return null;
	}

	/**
	 * 解密内容
	 */
	public static byte[] decryptBytes(String content, String password,String IV)  {
		// Base64 decoding runs before doCipher's try block, so malformed input throws
		// IllegalArgumentException to the caller instead of returning null.
		return doCipher(Base64.decode(content, Base64.NO_WRAP), password,IV, false);
	}

	/**
	 * As a static synchronized method, concurrent calls queue on the class lock; a null password
	 * returns null before any key work.
	 */
	private static synchronized byte[] doCipher(byte[] content, String password, String IV,boolean isEncryptMode) {
		if(password == null)
			return null;
		Cipher cipher = null;
		try {
			byte[] buildKey = buildKey(password, StringResolver._se_v1("").intern());
			SecretKeySpec sks = new SecretKeySpec(buildKey, StringResolver._se_v1("").intern());
			IvParameterSpec iv = createIv(IV.getBytes(StringResolver._se_v1("").intern()));
			Cipher cipher2 = Cipher.getInstance(StringResolver._se_v1("").intern());
			cipher = cipher2;
			if (isEncryptMode) {
				cipher2.init(Cipher.ENCRYPT_MODE, sks, iv);
			} else {
				cipher2.init(Cipher.DECRYPT_MODE, sks, iv);
			}
			return cipher.doFinal(content);
		} catch (Throwable th) {

		}
		return null;
	}

	/**
	 * 根据密码生成密钥
	 */
	private static byte[] buildKey(String password, String encoding) throws UnsupportedEncodingException {
		// The key length is the password's character count, not its encoded byte count. The two
		// halves are encoded separately and joined, so a 16-character ASCII password gives 8 + 8
		// bytes and a 16-byte key, and a 5-character one splits 2 + 3. If encoding yields more
		// bytes than characters, arraycopy throws; if fewer, trailing zero bytes remain.
		byte[] rawKey = new byte[password.length()];
		byte[] buffer = password.substring(0, password.length() / 2).getBytes(encoding);
		byte[] bufferLater =password.substring(password.length() / 2).getBytes(encoding);
		System.arraycopy(buffer, 0, rawKey, 0, buffer.length);
		System.arraycopy(bufferLater, 0, rawKey, buffer.length, bufferLater.length);
		return rawKey; // 返回生成的密钥
	}
	
}
