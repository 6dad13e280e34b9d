package cn.jiguang.g;

import apkmanager.stringen.v1.StringResolver;

import cn.jiguang.appinfo3.g_2;

public class a_2<T> {
    public static String a = "";
    public static String b = "";
    String  c;
    String  d;
    T       e;
    boolean f;
    boolean g;

    public a_2(String k, String sk, T v) {
        c = k;
        d = sk;
        if (v == null) {
            throw new IllegalArgumentException(StringResolver._se_v1("").intern());
        }
        e = v;
    }

    public a_2(String k, String sk, T v, boolean commit, boolean sync) {
        c = k;
        d = sk;
        if (v == null) {
            throw new IllegalArgumentException(StringResolver._se_v1("").intern());
        }
        e = v;
        this.f = commit;
        this.g = sync;
    }

    // Sets flag f and returns this entry for chaining.
    private a_2<T> af() {
        f = true;
        return this;
    }

    // Sets flag g and returns this entry for chaining.
    private a_2<T> ag() {
        g = true;
        return this;
    }

    public a_2<T> a(T val) {
        this.e = val;
        return this;
    }

    public a_2<T> i(String key) {
        this.c = key;
        return this;
    }

    public a_2<T> j(String subKey) {
        this.d = subKey;
        return this;
    }

    public static a_2<Long> A() {
        return new a_2<Long>(b, StringResolver._se_v1("").intern(), 0L);
    }

    public static a_2<Long> B() {
        return new a_2<Long>(b, StringResolver._se_v1("").intern(), 0L);
    }

    public static a_2<Boolean> C() {
        return new a_2<Boolean>(b, StringResolver._se_v1("").intern(), Boolean.TRUE);
    }

    public static a_2<Boolean> D() {
        String subKey = StringResolver._se_v1("").intern();
        return new a_2<Boolean>(StringResolver._se_v1("").intern(), subKey, Boolean.FALSE);
    }

    public static a_2<Integer> E() {
        return new a_2<Integer>(StringResolver._se_v1("").intern(),
                StringResolver._se_v1("").intern(),
                -1).af();
    }

    public static a_2<String> F() {
        return new a_2<String>(b, StringResolver._se_v1("").intern(), "");
    }

    public static a_2<String> G() {
        return new a_2<String>(b, StringResolver._se_v1("").intern(), "");
    }

    public static a_2<String> H() {
        return new a_2<String>(b, StringResolver._se_v1("").intern(), "");
    }

    public static a_2<String> I() {
        return new a_2<String>(b, StringResolver._se_v1("").intern(), "");
    }

    public static a_2<String> J() {
        return new a_2<String>(b, StringResolver._se_v1("").intern(), "").ag();
    }

    public static a_2<Boolean> K() {
        String subKey = StringResolver._se_v1("").intern();
        return new a_2<Boolean>(StringResolver._se_v1("").intern(), subKey, Boolean.FALSE).af();
    }

    public static a_2<Long> L() {
        return new a_2<Long>(StringResolver._se_v1("").intern(), StringResolver._se_v1("").intern(), -1L);
    }

    public static a_2<Integer> M() {
        return new a_2<Integer>(StringResolver._se_v1("").intern(), StringResolver._se_v1("").intern(), -1);
    }

    public static a_2<String> N() {
        String subKey = StringResolver._se_v1("").intern();
        return new a_2<String>(StringResolver._se_v1("").intern(), subKey, "").ag();
    }

    public static a_2<String> O() {
        String subKey = StringResolver._se_v1("").intern();
        return new a_2<String>(StringResolver._se_v1("").intern(), subKey, "").ag();
    }

    public static a_2<Boolean> P() {
        String subKey = StringResolver._se_v1("").intern();
        return new a_2<Boolean>(StringResolver._se_v1("").intern(), subKey, Boolean.FALSE);
    }

    public static a_2<Long> Q() {
        return new a_2<Long>(StringResolver._se_v1("").intern(), StringResolver._se_v1("").intern(), 0L);
    }

    public static a_2<Long> R() {
        return new a_2<Long>(StringResolver._se_v1("").intern(), StringResolver._se_v1("").intern(), 0L);
    }

    public static a_2<String> S() {
        String subKey = StringResolver._se_v1("").intern();
        return new a_2<String>(StringResolver._se_v1("").intern(), subKey, "").ag();
    }

    public static a_2<String> T() {
        String subKey = StringResolver._se_v1("").intern();
        return new a_2<String>(StringResolver._se_v1("").intern(), subKey, "").ag();
    }

