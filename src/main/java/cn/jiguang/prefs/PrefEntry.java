package cn.jiguang.prefs;

import apkmanager.stringen.v1.StringResolver;

import cn.jiguang.appinfo3.StringUtils;

public class PrefEntry<T> {
    public static String a = "";
    public static String b = "";
    String  key;
    String  subKey;
    T       value;
    boolean commit;
    boolean sync;

    public PrefEntry(String k, String sk, T v) {
        key = k;
        subKey = sk;
        if (v == null) {
            throw new IllegalArgumentException(StringResolver._se_v1("").intern());
        }
        value = v;
    }

    public PrefEntry(String k, String sk, T v, boolean commit, boolean sync) {
        key = k;
        subKey = sk;
        if (v == null) {
            throw new IllegalArgumentException(StringResolver._se_v1("").intern());
        }
        value = v;
        this.commit = commit;
        this.sync = sync;
    }

    // Sets flag commit and returns this entry for chaining.
    private PrefEntry<T> af() {
        commit = true;
        return this;
    }

    // Sets flag sync and returns this entry for chaining.
    private PrefEntry<T> ag() {
        sync = true;
        return this;
    }

    public PrefEntry<T> setValue(T val) {
        this.value = val;
        return this;
    }

    public PrefEntry<T> i(String key) {
        this.key = key;
        return this;
    }

    public PrefEntry<T> j(String subKey) {
        this.subKey = subKey;
        return this;
    }

    public static PrefEntry<Long> A() {
        return new PrefEntry<Long>(b, StringResolver._se_v1("").intern(), 0L);
    }

    public static PrefEntry<Long> B() {
        return new PrefEntry<Long>(b, StringResolver._se_v1("").intern(), 0L);
    }

    public static PrefEntry<Boolean> C() {
        return new PrefEntry<Boolean>(b, StringResolver._se_v1("").intern(), Boolean.TRUE);
    }

    public static PrefEntry<Boolean> D() {
        String subKey = StringResolver._se_v1("").intern();
        return new PrefEntry<Boolean>(StringResolver._se_v1("").intern(), subKey, Boolean.FALSE);
    }

    public static PrefEntry<Integer> E() {
        return new PrefEntry<Integer>(StringResolver._se_v1("").intern(),
                StringResolver._se_v1("").intern(),
                -1).af();
    }

    public static PrefEntry<String> F() {
        return new PrefEntry<String>(b, StringResolver._se_v1("").intern(), "");
    }

    public static PrefEntry<String> G() {
        return new PrefEntry<String>(b, StringResolver._se_v1("").intern(), "");
    }

    public static PrefEntry<String> H() {
        return new PrefEntry<String>(b, StringResolver._se_v1("").intern(), "");
    }

    public static PrefEntry<String> I() {
        return new PrefEntry<String>(b, StringResolver._se_v1("").intern(), "");
    }

    public static PrefEntry<String> J() {
        return new PrefEntry<String>(b, StringResolver._se_v1("").intern(), "").ag();
    }

    public static PrefEntry<Boolean> K() {
        String subKey = StringResolver._se_v1("").intern();
        return new PrefEntry<Boolean>(StringResolver._se_v1("").intern(), subKey, Boolean.FALSE).af();
    }

    public static PrefEntry<Long> L() {
        return new PrefEntry<Long>(StringResolver._se_v1("").intern(), StringResolver._se_v1("").intern(), -1L);
    }

    public static PrefEntry<Integer> M() {
        return new PrefEntry<Integer>(StringResolver._se_v1("").intern(), StringResolver._se_v1("").intern(), -1);
    }

    public static PrefEntry<String> N() {
        String subKey = StringResolver._se_v1("").intern();
        return new PrefEntry<String>(StringResolver._se_v1("").intern(), subKey, "").ag();
    }

    public static PrefEntry<String> O() {
        String subKey = StringResolver._se_v1("").intern();
        return new PrefEntry<String>(StringResolver._se_v1("").intern(), subKey, "").ag();
    }

    public static PrefEntry<Boolean> P() {
        String subKey = StringResolver._se_v1("").intern();
        return new PrefEntry<Boolean>(StringResolver._se_v1("").intern(), subKey, Boolean.FALSE);
    }

    public static PrefEntry<Long> Q() {
        return new PrefEntry<Long>(StringResolver._se_v1("").intern(), StringResolver._se_v1("").intern(), 0L);
    }

    public static PrefEntry<Long> R() {
        return new PrefEntry<Long>(StringResolver._se_v1("").intern(), StringResolver._se_v1("").intern(), 0L);
    }

    public static PrefEntry<String> S() {
        String subKey = StringResolver._se_v1("").intern();
        return new PrefEntry<String>(StringResolver._se_v1("").intern(), subKey, "").ag();
    }

