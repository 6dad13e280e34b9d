/*
 * Handles messages that arrive through a vendor push channel. dispatch checks the context and id,
 * builds a PushMessage from the raw payload, and stamps it with the channel and mode. It then
 * branches on why. Case 0 delivers the message and marks its id cancelled in NotiCache. Cases 1
 * and 2 send an action through ActionRouter and report codes 1018 and 1060 through ErrorReporter.
 */
package cn.jpush.android.thirdpush;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import apkmanager.stringen.v1.StringResolver;

import cn.jpush.android.cache2.PushMessage;
import cn.jpush.android.helper.ErrorReporter;
import cn.jpush.android.helper.Logger;
import cn.jpush.android.notification.ActionRouter;
import cn.jpush.android.notification.NotiCache;

import java.util.LinkedList;
import java.util.List;

/**
 * 厂商通道
 */
public class NotifyDispatcher {
  public static int counter;

  public static PushMessage getMessage(Context ctx, String msgId, String content) {
    PushMessage pushMessage = PushMessage.fromPayload(ctx, msgId, content);
    return pushMessage;
  }

  private static void launchActivity(Context ctx, PushMessage pushMessage) {
    Intent launchIntent = null;
    final String tag = StringResolver._se_v1("").intern();
    int showType = pushMessage.showType;
    // showType 2 selects the pop-window intent. Every other value uses the push activity intent.
    if (2 == showType) {
      launchIntent = ActionRouter.popWinIntent(ctx, tag, pushMessage);
    } else {
      launchIntent = ActionRouter.pushActivityIntent(ctx, tag, pushMessage);
    }

    if (launchIntent != null) {
      // FLAG_ACTIVITY_NEW_TASK is needed because the activity is started from the application
      // context rather than from an activity.
      launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      ctx.getApplicationContext().startActivity(launchIntent);
    }
  }

  /**
   * report "arrived"
   */
  private static void reportDispatched(Context ctx, PushMessage pushMessage, String msgId, int mode) {
    final String tag = StringResolver._se_v1("").intern();
    Logger.v(tag, StringResolver._se_v1("").intern());

    Intent launchIntent = null;

    ActionRouter.sendAction(ctx, StringResolver._se_v1("").intern(), pushMessage, launchIntent);
    // The msgId parameter receives the raw message text from dispatch, so that text is reported
    // next to the parsed message id.
    ErrorReporter.report(pushMessage.msgId, msgId, pushMessage.platform,
        1018, ctx);
  }

  /**
   * 处理厂商通道消息：why 为 0 时展示，1 时上报到达，2 时上报打开
   */
  public static void dispatch(Context ctx, String msgId, String message, int mode, byte channel, int why) {

    final String tag = StringResolver._se_v1("").intern();

    if (ctx == null) {
      Logger.ww(tag, StringResolver._se_v1("").intern());
      return;
    }

    if (TextUtils.isEmpty(msgId)) {
      Logger.ww(tag, StringResolver._se_v1("").intern());
      return;
    }

    Logger.v(tag, StringResolver._se_v1("").intern() + msgId);

    PushMessage pushMessage = getMessage(ctx, msgId, message);

    Logger.v(tag, StringResolver._se_v1("").intern() + pushMessage);

    // Stops when parsing gives null or a message without an id, so that reporting and cancellation
    // always have a real id to key on.
    if (pushMessage == null) {
      Logger.ww(tag, StringResolver._se_v1("").intern());
      return;
    } else {
      if (TextUtils.isEmpty(pushMessage.msgId)) {
        Logger.ww(tag, StringResolver._se_v1("").intern());
        return;
      }
    }
    //设置好 channel 等，方便上报
    pushMessage.platform = channel;
    // Channel and mode are set before the switch so every branch sees them.
    pushMessage.mode = mode;

    // Any other value of why falls through the switch and does nothing more after parsing.
    switch (why) {
      case 0:
        dispatchSilently(ctx, pushMessage, message, mode);

        List<String> cancelIds = new LinkedList<String>();
        cancelIds.add(pushMessage.msgId);
        // Only the handled message's own id is marked cancelled, after dispatchSilently returns.
        NotiCache.markCancelled(ctx, cancelIds);
        break;
      case 1:
        reportDispatched(ctx, pushMessage, message, mode);
        break;
      case 2:
        reportOpened(ctx, pushMessage, message, mode);
        break;
    }
  }

  /**
   * report "opened"
   *
   */
  private static void reportOpened(Context ctx, PushMessage pushMessage, String msgId, int mode) {
    final String tag = StringResolver._se_v1("").intern();
    Logger.v(tag, StringResolver._se_v1("").intern());

    pushMessage.mode = mode;

    Intent launchIntent = null;

    ActionRouter.sendAction(ctx, StringResolver._se_v1("").intern(), pushMessage, launchIntent);
    ErrorReporter.report(pushMessage.msgId, msgId, pushMessage.platform,
        1060, ctx);
  }

  private static void dispatchSilently(Context ctx, PushMessage pushMessage, String msgId, int mode) {
    final String tag = StringResolver._se_v1("").intern();

    Logger.v(tag, StringResolver._se_v1("").intern());

    // A non-silent message goes through ActionRouter. A silent message starts an activity only
    // when its platform is 8 and is otherwise dropped.
    if (!pushMessage.silent) {
      Intent launchIntent = null;
      ActionRouter.sendAction(ctx, StringResolver._se_v1("").intern(), pushMessage, launchIntent);
    } else if (pushMessage.platform == 8) {
      launchActivity(ctx, pushMessage);
    }
  }
}