    public static a_2<String> U() {
        String subKey = StringResolver._se_v1("").intern();
        return new a_2<String>(StringResolver._se_v1("").intern(), subKey, "").ag();
    }

    public static a_2<String> V() {
        String subKey = StringResolver._se_v1("").intern();
        return new a_2<String>(StringResolver._se_v1("").intern(), subKey, "").af().ag();
    }

    public static a_2<String> W() {
        String subKey = StringResolver._se_v1("").intern();
        return new a_2<String>(StringResolver._se_v1("").intern(), subKey, "");
    }

    public static a_2<Integer> X() {
        return new a_2<Integer>(StringResolver._se_v1("").intern(),
                StringResolver._se_v1("").intern(),
                0);
    }

    public static a_2<Integer> Y() {
        return new a_2<Integer>(StringResolver._se_v1("").intern(),
                StringResolver._se_v1("").intern(),
                0).af();
    }

    public static a_2<Integer> Z() {
        return new a_2<Integer>(StringResolver._se_v1("").intern(),
                StringResolver._se_v1("").intern(),
                0).af();
    }

    public static a_2<String> a() {
        String subKey = StringResolver._se_v1("").intern();
        return new a_2<String>(StringResolver._se_v1("").intern(), subKey, "").af();
    }

    public static a_2<String> a(String suffix) {
        String subKey = StringResolver._se_v1("").intern() + suffix;
        return new a_2<String>(StringResolver._se_v1("").intern(), subKey, "");
    }

    public static a_2<String> a(boolean flag) {
        String subKey = flag
                ? StringResolver._se_v1("").intern()
                : StringResolver._se_v1("").intern();
        return new a_2<String>(StringResolver._se_v1("").intern(), subKey, "").af().ag();
    }

    public static a_2<Long> aa() {
        return new a_2<Long>(StringResolver._se_v1("").intern(), StringResolver._se_v1("").intern(), 0L).af();
    }

    public static a_2<Integer> ab() {
        return new a_2<Integer>(StringResolver._se_v1("").intern(),
                StringResolver._se_v1("").intern(),
                0).af();
    }

    public static a_2<Long> ac() {
        return new a_2<Long>(StringResolver._se_v1("").intern(), StringResolver._se_v1("").intern(), 0L);
    }

    public static a_2<Boolean> ad() {
        String subKey = StringResolver._se_v1("").intern();
        return new a_2<Boolean>(StringResolver._se_v1("").intern(), subKey, Boolean.FALSE);
    }

    public static a_2<Boolean> ae() {
        String subKey = StringResolver._se_v1("").intern();
        return new a_2<Boolean>(StringResolver._se_v1("").intern(), subKey, Boolean.FALSE);
    }

    public static a_2<Boolean> b() {
        String subKey = StringResolver._se_v1("").intern();
        return new a_2<Boolean>(StringResolver._se_v1("").intern(), subKey, Boolean.TRUE);
    }

    public static a_2<String> b(String suffix) {
        String subKey = StringResolver._se_v1("").intern() + suffix;
        return new a_2<String>(StringResolver._se_v1("").intern(), subKey, "").ag();
    }

    public static a_2<String> b(boolean flag) {
        String subKey = StringResolver._se_v1("").intern() +
                (flag ? StringResolver._se_v1("").intern() : StringResolver._se_v1("").intern());
        return new a_2<String>(StringResolver._se_v1("").intern(), subKey, "").ag();
    }

    public static a_2<Long> c() {
        return new a_2<Long>(StringResolver._se_v1("").intern(), StringResolver._se_v1("").intern(), 0L).af();
    }

    public static a_2<Long> c(String suffix) {
        String subKey = StringResolver._se_v1("").intern() + suffix;
        return new a_2<Long>(StringResolver._se_v1("").intern(), subKey, 0L);
    }

    public static a_2<String> c(boolean flag) {
        String subKey = StringResolver._se_v1("").intern() +
                (flag ? StringResolver._se_v1("").intern() : StringResolver._se_v1("").intern());
        return new a_2<String>(StringResolver._se_v1("").intern(), subKey, "").ag();
    }

    public static a_2<String> d() {
        String subKey = StringResolver._se_v1("").intern();
        return new a_2<String>(StringResolver._se_v1("").intern(), subKey, "").af();
    }

    public static a_2<String> d(String suffix) {
        String subKey = StringResolver._se_v1("").intern() + suffix;
        return new a_2<String>(StringResolver._se_v1("").intern(), subKey, "").ag();
    }

