package cn.jpush.android.api;

import java.io.Serializable;
import java.util.ArrayList;

// A notification as the app's receiver gets it.
public class NotificationMessage implements Serializable {
    public String appkey;
    public String msgId;
    public String appId;
    public int notificationId;
    public int notificationType;
    public int notificationAlertType;
    public int notificationBuilderId;
    public int notificationPriority;
    public int notificationStyle;
    public String notificationTitle;
    public String notificationContent;
    public String notificationExtras;
    public String notificationBigPicPath;
    public String notificationBigText;
    public String notificationCategory;
    public String notificationInbox;
    public String notificationLargeIcon;
    public String notificationSmallIcon;
    public String notificationNormalSmallIcon;
    public String notificationChannelId;
    public String developerArg0;
    public boolean isRichPush;
    public int richType;
    public String _webPagePath;
    public ArrayList<String> showResourceList;
    public byte platform;
    public String deeplink;
    public int failedAction;
    public String failedLink;
    public String targetPkgName;
    public String displayForeground;
    public String sspWxAppId;
    public String sspWmOriginId;
    public int sspWmType;
    public boolean isWmDeepLink;
    public String inAppMsgTitle;
    public String inAppMsgContentBody;
    public int inAppMsgType;
    public int inAppMsgShowType;
    public int inAppMsgShowPos;
    public int inAppType;

    @Override
    public String toString() {
        return "NotificationMessage{msgId=" + msgId + ", notificationId=" + notificationId + ", title=" + notificationTitle
                + ", content=" + notificationContent + ", extras=" + notificationExtras + ", platform=" + platform + "}";
    }
}