    public static PrefEntry<String> T() {
        String subKey = StringResolver._se_v1("").intern();
        return new PrefEntry<String>(StringResolver._se_v1("").intern(), subKey, "").ag();
    }

    public static PrefEntry<String> U() {
        String subKey = StringResolver._se_v1("").intern();
        return new PrefEntry<String>(StringResolver._se_v1("").intern(), subKey, "").ag();
    }

    public static PrefEntry<String> V() {
        String subKey = StringResolver._se_v1("").intern();
        return new PrefEntry<String>(StringResolver._se_v1("").intern(), subKey, "").af().ag();
    }

    public static PrefEntry<String> W() {
        String subKey = StringResolver._se_v1("").intern();
        return new PrefEntry<String>(StringResolver._se_v1("").intern(), subKey, "");
    }

    public static PrefEntry<Integer> X() {
        return new PrefEntry<Integer>(StringResolver._se_v1("").intern(),
                StringResolver._se_v1("").intern(),
                0);
    }

    public static PrefEntry<Integer> Y() {
        return new PrefEntry<Integer>(StringResolver._se_v1("").intern(),
                StringResolver._se_v1("").intern(),
                0).af();
    }

    public static PrefEntry<Integer> Z() {
        return new PrefEntry<Integer>(StringResolver._se_v1("").intern(),
                StringResolver._se_v1("").intern(),
                0).af();
    }

    public static PrefEntry<String> a() {
        String subKey = StringResolver._se_v1("").intern();
        return new PrefEntry<String>(StringResolver._se_v1("").intern(), subKey, "").af();
    }

    public static PrefEntry<String> a(String suffix) {
        String subKey = StringResolver._se_v1("").intern() + suffix;
        return new PrefEntry<String>(StringResolver._se_v1("").intern(), subKey, "");
    }

    public static PrefEntry<String> a(boolean flag) {
        String subKey = flag
                ? StringResolver._se_v1("").intern()
                : StringResolver._se_v1("").intern();
        return new PrefEntry<String>(StringResolver._se_v1("").intern(), subKey, "").af().ag();
    }

    public static PrefEntry<Long> aa() {
        return new PrefEntry<Long>(StringResolver._se_v1("").intern(), StringResolver._se_v1("").intern(), 0L).af();
    }

    public static PrefEntry<Integer> ab() {
        return new PrefEntry<Integer>(StringResolver._se_v1("").intern(),
                StringResolver._se_v1("").intern(),
                0).af();
    }

    public static PrefEntry<Long> ac() {
        return new PrefEntry<Long>(StringResolver._se_v1("").intern(), StringResolver._se_v1("").intern(), 0L);
    }

    public static PrefEntry<Boolean> ad() {
        String subKey = StringResolver._se_v1("").intern();
        return new PrefEntry<Boolean>(StringResolver._se_v1("").intern(), subKey, Boolean.FALSE);
    }

    public static PrefEntry<Boolean> ae() {
        String subKey = StringResolver._se_v1("").intern();
        return new PrefEntry<Boolean>(StringResolver._se_v1("").intern(), subKey, Boolean.FALSE);
    }

    public static PrefEntry<Boolean> b() {
        String subKey = StringResolver._se_v1("").intern();
        return new PrefEntry<Boolean>(StringResolver._se_v1("").intern(), subKey, Boolean.TRUE);
    }

    public static PrefEntry<String> b(String suffix) {
        String subKey = StringResolver._se_v1("").intern() + suffix;
        return new PrefEntry<String>(StringResolver._se_v1("").intern(), subKey, "").ag();
    }

    public static PrefEntry<String> b(boolean flag) {
        String subKey = StringResolver._se_v1("").intern() +
                (flag ? StringResolver._se_v1("").intern() : StringResolver._se_v1("").intern());
        return new PrefEntry<String>(StringResolver._se_v1("").intern(), subKey, "").ag();
    }

    public static PrefEntry<Long> c() {
        return new PrefEntry<Long>(StringResolver._se_v1("").intern(), StringResolver._se_v1("").intern(), 0L).af();
    }

    public static PrefEntry<Long> c(String suffix) {
        String subKey = StringResolver._se_v1("").intern() + suffix;
        return new PrefEntry<Long>(StringResolver._se_v1("").intern(), subKey, 0L);
    }

    public static PrefEntry<String> c(boolean flag) {
        String subKey = StringResolver._se_v1("").intern() +
                (flag ? StringResolver._se_v1("").intern() : StringResolver._se_v1("").intern());
        return new PrefEntry<String>(StringResolver._se_v1("").intern(), subKey, "").ag();
    }

