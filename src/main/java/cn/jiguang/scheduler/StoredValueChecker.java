/*
 * Keeps two stored preference values in line with expected ones. checkAndStore compares the saved
 * value with the device's current MAC address from ReportHelper; when they differ, it saves the
 * new address, reports a launch event and returns true. validateStoredValue overwrites a stored
 * string whenever it differs from a fixed expected value.
 */
package cn.jiguang.scheduler;

import android.content.Context;
import android.text.TextUtils;

import apkmanager.stringen.v1.Hfb866664;

import cn.jiguang.appinfo3.StringUtils;
import cn.jiguang.core2.ReportHelper;
import cn.jiguang.event2.CoreEvents;
import cn.jiguang.log2.Logger2;
import cn.jiguang.prefs.ActionDispatcher;
import cn.jiguang.prefs.PrefEntry;

public class StoredValueChecker {

  public static boolean checkAndStore(Context context) {
    String stored = ActionDispatcher.read(context, PrefEntry.createSharedEmptyString());
    String current = ReportHelper.getMacAddress(context);
    StringBuilder sb = new StringBuilder();
    sb.append(Hfb866664._se_v1("").intern());
    sb.append(current);
    sb.append(Hfb866664._se_v1("").intern());
    sb.append(stored);
    String tag = Hfb866664._se_v1("").intern();
    Logger2.debug(tag, sb.toString());

    // The comparison ignores case, so a difference only in case counts as unchanged. A blank
    // stored value, one equal to a fixed marker, or a null current address always counts as
    // changed.
    if (StringUtils.isBlank(stored)
        || Hfb866664._se_v1("").intern().equals(stored)
        || !stored.equalsIgnoreCase(current)) {
      ActionDispatcher.write(
          context,
          new PrefEntry[] {PrefEntry.createSharedEmptyString().setValue(current)});
      Logger2.debugFile(tag, Hfb866664._se_v1("").intern());
      CoreEvents.reportLaunch(context);
      return true;
    }
    return false;
  }

  public static void validateStoredValue(Context context) {
    String stored =
        ActionDispatcher.read(context, PrefEntry.createStringCommitShared());
    if (!TextUtils.isEmpty(stored) && stored.startsWith(Hfb866664._se_v1("").intern())) {
    }
    String expected = Hfb866664._se_v1("").intern();
    // An empty or differing value is rewritten, so after the write the stored value equals the
    // expected one.
    if (TextUtils.isEmpty(stored) || !expected.equals(stored)) {
      ActionDispatcher.write(
          context,
          new PrefEntry[] {PrefEntry.createStringCommitShared().setValue(expected)});
    }
  }
}
