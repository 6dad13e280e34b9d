package cn.jiguang.cache;

import android.content.Context;
import android.text.TextUtils;

import cn.jiguang.rule.RuleManager;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

// Cached device values per rule id: the cache while it is fresh, else a new lookup (at most maxFetches per ttl window)
public class CacheHelper {
    private static final Map<Integer, long[]> fetches = new ConcurrentHashMap<Integer, long[]>();

    public interface DataProvider {
        Object fetch();

        Object readCache();

        void writeCache(Object data);
    }

    // Fresh for the rule's interval from the cloud config (no interval: kept until the process ends)
    public static Object getOrLoad(Context context, int ruleId, DataProvider provider) {
        return getOrLoad(context, ruleId, 1, RuleManager.getInstance().getIntervalMillis(ruleId), provider);
    }

    public static Object getOrLoad(Context context, int ruleId, int maxFetches, long ttl, DataProvider provider) {
        Object cached = provider.readCache();
        long now = System.currentTimeMillis();
        long[] state = fetches.get(ruleId);
        boolean inWindow = state != null && (ttl <= 0 || now - state[0] < ttl);
        if (inWindow && (!isEmptyValue(cached) || state[1] >= maxFetches)) {
            return cached;
        }
        if (!inWindow) {
            state = new long[]{now, 0};
            fetches.put(ruleId, state);
        }
        state[1]++;
        Object value = provider.fetch();
        if (isEmptyValue(value)) {
            return cached;
        }
        provider.writeCache(value);
        return value;
    }

    public static boolean isEmptyValue(Object value) {
        return value == null || (value instanceof String && TextUtils.isEmpty((String) value));
    }
}
