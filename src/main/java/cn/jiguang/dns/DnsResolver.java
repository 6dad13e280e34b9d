/*
 * Resolves a host name to a set of host:port addresses through DNS SRV queries, backed by an
 * in-memory map and a persisted copy in preferences. getAddresses asks getCachedEntry first and
 * returns a fresh hit without touching the network. A missing, expired or stale entry starts a
 * DnsLookupTask on CoreEvents. That task runs queryDns and hands any non-empty result to putCache,
 * which updates both cache layers. The caller waits up to its timeout for that result and
 * otherwise falls back to whatever cached addresses it found.
 */
package cn.jiguang.dns;

import android.text.TextUtils;
import android.util.Pair;

import apkmanager.stringen.v1.StringResolver;
import cn.jiguang.cache3.CacheManager;
import cn.jiguang.event2.CoreEvents;
import cn.jiguang.log2.Logger2;
import cn.jiguang.net.HostAddress;
import cn.jiguang.prefs.ActionDispatcher;
import cn.jiguang.prefs.PrefEntry;
import cn.jiguang.by.HostResolver;

import java.io.IOException;
import java.net.InetAddress;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import org.xbill.DNS.Message;
import org.xbill.DNS.Name;
import org.xbill.DNS.RRset;
import org.xbill.DNS.Record;
import org.xbill.DNS.ResolverConfig;
import org.xbill.DNS.SRVRecord;
import org.xbill.DNS.SimpleResolver;

public class DnsResolver {
	// 默认24小时
	private long validMillis = 1000 * 60 * 60 * 24;
	// 默认30分钟
	private long staleMillis = 1000 * 60 * 30;
	private static final Object lock = new Object();
	private static volatile DnsResolver instance;

	/**
	 * Maps each host to its addresses and the time in milliseconds they were stored. It is
	 * synchronized because lookup tasks write it from background threads while callers read it.
	 */
	private final Map<String, Pair<LinkedHashSet<HostAddress>, Long>> cache = Collections.synchronizedMap(new HashMap());

	private DnsResolver() {
	}

	/**
	 * Returns null when there is nothing usable or the entry is older than validTime; otherwise it
	 * returns the addresses and whether they are older than staleTime. Example: an entry stored 40
	 * minutes ago is inside 24 hours but past 30 minutes, so it comes back as (addresses, true)
	 * and getAddresses refreshes it.
	 */
	private Pair<LinkedHashSet<HostAddress>, Boolean> getCachedEntry(String host, long validTime, long staleTime) {
		Pair<LinkedHashSet<HostAddress>, Long> cacheEntry = cache.get(host);
		// 内存中没有时从持久化存储读取
		boolean notCached = cacheEntry == null || cacheEntry.first == null || cacheEntry.first.size() == 0;
		long cacheTime;
		if (notCached) {
			// The timestamp comes from the persisted per-host preference when memory holds no
			// addresses.
			cacheTime = (Long) ActionDispatcher.get(null, PrefEntry.dnsTime(host));
		} else {
			cacheTime = cacheEntry.second;
		}

		long now = System.currentTimeMillis();
		if (now > cacheTime + validTime) {
			return null;
		} else {
			LinkedHashSet<HostAddress> addresses = new LinkedHashSet<HostAddress>();
			if (notCached) {
				String temp = (String) ActionDispatcher.get(null, PrefEntry.dnsAddresses(host));
				if (!TextUtils.isEmpty(temp)) {
					// The persisted string is split into tokens, and tokens that fail to parse or
					// validate are dropped.
					String[] addrTokens = temp.split(StringResolver._se_v1("").intern());
					for (String addrToken : addrTokens) {
						HostAddress address = HostAddress.parse(addrToken);
						if (null != address && address.isValid()) {
							addresses.add(address);
						}
					}

					// The reloaded entry is stamped with the current time, so later calls measure
					// freshness from this load rather than from the persisted timestamp.
					cache.put(host, new Pair<LinkedHashSet<HostAddress>, Long>(addresses, Long.valueOf(System.currentTimeMillis())));
				}
			} else {
				addresses = (LinkedHashSet) cacheEntry.first;
			}

			// An empty address set is treated like an expired one and yields null.
			if (!addresses.isEmpty()) {
				boolean isStale = now > cacheTime + staleTime;
				return new Pair<LinkedHashSet<HostAddress>, Boolean>(addresses, Boolean.valueOf(isStale));
			} else {
				return null;
			}
		}
	}

