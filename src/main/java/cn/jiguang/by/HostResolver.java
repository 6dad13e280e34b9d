/*
 * Resolves host names to address arrays using two cache levels: an in-memory map keyed by host,
 * and a copy in preferences that holds the joined address text and the lookup time. resolve first
 * tries a direct conversion of the host string, then the cache, and only then posts a LookupTask
 * through CoreEvents, waiting for it up to a timeout if one is given. LookupTask does the real DNS
 * query, trims the result and writes it to both cache levels. Entries younger than refreshInterval
 * are served as they are; older ones up to cacheTtl start a new lookup but remain as the fallback.
 */
package cn.jiguang.by;

import android.content.Context;
import android.text.TextUtils;
import android.util.Pair;

import apkmanager.stringen.v1.StringResolver;

import cn.jiguang.log2.Logger2;
import cn.jiguang.event2.CoreEvents;
import cn.jiguang.cache3.CacheManager;
import cn.jiguang.appinfo3.StringUtils;
import cn.jiguang.prefs.ActionDispatcher;
import cn.jiguang.prefs.PrefEntry;

import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

public class HostResolver {
    /**
     * Volatile so the double-checked locking in getInstance never hands out a partly built
     * resolver.
     */
    private static volatile HostResolver instance;
    private static final Object lock = new Object();

    /**
     * Hard age limit for any entry: 10 × 60 × 60 × 1000 = 36,000,000 ms, ten hours; older entries
     * count as absent.
     */
    private long cacheTtl = 10 * 60 * 60 * 1000L;

    /**
     * Soft age limit of 900,000 ms, fifteen minutes; past it an entry is still usable, but resolve
     * starts a fresh lookup.
     */
    private long refreshInterval = 15 * 60 * 1000L;

    /**
     * Host to (addresses, lookup time in epoch ms); synchronized because LookupTask writes it from
     * whatever thread runs the posted task while callers read it.
     */
    private final Map<String, Pair<InetAddress[], Long>> cache = Collections.synchronizedMap(new HashMap<>());

    private HostResolver() {
    }