    public static PrefEntry<String> d() {
        String subKey = StringResolver._se_v1("").intern();
        return new PrefEntry<String>(StringResolver._se_v1("").intern(), subKey, "").af();
    }

    public static PrefEntry<String> d(String suffix) {
        String subKey = StringResolver._se_v1("").intern() + suffix;
        return new PrefEntry<String>(StringResolver._se_v1("").intern(), subKey, "").ag();
    }

    public static PrefEntry<String> d(boolean flag) {
        String subKey = flag
                ? StringResolver._se_v1("").intern()
                : StringResolver._se_v1("").intern();
        return new PrefEntry<String>(StringResolver._se_v1("").intern(), subKey, "").af().ag();
    }

    public static PrefEntry<Long> e() {
        return new PrefEntry<Long>(StringResolver._se_v1("").intern(),
                StringResolver._se_v1("").intern(),
                0L).af();
    }

    public static PrefEntry<Long> e(String suffix) {
        String subKey = StringResolver._se_v1("").intern() + suffix;
        return new PrefEntry<Long>(StringResolver._se_v1("").intern(), subKey, 0L);
    }

    public static PrefEntry<String> f() {
        String subKey = StringResolver._se_v1("").intern();
        return new PrefEntry<String>(StringResolver._se_v1("").intern(), subKey, "").af().ag();
    }

    public static PrefEntry<String> f(String key) {
        return new PrefEntry<String>(StringResolver._se_v1("").intern(), key, "").ag();
    }

    public static PrefEntry<String> g() {
        String subKey = StringResolver._se_v1("").intern();
        return new PrefEntry<String>(StringResolver._se_v1("").intern(), subKey, "").af();
    }

    public static PrefEntry<String> g(String val) {
        String digest = StringUtils.digestUtf8Hex(val);
        return new PrefEntry<String>(StringResolver._se_v1("").intern(), digest, "").ag();
    }

    public static PrefEntry<Integer> h() {
        return new PrefEntry<Integer>(StringResolver._se_v1("").intern(), StringResolver._se_v1("").intern(), -1).af();
    }

    public static PrefEntry<Integer> h(String key) {
        return new PrefEntry<Integer>(StringResolver._se_v1("").intern(), key, 0);
    }

    public static PrefEntry<Long> i() {
        return new PrefEntry<Long>(StringResolver._se_v1("").intern(), StringResolver._se_v1("").intern(), -1L);
    }

    public static PrefEntry<Long> j() {
        return new PrefEntry<Long>(StringResolver._se_v1("").intern(), StringResolver._se_v1("").intern(), -1L);
    }

    public static PrefEntry<String> k() {
        return new PrefEntry<String>(a, StringResolver._se_v1("").intern(), "").af();
    }

    public static PrefEntry<Long> l() {
        return new PrefEntry<Long>(a, StringResolver._se_v1("").intern(), -1L).af();
    }

    public static PrefEntry<Integer> m() {
        return new PrefEntry<Integer>(a, StringResolver._se_v1("").intern(), -1).af();
    }

    public static PrefEntry<String> n() {
        String subKey = StringResolver._se_v1("").intern();
        return new PrefEntry<String>(StringResolver._se_v1("").intern(), subKey, "");
    }

    public static PrefEntry<String> o() {
        String subKey = StringResolver._se_v1("").intern();
        return new PrefEntry<String>(StringResolver._se_v1("").intern(), subKey, "");
    }

    public static PrefEntry<Boolean> p() {
        String subKey = StringResolver._se_v1("").intern();
        return new PrefEntry<Boolean>(StringResolver._se_v1("").intern(), subKey, Boolean.TRUE);
    }

    public static PrefEntry<Long> q() {
        return new PrefEntry<Long>(StringResolver._se_v1("").intern(), StringResolver._se_v1("").intern(), 0L);
    }

    public static PrefEntry<Long> r() {
        return new PrefEntry<Long>(StringResolver._se_v1("").intern(), StringResolver._se_v1("").intern(), 0L);
    }

    public static PrefEntry<Long> s() {
        return new PrefEntry<Long>(StringResolver._se_v1("").intern(), StringResolver._se_v1("").intern(), -1L);
    }

    public static PrefEntry<String> t() {
        String subKey = StringResolver._se_v1("").intern();
        return new PrefEntry<String>(StringResolver._se_v1("").intern(), subKey, "");
    }

    public static PrefEntry<String> u() {
        String subKey = StringResolver._se_v1("").intern();
        return new PrefEntry<String>(StringResolver._se_v1("").intern(), subKey, "").ag();
    }

    public static PrefEntry<String> v() {
        String subKey = StringResolver._se_v1("").intern();
        return new PrefEntry<String>(StringResolver._se_v1("").intern(), subKey, "").ag();
    }

