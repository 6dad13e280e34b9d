/*
 * Maps a notification's legacy priority level, defaults flags and sound path onto an Android
 * notification channel, reusing an existing channel or creating one through NotificationManager.
 * Callers use applyToBuilder or applyToNotification. These wrap the arguments in a ChannelConfig,
 * let resolveChannel normalise it and find or create the channel, then pass the same config to
 * ActionRouter. ChannelConfig is the mutable state that carries values between these steps, and
 * each result is written back into it. initChannels pre-creates two channels through
 * ensureChannel. Failures in the channel lookup and creation paths are logged and turned into null
 * or false rather than thrown.
 */
package cn.jpush.android.notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationChannelGroup;
import android.app.NotificationManager;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import apkmanager.stringen.v1.Hfb866664;

import cn.jpush.android.helper.Logger;

import java.util.Locale;

/**
 * Notification Channel 管理辅助类
 *
 */
public class NotificationHelper {

    /**
     * 通知频道创建参数封装类，用于向外部返回创建结果
     */
    public static class ChannelConfig {
        /**
         * Requested channel ID. resolveChannel replaces it with an existing channel's ID, a
         * derived key, or an empty string when ActionRouter.isDndActive returns true.
         */
        public String channelId;
        public CharSequence channelName;
        /**
         * The constructor leaves this at 0. Only resolveChannel sets it, either from an existing
         * channel or from level.
         */
        public int importance;
        /**
         * When a sound resolves, resolveChannel clears the DEFAULT_SOUND bit from flags and
         * buildChannelKey appends soundPath to the key.
         */
        public Uri sound;
        /**
         * True once a matching channel was found or createOrUpdateChannel succeeded. Below API 26,
         * or with a targetSdkVersion under 26, it stays false.
         */
        public boolean created;
        public int level;    // 兼容老版本通知用
        public int flags;   // 通知 flag 用
        public String soundPath;

        public ChannelConfig(String channelId, CharSequence channelName, int level, int flags, String soundPath) {
            this.channelId = channelId;
            this.channelName = channelName;
            this.level = level;
            this.flags = flags;
            this.soundPath = soundPath;
        }
    }

    /**
     * 将 importance 整型值转换为老版本兼容的 level 值
     * IMPORTANCE 各级别对应的值：
     *             NONE = 0;                    -> PRIORITY_DEFAULT(0)
     *             MIN = 1;                     -> PRIORITY_MIN(-2)
     *             LOW = 2;                     -> PRIORITY_LOW(-1)
     *             DEFAULT = 3;                 ->PRIORITY_DEFAULT(0)
     *             HIGH = 4;                    ->PRIORITY_HIGH(1)
     *             MAX = 5;                     ->PRIORITY_HIGH(1)
     *             UNSPECIFIED = -1000;         ->PRIORITY_DEFAULT(0)
     * @param importance 将要转换的 importance 等级
     * @return importance 对应的 level。
     */
    private static int toLegacyImportance(int importance) {
        // IMPORTANCE_NONE, IMPORTANCE_DEFAULT and IMPORTANCE_UNSPECIFIED all fall to default. So
        // importance 0 and importance 3 both give PRIORITY_DEFAULT (0).
        switch (importance) {
            case NotificationManager.IMPORTANCE_MIN:
                return Notification.PRIORITY_MIN;
            case NotificationManager.IMPORTANCE_LOW:
                return Notification.PRIORITY_LOW;
            case NotificationManager.IMPORTANCE_HIGH:
            case NotificationManager.IMPORTANCE_MAX:
                return Notification.PRIORITY_HIGH;
            default:
                return Notification.PRIORITY_DEFAULT;
        }
    }

    /**
     * 将老版本兼容的 level 值转换为 importance 整型值
     * level 各级别对应的值：
     *             PRIORITY_MIN(-2)             -> IMPORTANCE_MIN(1)
     *             PRIORITY_LOW(-1)             -> IMPORTANCE_LOW(2)
     *             PRIORITY_HIGH(1)             -> IMPORTANCE_HIGH(4)
     *             PRIORITY_MAX(2)              -> IMPORTANCE_HIGH(4)
     *             其他                          -> IMPORTANCE_DEFAULT(3)
     * @param level 将要转换的 level 等级
     * @return level 对应的 importance。
     */
    private static int fromLegacyImportance(int level) {
        // PRIORITY_DEFAULT and any out-of-range level, such as 5, land in default and yield
        // IMPORTANCE_DEFAULT (3).
        switch (level) {
            case Notification.PRIORITY_MAX:
            case Notification.PRIORITY_HIGH:
                return NotificationManager.IMPORTANCE_HIGH;
            case Notification.PRIORITY_MIN:
                return NotificationManager.IMPORTANCE_MIN;
            case Notification.PRIORITY_LOW:
                return NotificationManager.IMPORTANCE_LOW;
            default:
                return NotificationManager.IMPORTANCE_DEFAULT;
        }
    }

