/*
 * A checked exception that carries an integer code alongside its message; toString renders the
 * code and the localized message between fixed pieces of text.
 */
package cn.jiguang.scheduler;

import apkmanager.stringen.v1.Hfb866664;

public class CodedException extends Exception {

  public final int code;

  public CodedException(int code, String message) {
    super(message);
    this.code = code;
  }

  public int getCode() {
    return code;
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append(Hfb866664._se_v1("").intern());
    sb.append(code);
    sb.append(Hfb866664._se_v1("").intern());
    sb.append(getLocalizedMessage());
    return sb.toString();
  }
}