	/**
	 * Double-checked locking; the volatile field makes a second thread see a fully built instance.
	 */
	public static DnsResolver getInstance() {
		if (instance == null) {
			synchronized (lock) {
				if (instance == null) {
					instance = new DnsResolver();
				}
			}
		}

		return instance;
	}

	/**
	 * Runs one lookup off the caller's thread and writes only non-empty results back into the
	 * owner's cache.
	 */
	static class DnsLookupTask implements Callable {
		private String host;
		private DnsResolver owner;

		DnsLookupTask(String host, DnsResolver owner) {
			this.host = host;
			this.owner = owner;
		}

		public LinkedHashSet<HostAddress> resolve() {
			LinkedHashSet addrs = DnsResolver.queryDns(this.host);
			if (null != addrs && addrs.size() > 0) {
				this.owner.putCache(this.host, new Pair<LinkedHashSet<HostAddress>, Long>(addrs, Long.valueOf(System.currentTimeMillis())));
			}

			return addrs;
		}

		@Override
		public Object call() {
			return this.resolve();
		}
	}

	/**
	 * Returns null for an empty name or a query that cannot be built; otherwise it returns a set
	 * that may be empty. Each system DNS server is tried in turn, and SRV targets with a positive
	 * port from every answering server are merged, with duplicates removed and order kept.
	 */
	public static LinkedHashSet<HostAddress> queryDns(String paramstring) {
		final String logTag = StringResolver._se_v1("").intern();
		if (TextUtils.isEmpty(paramstring)) {
			return null;
		} else {
			byte[] requestData;
			try {
				requestData = buildQuery(paramstring);
			} catch (IOException e) {
				Logger2.warn(logTag, StringResolver._se_v1("").intern() + e);
				return null;
			}

			Logger2.debug(logTag, StringResolver._se_v1("").intern() + paramstring);
			// The returned id ties this query to its status report: 0 after the server loop
			// finishes, 2 if anything is thrown.
			String traceId = CacheManager.getInstance().cacheData(paramstring);
			LinkedHashSet hostAddress = new LinkedHashSet();

			try {
				String[] dnsServers = ResolverConfig.getCurrentConfig().servers();
				if (null != dnsServers && dnsServers.length != 0) {
					Set<InetAddress> dnsAddressList = new LinkedHashSet();
					HostResolver hostResolver = HostResolver.getInstance();
					for (String dnsServer : dnsServers) {
						// Server entries are resolved to addresses with a 3000 ms limit,
						// unresolvable ones are skipped, and the set removes duplicates.
						InetAddress ipAddr = hostResolver.getAddress(null, dnsServer, 3000L, false);
						if (null != ipAddr) {
							dnsAddressList.add(ipAddr);
						}
					}

					for (InetAddress ipAddr1 : dnsAddressList) {
						// 尝试请求域名
						Message message;
						try {
							SimpleResolver resolver = new SimpleResolver(ipAddr1.getHostAddress());
							resolver.setTimeout(1);
							message = resolver.send(new Message(requestData));
						} catch (IOException e) {
							Logger2.warn(logTag, StringResolver._se_v1("").intern() + ipAddr1.getHostAddress()
									+ StringResolver._se_v1("").intern() + e);
							// A server that fails or times out is skipped, and the next one is
							// tried.
							continue;
						}
						Record question = message.getQuestion();
						if (question == null) {
							break;
						}
						// Section 1 is the answer section.
						for (RRset entry : message.getSectionRRsets(1)) {
							// 只处理与问题的类型、类和名称一致的记录集
							if (entry.getType() != question.getType() || entry.getDClass() != question.getDClass()
									|| !entry.getName().equals(question.getName())) {
								continue;
							}

							Iterator it = entry.rrs();
							while (it.hasNext()) {
								SRVRecord record = (SRVRecord) it.next();
								if (record.getPort() > 0) {
									String srvHost = record.getTarget().toString();
									if (!TextUtils.isEmpty(srvHost)) {
										// When the target ends with the checked suffix, its last
										// character is removed before the address is built.
										if (srvHost.endsWith(StringResolver._se_v1("").intern())) {
											srvHost = srvHost.substring(0, srvHost.length() - 1);
										}
										HostAddress address2 = new HostAddress(srvHost, record.getPort());
										if (address2.isValid()) {
											hostAddress.add(address2);
										}
									}
								}
							}
						}
					}

					CacheManager.getInstance().reportStatus(traceId, 0);
				}
			} catch (Throwable e) {
				Logger2.warnFile(logTag, StringResolver._se_v1("").intern() + e);
				CacheManager.getInstance().reportStatus(traceId, 2);
			}

			return hostAddress;
		}
	}

