/*
 * Checks tag sets, single tags, aliases and mobile numbers against size limits and full regex
 * matches. The int-returning methods give 0 when input passes or is null or empty, and a
 * JPushInterface error code otherwise. isValidTag instead returns a boolean. Each method compiles
 * its own pattern from a resolved string, and the methods share no mutable state.
 */
package cn.jpush.android.appinfo;

import android.text.TextUtils;

import apkmanager.stringen.v1.StringResolver;

import cn.jpush.android.api.JPushInterface;

import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PushValidator {

  public static final Pattern VALID_CHARS = Pattern.compile(StringResolver._se_v1("").intern());

  public static final Pattern ALIAS_PATTERN = Pattern.compile(StringResolver._se_v1("").intern());

  public static final Pattern SUFFIX_CHARS = Pattern.compile(StringResolver._se_v1("").intern());

  public static final Pattern TAG_PATTERN = Pattern.compile(
      StringResolver._se_v1("").intern() + VALID_CHARS + StringResolver._se_v1("").intern() + SUFFIX_CHARS + StringResolver._se_v1("").intern());

  public static final Pattern MOBILE_PATTERN = Pattern.compile(StringResolver._se_v1("").intern());

  public static final Pattern MOBILE_CHECK_PATTERN = Pattern.compile(StringResolver._se_v1("").intern());

  /**
   * Tags are checked in iteration order, so the first failing tag decides the returned code. For
   * example, 1001 tags return TOO_MANY_TAGS before any tag is inspected.
   */
  public static int validateTags(Set<String> tags) {
    if (tags == null || tags.isEmpty()) return 0;
    if (tags.size() > 1000) return JPushInterface.ErrorCode.TOO_MANY_TAGS;
    for (String tag : tags) {
      if (null == tag) return JPushInterface.ErrorCode.INVALID_TAGS;
      // Length counts bytes in the platform default charset, not characters, so multi-byte text
      // reaches the 40 limit sooner.
      if (tag.getBytes().length > 40) return JPushInterface.ErrorCode.TOO_LONG_TAGS;
      Pattern p = Pattern.compile(StringResolver._se_v1("").intern());
      Matcher m = p.matcher(tag);
      // matches() requires the whole tag to fit the pattern; a matching substring is not enough.
      if (m.matches() == false) return JPushInterface.ErrorCode.INVALID_TAGS;
    }

    return 0;
  }

  /**
   * Unlike validateTags, this returns a boolean and applies no length limit.
   */
  public static boolean isValidTag(String tag) {
    if (tag == null) return false;

    Pattern p = Pattern.compile(StringResolver._se_v1("").intern());
    Matcher m = p.matcher(tag);
    return m.matches();
  }

  public static int validateAlias(String alias) {
    // A null or empty alias counts as valid and returns 0.
    if (alias != null && !TextUtils.isEmpty(alias)) {
      if (alias.getBytes().length > 40) return JPushInterface.ErrorCode.TOO_LONG_ALIAS;
      Pattern p = Pattern.compile(StringResolver._se_v1("").intern());
      Matcher m = p.matcher(alias);
      return m.matches() == false ? JPushInterface.ErrorCode.INVALID_ALIAS : 0;
    } else {
      return 0;
    }
  }

  /**
   * A null or empty number returns 0; otherwise the whole string must match, or the invalid-mobile
   * code is returned.
   */
  public static int validateMobileNumber(String mobile) {
    if (TextUtils.isEmpty(mobile)) {
      return 0;
    }
    Pattern p = Pattern.compile(StringResolver._se_v1("").intern());
    Matcher m = p.matcher(mobile);
    return !m.matches() ? JPushInterface.ErrorCode.ERROR_CODE_INVALID_MOBILENUMBER : 0;
  }
}