    public static PrefEntry<Long> w() {
        return new PrefEntry<Long>(StringResolver._se_v1("").intern(),
                StringResolver._se_v1("").intern(),
                0L);
    }

    public static PrefEntry<Long> x() {
        return new PrefEntry<Long>(StringResolver._se_v1("").intern(),
                StringResolver._se_v1("").intern(),
                3600000L);
    }

    public static PrefEntry<String> y() {
        return new PrefEntry<String>(b, StringResolver._se_v1("").intern(), "").af();
    }

    public static PrefEntry<Long> z() {
        return new PrefEntry<Long>(b, StringResolver._se_v1("").intern(), 0L);
    }

    // The named entries: each is the one-letter entry of the same type, default and flags above.
    public static PrefEntry<String> createStringCommitEmpty() {
        return a();
    }

    public static PrefEntry<String> createStringCommitEmptyAlt() {
        return d();
    }

    public static PrefEntry<String> createStringCommitOnly() {
        return g();
    }

    public static PrefEntry<String> createStringCommitSyncAlt() {
        return f();
    }

    public static PrefEntry<String> createStringSyncEmptyAlt() {
        return N();
    }

    public static PrefEntry<String> createStringSyncEmptyB() {
        return O();
    }

    public static PrefEntry<String> createStringEmpty() {
        return W();
    }

    public static PrefEntry<String> createStringEmptyPlain() {
        return n();
    }

    public static PrefEntry<String> createStringEmptyPlainAlt() {
        return t();
    }

    public static PrefEntry<String> createSharedEmptyString() {
        return F();
    }

    public static PrefEntry<String> createSharedEmptyStringAlt() {
        return G();
    }

    public static PrefEntry<String> createSharedEmptyStringB() {
        return H();
    }

    public static PrefEntry<String> createStringCommitShared() {
        return y();
    }

    public static PrefEntry<String> createStringDefaultPrefixCommit() {
        return k();
    }

    public static PrefEntry<Long> createLongMinusOneDefaultPrefix() {
        return l();
    }

    public static PrefEntry<Integer> createIntMinusOneDefaultPrefix() {
        return m();
    }

    public static PrefEntry<String> createStringWithSuffix(String id) {
        return d(id);
    }

    public static PrefEntry<String> createStringByFlag(boolean flag) {
        return b(flag);
    }

    public static PrefEntry<String> hostAddresses(String host) {
        return a(host);
    }

    public static PrefEntry<Long> hostResolveTime(String host) {
        return c(host);
    }

    public static PrefEntry<String> dnsAddresses(String host) {
        return b(host);
    }

    public static PrefEntry<Long> dnsTime(String host) {
        return e(host);
    }

    public static PrefEntry<Long> createLongZeroCommitAlt() {
        return c();
    }

    public static PrefEntry<Long> createLongZeroCommit() {
        return aa();
    }

    public static PrefEntry<Long> logSwitchExpireTime() {
        return aa();
    }

    public static PrefEntry<Long> createSharedLongZero() {
        return A();
    }

    public static PrefEntry<Long> createSharedLongZeroAlt() {
        return B();
    }

    public static PrefEntry<Long> createLongZeroShared() {
        return z();
    }

    public static PrefEntry<Long> createLongMinusOneAlt() {
        return L();
    }

    public static PrefEntry<Long> createLongMinusOneB() {
        return i();
    }

    public static PrefEntry<Long> lastConfigTime() {
        return j();
    }

    public static PrefEntry<Long> longEntry() {
        return Q();
    }

    public static PrefEntry<Integer> createIntZeroCommit() {
        return Y();
    }

    public static PrefEntry<Integer> fileLogSwitch() {
        return Y();
    }

    public static PrefEntry<Integer> createIntZeroCommitAlt() {
        return Z();
    }

    public static PrefEntry<Integer> printAllLogSwitch() {
        return Z();
    }

    public static PrefEntry<Integer> createIntZeroCommitB() {
        return ab();
    }

    public static PrefEntry<Integer> createIntMinusOneCommit2() {
        return h();
    }

    public static PrefEntry<Boolean> createTrueFlagValue() {
        return b();
    }

    public static PrefEntry<Boolean> createSharedTrueFlag() {
        return C();
    }

    public static PrefEntry<Boolean> createFalseFlagEmpty() {
        return D();
    }

    public static PrefEntry<Boolean> createFalseFlagValueAlt() {
        return P();
    }

    public static PrefEntry<Boolean> reportEnabled() {
        return ad();
    }

    public static PrefEntry<Boolean> initCalled() {
        return ae();
    }

    public static PrefEntry<Boolean> skipLogCleanup() {
        return ae();
    }

    public static PrefEntry<Boolean> createFalseFlagCommit() {
        return K();
    }
}