	/**
	 * Entries with no addresses or no timestamp are ignored. The rest go to memory and are
	 * persisted as a separator-joined string plus timestamp, the same format getCachedEntry
	 * splits.
	 */
	private void putCache(String host, Pair<LinkedHashSet<HostAddress>, Long> entry) {
		if (null != entry.first && entry.first.size() > 0 && entry.second != null) {
			this.cache.put(host, entry);
			StringBuilder addrSb = new StringBuilder();
			Iterator addressCount = ((LinkedHashSet) entry.first).iterator();
			while (addressCount.hasNext()) {
				HostAddress address = (HostAddress) addressCount.next();
				addrSb.append(address.toString());
				addrSb.append(StringResolver._se_v1("").intern());
			}
			// Removes the separator appended after the final address.
			addrSb.deleteCharAt(addrSb.length() - 1);
			ActionDispatcher.set(null, PrefEntry.dnsAddresses(host).setValue(addrSb.toString()),
					PrefEntry.dnsTime(host).setValue(entry.second));
		}
	}

	/**
	 * Builds an SRV (type 33), IN (class 1) query for the name made absolute by appending the root
	 * label.
	 */
	private static byte[] buildQuery(String name) throws IOException {
		Name queryName = Name.concatenate(Name.fromString(name), Name.root);
		// 类型 33 (SRV)，类 1 (IN)
		Record record = Record.newRecord(queryName, 33, 1);
		Message message = Message.newQuery(record);
		return message.toWire(65535);
	}

	/**
	 * Example: with timeout 0 a stale or missing entry starts a background lookup but returns the
	 * cached set (possibly null) at once. With 2000 the call waits up to 2 s, preferring a
	 * non-empty lookup result over the cache.
	 */
	public LinkedHashSet<HostAddress> getAddresses(String host, long timeoutMillis) {
		if (TextUtils.isEmpty(host)) {
			return null;
		} else {
			LinkedHashSet cacheAddrs = null;
			Pair<LinkedHashSet<HostAddress>, Boolean> cachedEntry = this.getCachedEntry(host, this.validMillis,
					this.staleMillis);
			if (null != cachedEntry) {
				if (null != cachedEntry.first && ((LinkedHashSet) cachedEntry.first).size() > 0) {
					cacheAddrs = (LinkedHashSet) cachedEntry.first;
				}

				if (!((Boolean) cachedEntry.second).booleanValue()) {
					return cacheAddrs;
				}
			}
			// Reached only when the cache was missing, expired or stale.
			FutureTask<LinkedHashSet<HostAddress>> task = new FutureTask(new DnsResolver.DnsLookupTask(host, this));
			CoreEvents.postTaskNow(task);
			LinkedHashSet queryAddrs = null;
			String logTag = StringResolver._se_v1("").intern();
			if (timeoutMillis == 0L) {
				Logger2.debug(logTag, "" + cacheAddrs);
				return cacheAddrs;
			} else {
				try {
					queryAddrs = (LinkedHashSet) task.get(timeoutMillis, TimeUnit.MILLISECONDS);
				} catch (Throwable e) {
					Logger2.warn(logTag, StringResolver._se_v1("").intern() + e);
				}
				if (null != queryAddrs && queryAddrs.size() > 0) {
					Logger2.debug(logTag, "" + queryAddrs);
					return queryAddrs;
				} else {
					Logger2.debug(logTag, "" + cacheAddrs);
					return cacheAddrs;
				}
			}
		}
	}
}