    public static a_2<String> d(boolean flag) {
        String subKey = flag
                ? StringResolver._se_v1("").intern()
                : StringResolver._se_v1("").intern();
        return new a_2<String>(StringResolver._se_v1("").intern(), subKey, "").af().ag();
    }

    public static a_2<Long> e() {
        return new a_2<Long>(StringResolver._se_v1("").intern(),
                StringResolver._se_v1("").intern(),
                0L).af();
    }

    public static a_2<Long> e(String suffix) {
        String subKey = StringResolver._se_v1("").intern() + suffix;
        return new a_2<Long>(StringResolver._se_v1("").intern(), subKey, 0L);
    }

    public static a_2<String> f() {
        String subKey = StringResolver._se_v1("").intern();
        return new a_2<String>(StringResolver._se_v1("").intern(), subKey, "").af().ag();
    }

    public static a_2<String> f(String key) {
        return new a_2<String>(StringResolver._se_v1("").intern(), key, "").ag();
    }

    public static a_2<String> g() {
        String subKey = StringResolver._se_v1("").intern();
        return new a_2<String>(StringResolver._se_v1("").intern(), subKey, "").af();
    }

    public static a_2<String> g(String val) {
        String digest = g_2.d(val);
        return new a_2<String>(StringResolver._se_v1("").intern(), digest, "").ag();
    }

    public static a_2<Integer> h() {
        return new a_2<Integer>(StringResolver._se_v1("").intern(), StringResolver._se_v1("").intern(), -1).af();
    }

    public static a_2<Integer> h(String key) {
        return new a_2<Integer>(StringResolver._se_v1("").intern(), key, 0);
    }

    public static a_2<Long> i() {
        return new a_2<Long>(StringResolver._se_v1("").intern(), StringResolver._se_v1("").intern(), -1L);
    }

    public static a_2<Long> j() {
        return new a_2<Long>(StringResolver._se_v1("").intern(), StringResolver._se_v1("").intern(), -1L);
    }

    public static a_2<String> k() {
        return new a_2<String>(a, StringResolver._se_v1("").intern(), "").af();
    }

    public static a_2<Long> l() {
        return new a_2<Long>(a, StringResolver._se_v1("").intern(), -1L).af();
    }

    public static a_2<Integer> m() {
        return new a_2<Integer>(a, StringResolver._se_v1("").intern(), -1).af();
    }

    public static a_2<String> n() {
        String subKey = StringResolver._se_v1("").intern();
        return new a_2<String>(StringResolver._se_v1("").intern(), subKey, "");
    }

    public static a_2<String> o() {
        String subKey = StringResolver._se_v1("").intern();
        return new a_2<String>(StringResolver._se_v1("").intern(), subKey, "");
    }

    public static a_2<Boolean> p() {
        String subKey = StringResolver._se_v1("").intern();
        return new a_2<Boolean>(StringResolver._se_v1("").intern(), subKey, Boolean.TRUE);
    }

    public static a_2<Long> q() {
        return new a_2<Long>(StringResolver._se_v1("").intern(), StringResolver._se_v1("").intern(), 0L);
    }

    public static a_2<Long> r() {
        return new a_2<Long>(StringResolver._se_v1("").intern(), StringResolver._se_v1("").intern(), 0L);
    }

    public static a_2<Long> s() {
        return new a_2<Long>(StringResolver._se_v1("").intern(), StringResolver._se_v1("").intern(), -1L);
    }

    public static a_2<String> t() {
        String subKey = StringResolver._se_v1("").intern();
        return new a_2<String>(StringResolver._se_v1("").intern(), subKey, "");
    }

    public static a_2<String> u() {
        String subKey = StringResolver._se_v1("").intern();
        return new a_2<String>(StringResolver._se_v1("").intern(), subKey, "").ag();
    }

    public static a_2<String> v() {
        String subKey = StringResolver._se_v1("").intern();
        return new a_2<String>(StringResolver._se_v1("").intern(), subKey, "").ag();
    }

    public static a_2<Long> w() {
        return new a_2<Long>(StringResolver._se_v1("").intern(),
                StringResolver._se_v1("").intern(),
                0L);
    }

    public static a_2<Long> x() {
        return new a_2<Long>(StringResolver._se_v1("").intern(),
                StringResolver._se_v1("").intern(),
                3600000L);
    }

    public static a_2<String> y() {
        return new a_2<String>(b, StringResolver._se_v1("").intern(), "").af();
    }

    public static a_2<Long> z() {
        return new a_2<Long>(b, StringResolver._se_v1("").intern(), 0L);
    }

}