    /**
     * 生成 channelID
     * @param config 包含通知频道重要性字段 importance、通知 flag 字段 flags、通知音路径 soundPath 的封装类。
     * @return 拼接后的 channelID。
     */
    private static String buildChannelKey(ChannelConfig config) {
        // The key has the same shape as the ID ensureChannel builds: prefix, then importance, then
        // separator, then flags. For example, importance 2 with flags 0 gives prefix + "2" +
        // separator + "0".
        String prefix = Hfb866664._se_v1("").intern();
        int importance = config.importance;
        String separator = Hfb866664._se_v1("").intern();
        String channelKey = prefix + importance + separator + config.flags;
        // The path is appended only when a sound Uri resolved. By this point resolveChannel has
        // already nulled soundPath for an unresolved sound, so configs that differ only in an
        // unusable path share one key.
        if (config.sound != null) {
            channelKey += (separator + config.soundPath);
        }
        return channelKey;
    }

    /**
     * 预先创建通知频道
     * @param ctx context 对象
     */
    public static void initChannels(Context ctx) {
        // PRIORITY_LOW with flags 0 becomes an IMPORTANCE_LOW channel with nothing enabled.
        // PRIORITY_DEFAULT with flags 7 (the sound, vibrate and lights bits together) becomes
        // IMPORTANCE_DEFAULT with all three bits set. Both returned IDs are ignored.
        ensureChannel(ctx, Notification.PRIORITY_LOW, 0);
        ensureChannel(ctx, Notification.PRIORITY_DEFAULT, 7);
    }

    /**
     * 确保通知频道创建。
     * @param ctx context 对象
     * @param level 等级参数，Notification 的等级参数
     * @param flags 标志参数，Notification 的 defaults 字段
     * @return 该通知频道的 channelID，创建失败时返回空字符串
     */
    private static String ensureChannel(Context ctx, int level, int flags) {
        // Unlike resolveChannel, nothing is normalised here: flags go into the ID and the channel
        // unmasked, and no sound is used. For example, level -1 gives importance 2.
        int importance = fromLegacyImportance(level);
        String channelID = Hfb866664._se_v1("").intern() + importance
                + Hfb866664._se_v1("").intern() + flags;
        String channelName = getImportanceLabel(ctx, level);
        Logger.d(Hfb866664._se_v1("").intern(), Hfb866664._se_v1("").intern() + channelID
                + Hfb866664._se_v1("").intern() + channelName);

        // The ID is returned only if createOrUpdateChannel reports success. Below API 26, or with
        // a targetSdkVersion under 26, the result is therefore an empty string.
        if (createOrUpdateChannel(ctx, channelID, channelName, importance, flags, null)) {
            return channelID;
        }

        return "";
    }

    /**
     * 设置 Notification.Builder 的通知频道
     * @param ctx context 对象。
     * @param builder 需要被设置的 Notification.Builder 对象。
     * @param channelID 需要设置的 channelID。
     * @param channelName 需要设置的 channelName。
     * @param level 兼容老版本使用的 importance 字段
     * @param flags 通知 flag 用，决定通知的 lights、sound、vibrate
     * @param soundPath 需要设置的通知音路径。
     */
    public static void applyToBuilder(Context ctx, Notification.Builder builder, String channelID, CharSequence channelName, int level, int flags, String soundPath) {
        // resolveChannel must run first. It fills the final channel ID, importance, level, sound
        // and created into config, and that config is what ActionRouter receives.
        ChannelConfig config = new ChannelConfig(channelID, channelName, level, flags, soundPath);
        resolveChannel(ctx, config);
        ActionRouter.applyChannelConfig(ctx, builder, config);
    }