    public static HostResolver getInstance() {
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    HostResolver resolver = new HostResolver();
                    instance = resolver;
                }
            }
        }
        return instance;
    }

    /**
     * Converts host only when StringUtils accepts it under either of its two checks; otherwise, or
     * when getByName fails, it returns null, which sends resolve on to the cache and DNS path.
     */
    private InetAddress toInetAddress(String host) {
        if (StringUtils.isMatchingPattern(host) ||
                StringUtils.hasDuplicateSeparator(host)) {
            try {
                return InetAddress.getByName(host);
            } catch (UnknownHostException ex) {
                String m = StringResolver._se_v1("").intern() + ex;
                Logger2.warn(StringResolver._se_v1("").intern(), m);
                return null;
            }
        }

        return null;
    }

    /**
     * Rebuilds the stored list by splitting the saved text on its separator and converting each
     * piece, dropping pieces that fail; null when nothing was stored or nothing survived.
     */
    private InetAddress[] loadStoredAddresses(Context context, String host) {
        String data = ActionDispatcher.get(context, PrefEntry.hostAddresses(host));
        if (TextUtils.isEmpty(data)) {
            return null;
        }
        String[] split = data.split(StringResolver._se_v1("").intern());
        List<InetAddress> addressList = new LinkedList<>();
        InetAddress addr;
        for (String piece : split) {
            if ((addr = toInetAddress(piece)) != null) {
                addressList.add(addr);
            }
        }
        if (addressList.isEmpty()) {
            return null;
        }
        return addressList.toArray(new InetAddress[0]);
    }


    /**
     * Returns (addresses, needsRefresh) or null. The timestamp comes from memory when present,
     * else from preferences, and anything older than cacheTtl gives null. Example: an entry looked
     * up 20 minutes ago is inside ten hours, so it is returned, and since 20 > 15 minutes the flag
     * is true.
     */
    private Pair<InetAddress[], Boolean> getCachedEntry(Context context, String host, long cacheTtl, long refreshInterval) {
        Pair<InetAddress[], Long> p = cache.get(host);
        boolean fromCache = true;
        long cachedAt;
        if (p == null || p.first == null) {
            cachedAt = ActionDispatcher.get(context, PrefEntry.hostResolveTime(host));
            fromCache = false;
        } else {
            cachedAt = p.second;
        }

        long now = System.currentTimeMillis();
        if (now > cachedAt + cacheTtl) {
            return null;
        }

        InetAddress[] result;
        // Data from preferences is promoted into memory with its original lookup time, so
        // reloading does not reset its age.
        if (!fromCache) {
            result = loadStoredAddresses(context, host);
            if (result != null) {
                cache.put(host, new Pair<>(result, cachedAt));
            }
        } else {
            result = p.first;
        }

        if (result != null) {
            return new Pair<>(result, now > cachedAt + refreshInterval);
        }
        return null;
    }


    /**
     * Returns only the first address that resolve yields, or null when it yields nothing.
     */
    public InetAddress getAddress(Context context, String host, long timeout, boolean expired) {
        InetAddress[] addresses = resolve(context, host, timeout, expired);
        if (addresses != null && addresses.length > 0) {
            return addresses[0];
        } else {
            return null;
        }
    }

    /**
     * timeout is in milliseconds, and 0 means do not wait: the lookup runs in the background and
     * the cached value, possibly null, comes back at once. expired forces a background refresh
     * even for a fresh entry.
     */
    public InetAddress[] resolve(Context context, String host, long timeout, boolean expired) {
        if (TextUtils.isEmpty(host)) {
            return null;
        }

        InetAddress inetAddress = toInetAddress(host);

        if (inetAddress != null) {
            return new InetAddress[]{inetAddress};
        }

        InetAddress[] res = null;
        InetAddress[] cached = null;
        Pair<InetAddress[], Boolean> p = getCachedEntry(context, host, cacheTtl, refreshInterval);
        String errMsg0 = StringResolver._se_v1("").intern();
        String errMsg1 = StringResolver._se_v1("").intern();
        if (p != null) {
            cached = p.first;
            // a cached entry that needs no refresh is returned at once
            if (!p.second) {
                // A refresh was asked for anyway, so a lookup is posted without waiting for it.
                if (expired) {
                    FutureTask<InetAddress[]> task = new FutureTask<>(new LookupTask(context, host, this));
                    CoreEvents.postTaskNow(task);
                }
                Logger2.debug(errMsg1, errMsg0 + Arrays.toString(cached));
                return cached;
            }
        }

        // Reached when there is no entry within cacheTtl, or when the entry is older than
        // refreshInterval.
        FutureTask<InetAddress[]> task = new FutureTask<>(new LookupTask(context, host, this));
        CoreEvents.postTaskNow(task);
        if (timeout != 0) {
            try {
                Logger2.debug(errMsg1, StringResolver._se_v1("").intern() + host);
                res = task.get(timeout, TimeUnit.MILLISECONDS);
            } catch (Throwable exx) {
                String m = "" + exx;
                Logger2.warn(errMsg1, m);
            }
            if (res != null) {
                String m = "" + Arrays.toString(res);
                Logger2.debug(errMsg1, m);
                return res;
            }
        }
        // Fallback: a stale entry still inside cacheTtl, or null when there was none.
        Logger2.debug(errMsg1, errMsg0 + Arrays.toString(cached));
        return cached;
    }


    /**
     * Performs the blocking DNS lookup for one host and stores the outcome in the owning
     * resolver's cache and in preferences.
     */
    static class LookupTask implements Callable<InetAddress[]> {
        private Context context;
        private String host;
        private HostResolver resolver;

        LookupTask(Context context, String host, HostResolver resolver) {
            this.context = context;
            this.host = host;
            this.resolver = resolver;
        }

        public InetAddress[] lookup() {
            String TAG = StringResolver._se_v1("").intern();

            InetAddress[] fetched = null;

            // The outcome is reported to CacheManager under the key returned here: 0 on success, 1
            // on UnknownHostException.
            String cacheKey = CacheManager.getInstance().cacheData(host);
            InetAddress[] reachable;
            try {
                reachable = InetAddress.getAllByName(host);
                CacheManager.getInstance().reportStatus(cacheKey, 0);
            } catch (UnknownHostException e) {
                reachable = null;
                CacheManager.getInstance().reportStatus(cacheKey, 1);
                String errMsg = StringResolver._se_v1("").intern() + e;
                Logger2.warn(TAG, errMsg);
            }
            if (reachable != null && reachable.length > 0) {
                int ip4Count = 0;
                int ip6Count = 0;
                List<InetAddress> addrList = new ArrayList<>();
                StringBuilder builder = new StringBuilder();
                // keep at most three IPv4 and three IPv6 addresses
                for (InetAddress ia : reachable) {
                    boolean isAdd = false;
                    if (ip4Count < 3 && ia instanceof Inet4Address) {
                        ip4Count += 1;
                        isAdd = true;
                    } else if (ip6Count < 3 && ia instanceof Inet6Address) {
                        ip6Count += 1;
                        isAdd = true;
                    }

                    if (isAdd) {
                        addrList.add(ia);
                        builder.append(ia.getHostAddress());
                        builder.append(StringResolver._se_v1("").intern());
                    }

                    // Stops scanning once both quotas are full; addresses of other types are
                    // skipped.
                    if (ip4Count == 3 && ip6Count == 3) {
                        break;
                    }
                }

                if (!addrList.isEmpty()) {
                    fetched = addrList.toArray(new InetAddress[0]);
                    long cachedAt = System.currentTimeMillis();
                    String ipString = StringResolver._se_v1("").intern() + host
                            + StringResolver._se_v1("").intern() + Arrays.toString(fetched);
                    Logger2.debug(TAG, ipString);
                    // Memory is updated before preferences, so if the preference write below
                    // fails, the in-memory entry still stands.
                    resolver.cache.put(host, new Pair<>(fetched, cachedAt));

                    try {

                        // Removes the final character, which belongs to the separator appended
                        // after the last address.
                        builder.deleteCharAt(builder.length() - 1);
                        String ips = builder.toString();
                        PrefEntry<String> p1 = PrefEntry.hostAddresses(host);
                        PrefEntry<Long> p2 = PrefEntry.hostResolveTime(host);
                        // Addresses and lookup time are stored together, and getCachedEntry and
                        // loadStoredAddresses later read them back.
                        ActionDispatcher.set(context, p1.setValue(ips), p2.setValue(cachedAt));
                    } catch (Throwable ignore) {
                    }
                }
                // Null when no address was IPv4 or IPv6; the cache is then left untouched.
                return fetched;
            }
            // Null after a failed lookup, or the empty array that getAllByName returned.
            return reachable;
        }


        @Override
        public InetAddress[] call() {
            return this.lookup();
        }
    }
}
