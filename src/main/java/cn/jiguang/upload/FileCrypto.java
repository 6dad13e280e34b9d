/*
 * Encrypts the whole content of one file with a symmetric cipher and writes the result to another
 * file; encrypt is the public entry, and crypt does the work for a given Cipher mode. The key
 * string supplies the key bytes, and its first 16 characters supply the IV, so a shorter key ends
 * in a logged warning. Errors are logged and not thrown, so a caller cannot tell from the return
 * whether the output was written.
 */
package cn.jiguang.upload;

import apkmanager.stringen.v1.Hfb866664;

import cn.jiguang.appinfo3.StreamUtils;
import cn.jiguang.log2.Logger2;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class FileCrypto {

  private static void crypt(final int opmode, final String aeskey, final File input,
          final File output) {
      FileInputStream is = null;
      FileOutputStream os = null;
      String record = Hfb866664._se_v1("").intern();
      try {
          String iv = aeskey.substring(0, 16);
          Logger2.debug(record,
                  Hfb866664._se_v1("").intern()
                          + opmode + Hfb866664._se_v1("").intern()
                          + Hfb866664._se_v1("").intern()
                          + Hfb866664._se_v1("").intern() + input.getAbsolutePath()
                          + Hfb866664._se_v1("").intern()
                          + output.getAbsolutePath());

          SecretKeySpec skeySpec = new SecretKeySpec(aeskey.getBytes(),
                  Hfb866664._se_v1("").intern());
          IvParameterSpec ivParameterSpec = new IvParameterSpec(iv.getBytes());
          Cipher cipher = Cipher.getInstance(Hfb866664._se_v1("")
                  .intern());
          cipher.init(opmode, skeySpec, ivParameterSpec);
          is = new FileInputStream(input);
          os = null;
          // The file is read into one array and passed through a single doFinal, so memory use
          // grows with file size and the int cast limits the size.
          byte[] plaintext = new byte[(int) input.length()];
          is.read(plaintext);
          byte[] encrypt = null;

          encrypt = cipher.doFinal(plaintext);
          // The output is opened only after doFinal succeeds, so a cipher failure leaves any
          // existing output file untouched.
          os = new FileOutputStream(output);
          os.write(encrypt);
          os.flush();
      } catch (Exception e) {
          Logger2.warn(record,
                  Hfb866664._se_v1("").intern() + e
                          .getMessage());
      } finally {
          // Both streams are closed on success and on failure alike.
          StreamUtils.closeQuietly((Closeable) is);
          StreamUtils.closeQuietly(os);
      }
  }

    public static void encrypt(String key, File input, File output) {
    crypt(Cipher.ENCRYPT_MODE, key, input, output);
  }
}