    /**
     * 设置 Notification 的通知频道
     * @param ctx context 对象。
     * @param notification 需要被设置的 Notification 对象。
     * @param channelID 需要设置的 channelID。
     * @param channelName 需要设置的 channelName。
     * @param level 兼容老版本使用的 importance 字段
     * @param flags 通知 flag 用，决定通知的 lights、sound、vibrate
     * @param soundPath 需要设置的通知音路径。
     */
    public static void applyToNotification(Context ctx, Notification notification, String channelID, CharSequence channelName, int level, int flags, String soundPath) {
        // Same order as applyToBuilder: the config is resolved in place before
        // ActionRouter.applyChannel reads it.
        ChannelConfig config = new ChannelConfig(channelID, channelName, level, flags, soundPath);
        resolveChannel(ctx, config);
        ActionRouter.applyChannel(notification, config);
    }

    /**
     * 解析通知频道参数，必要时创建通知频道，结果写回 config
     *
     * @param ctx    Context
     * @param config 通知频道参数封装类
     */
    public static void resolveChannel(Context ctx, ChannelConfig config) {
        // When isDndActive is true, the ID, flags and sound path are cleared. The existing-channel
        // lookup is skipped, but normalisation and key derivation still run below. For example,
        // level 0 then has flags 0 and no sound, so it is lowered to PRIORITY_LOW and gets an
        // IMPORTANCE_LOW channel.
        boolean skipChannel = ActionRouter.isDndActive(ctx);
        String tag = Hfb866664._se_v1("").intern();
        if (skipChannel) {
            Logger.d(tag, Hfb866664._se_v1("").intern());
            config.channelId = "";
            config.flags = 0;
            config.soundPath = null;
        } else if (Build.VERSION.SDK_INT >= 26) {
            // android 8.0 及以上使用 NotificationChannel
            NotificationChannel channel = findNotificationChannel(ctx, config.channelId);
            if (channel != null) {
                config.channelId = channel.getId();
                config.channelName = channel.getName();
                config.importance = channel.getImportance();
                config.level = toLegacyImportance(config.importance);
                config.sound = channel.getSound();
                if (config.sound != null) {
                    config.soundPath = config.sound.getPath();
                }
                config.created = true;
                return;
            }
        }

        // 低优先级通知去掉提醒效果；没有提醒效果的通知降为低优先级
        if (config.level == Notification.PRIORITY_MIN || config.level == Notification.PRIORITY_LOW) {
            config.flags = 0;
            config.soundPath = null;
        } else if (config.level >= 0 && config.flags == 0 && TextUtils.isEmpty(config.soundPath)) {
            config.level = Notification.PRIORITY_LOW;
        }

        // 处理 Defaults
        config.flags = config.flags & (Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS);

        // 处理优先级
        if (config.level == Notification.PRIORITY_MAX) {
            config.level = Notification.PRIORITY_HIGH;
        }
        config.importance = fromLegacyImportance(config.level);
        config.level = toLegacyImportance(config.importance);

        // 查找通知音，找不到时清空通知音路径
        config.sound = ActionRouter.resourceUri(ctx, config.soundPath);
        if (config.sound != null) {
            config.flags &= ~Notification.DEFAULT_SOUND;
        } else {
            config.soundPath = null;
        }

        // 未指定通知频道时，根据通知要素生成通知频道 ID
        if (TextUtils.isEmpty(config.channelId)) {
            config.channelId = buildChannelKey(config);

            if (Build.VERSION.SDK_INT >= 26) {
                // android 8.0 及以上使用 NotificationChannel
                NotificationChannel legacyChannel = findNotificationChannel(ctx, config.channelId);
                if (legacyChannel != null) {
                    config.channelId = legacyChannel.getId();
                    config.channelName = legacyChannel.getName();
                    config.created = true;
                    return;
                }
            }
        }

        // Every channel needs a name. When both the channel ID and the package name equal
        // particular strings from Hfb866664._se_v1, a fixed name is used. Otherwise the name comes
        // from getImportanceLabel for the final level.
        if (TextUtils.isEmpty(config.channelName)) {
            if (Hfb866664._se_v1("").intern().equals(config.channelId)
                    && Hfb866664._se_v1("").intern().equals(ctx.getPackageName())) {
                config.channelName = Hfb866664._se_v1("").intern();
            } else {
                config.channelName = getImportanceLabel(ctx, config.level);
            }
        }

        Logger.d(tag, Hfb866664._se_v1("").intern() + config.channelId
                + Hfb866664._se_v1("").intern() + config.channelName
                + Hfb866664._se_v1("").intern() + config.sound);
        // Whether the channel was created or updated, or whether the version checks failed, is the
        // only thing that decides created on this path.
        config.created = createOrUpdateChannel(ctx, config.channelId, config.channelName, config.importance, config.flags, config.sound);
    }

    /**
     * 创建或更新通知频道
     * 只有在系统版本和应用 targetSdkVersion 均不低于 26 时才会进行设置。
     * @param ctx context 对象。
     * @param channelID 创建或更新通知频道的 channel ID。
     * @param channelName 创建或更新通知频道的 channel 名称。
     * @param importance 创建或更新通知频道的 重要性参数。
     * @param flags 创建或更新通知频道的 标志参数。
     * @param sound 创建或更新通知频道的 通知音。
     * @return 创建通知频道是否成功。
     */
    private static boolean createOrUpdateChannel(Context ctx, String channelID, CharSequence channelName, int importance, int flags, Uri sound) {
        String tag = Hfb866664._se_v1("").intern();
        // 系统版本或 targetSdkVersion 低于 26 时直接返回 false
        if (Build.VERSION.SDK_INT < 26 || ctx.getApplicationInfo().targetSdkVersion < 26) {
            Logger.d(tag, Hfb866664._se_v1("").intern());
            return false;
        }

        try {
            NotificationManager nm = (NotificationManager) ctx.getSystemService(Hfb866664._se_v1("").intern());
            if (null == nm) {
                Logger.ee(tag, Hfb866664._se_v1("").intern());
                return false;
            }
            Logger.dd(tag, Hfb866664._se_v1("").intern() + channelID);
            // 首先尝试更新Channel。
            try {
                // An existing channel only has its name set before it is resubmitted. The
                // importance, flags and sound passed in are not applied to it.
                NotificationChannel channel = nm.getNotificationChannel(channelID);
                if (channel != null) {
                    channel.setName(channelName);
                    nm.createNotificationChannel(channel);
                    return true;
                }
            } catch (Throwable e) {
                Logger.w(tag, Hfb866664._se_v1("").intern() + e.getMessage());
            }

            NotificationChannel channel = new NotificationChannel(channelID, channelName, importance);
            try {
                // Every new channel is put in one group. getNotificationChannelGroup exists only
                // from API 28, so below that the group is created each time. A failure here is
                // logged and leaves the channel without a group.
                String groupID = Hfb866664._se_v1("").intern();
                boolean needCreateGroup = true;
                if (Build.VERSION.SDK_INT >= 28 && nm.getNotificationChannelGroup(groupID) != null) {
                    needCreateGroup = false;
                }
                if (needCreateGroup) {
                    nm.createNotificationChannelGroup(new NotificationChannelGroup(groupID, cn.jpush.android.ac.a_2.b(ctx)));
                }

                channel.setGroup(groupID);
            } catch (Throwable e) {
                Logger.ww(tag, Hfb866664._se_v1("").intern() + e.getMessage());
            }

            // Each property is set in its own try block, so one failure does not stop the other
            // properties or the final create.
            try {
                channel.enableLights((flags & Notification.DEFAULT_LIGHTS) != 0);
            } catch (Throwable e) {
                Logger.ww(tag, Hfb866664._se_v1("").intern() + e);
            }

            try {
                channel.enableVibration((flags & Notification.DEFAULT_VIBRATE) != 0);
            } catch (Throwable e) {
                Logger.ww(tag, Hfb866664._se_v1("").intern() + e);
            }

            // A resolved Uri is set explicitly. With no Uri and no DEFAULT_SOUND bit, the channel
            // is made silent. With the bit set, the new channel keeps its default sound.
            try {
                if (sound != null) {
                    channel.setSound(sound, null);
                } else if ((flags & Notification.DEFAULT_SOUND) == 0) {
                    channel.setSound(null, null);
                }
            } catch (Throwable e) {
                Logger.ww(tag, Hfb866664._se_v1("").intern() + e);
            }

            // A Throwable from this call, or from any step outside the inner try blocks, is caught
            // by the outer handler and returns false.
            nm.createNotificationChannel(channel);
        } catch (Throwable e) {
            Logger.ee(tag, Hfb866664._se_v1("").intern() + e);
            return false;
        }

        return true;
    }

    /**
     * 根据 channelID 获取 NotificationChannel 对象。
     * @param ctx context 对象。
     * @param channelId 需要获取 NotificationChannel 对象的 channelID。
     * @return channelID 参数所指定的 NotificationChannel 对象，获取不到时返回 null。
     */
    private static NotificationChannel findNotificationChannel(Context ctx, String channelId) {
        String tag = Hfb866664._se_v1("").intern();
        try {
            // Null is returned below API 26, for an empty ID, when NotificationManager is
            // unavailable, when no channel has this ID, or when any call here throws.
            if (Build.VERSION.SDK_INT < 26) {
                return null;
            }

            if (!TextUtils.isEmpty(channelId)) {
                NotificationManager nm = (NotificationManager) ctx.getSystemService(Hfb866664._se_v1("").intern());
                NotificationChannel channel = null;
                if (null != nm) {
                    channel = nm.getNotificationChannel(channelId);
                }

                if (channel != null) {
                    Logger.dd(tag, Hfb866664._se_v1("").intern() + channelId);
                    return channel;
                } else {
                    Logger.dd(tag, Hfb866664._se_v1("").intern());
                }
            }
        } catch (Throwable e) {
            Logger.e(tag, Hfb866664._se_v1("").intern() + e);
        }

        return null;
    }

    /**
     * 根据 level 获取通知频道名称。
     * @param ctx context 对象。
     * @param level 需要获取 NotificationChannel 名称的 level
     * @return level 对应的通知频道名称。
     */
    private static String getImportanceLabel(Context ctx, int level) {
        String tag = Hfb866664._se_v1("").intern();
        String high = Hfb866664._se_v1("").intern();
        String low = Hfb866664._se_v1("").intern();
        String result = "";

        // The first pass picks a key word by level: one value for -2, the value in high for 1 and
        // 2, the value in low for -1, and another value for everything else, including 0. The word
        // is lower-cased and appended to a prefix to form a resource name.
        switch (level) {
            case -2:
                result = Hfb866664._se_v1("").intern();
                break;
            case 1:
                result = high;
                break;
            case 2:
                result = high;
                break;
            case -1:
                result = low;
                break;
            default:
                result = Hfb866664._se_v1("").intern();
        }

        String label = "";

        try {
            // A string resource with that name in the app's own package takes precedence.
            // getIdentifier returns 0 when there is none, and label then stays empty.
            String resName = Hfb866664._se_v1("").intern() + result.toLowerCase();
            int id = ctx.getResources().getIdentifier(resName, Hfb866664._se_v1("").intern(), ctx.getPackageName());
            String msg;
            if (id != 0) {
                label = ctx.getResources().getString(id);
                msg = Hfb866664._se_v1("").intern() + label + Hfb866664._se_v1("").intern() + resName;
            } else {
                msg = Hfb866664._se_v1("").intern() + resName;
            }

            Logger.dd(tag, msg);
        } catch (Throwable e) {
            Logger.ww(tag, Hfb866664._se_v1("").intern() + e.getMessage());
        }

        if (!TextUtils.isEmpty(label)) {
            return label;
        }

        // The fallback depends on whether the default locale's language contains a given
        // substring. If reading the locale throws, languageMatches stays true.
        boolean languageMatches = true;
        try {
            String lang = Locale.getDefault().getLanguage();
            languageMatches = lang.contains(Hfb866664._se_v1("").intern());
        } catch (Throwable e) {
            Logger.ww(tag, Hfb866664._se_v1("").intern() + e.getMessage());
        }


        // This pass overwrites the first-pass result for every level. When the language does not
        // match, -2 falls back to low rather than to its own first-pass value, while 1 and 2 fall
        // back to high and -1 to low.
        switch (level) {
            case -2:
                if (languageMatches) {
                    result = Hfb866664._se_v1("").intern();
                } else {
                    result = low;
                }
                break;
            case 1:
                if (languageMatches) {
                    result = Hfb866664._se_v1("").intern();
                } else {
                    result = high;
                }
                break;
            case 2:
                if (languageMatches) {
                    result = Hfb866664._se_v1("").intern();
                } else {
                    result = high;
                }
                break;
            case -1:
                if (languageMatches) {
                    result = Hfb866664._se_v1("").intern();
                } else {
                    result = low;
                }
                break;
            default:
                if (languageMatches) {
                    result = Hfb866664._se_v1("").intern();
                } else {
                    result = Hfb866664._se_v1("").intern();
                }
        }

        return result;
    }
}
