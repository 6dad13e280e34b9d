/*
 * Holds a base URL plus a key/value map and converts between that and a single query-string form.
 * parse splits the trimmed text on separator strings into a base part and an optional query part,
 * then the query into pairs and each pair into key and value; toString joins them back as
 * base?key=value&... . Because parse fills a HashMap, a round trip keeps the pairs but not their
 * order.
 */
package com.alrevo.captcha;

import apkmanager.stringen.v1.StringResolver;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import com.alrevo.captcha.StringUtils;
import com.alrevo.captcha.Checks;

public final class QueryUrl {

    public static final UrlParser parser = new UrlParser((byte)0);
    private final String baseUrl;
    private final Map<String, String> params;

    private QueryUrl(String baseUrl, Map<String, String> params) {
        this.baseUrl = baseUrl;
        this.params = params;
    }

    public QueryUrl(String baseUrl, Map params, byte unused) {
        this(baseUrl, params);
    }

    /**
     * UrlParts receives the same map object, not a copy, so changes made through either are seen
     * by both.
     */
    public final UrlParts toParts() {
        return new UrlParts(this.baseUrl, this.params);
    }

    @Override
    public final String toString() {
        // A null or empty map yields the base URL alone, with no '?' appended.
        boolean isEmpty = true;
        if (params != null && !params.isEmpty()) {
            isEmpty = false;
        }

        boolean noParams = isEmpty;
        if (noParams) {
            return baseUrl;
        } else {
            StringBuffer sb = new StringBuffer();
            sb.append(baseUrl);
            sb.append('?');
            // Pairs come out in the map's iteration order, and keys and values are appended as
            // they are, without any encoding; for {x=1, y=2} on base a the buffer reaches
            // a?x=1&y=2& before its last character is removed.
            Iterator iterator = params.entrySet().iterator();

            while(iterator.hasNext()) {
                Map.Entry elem = (Map.Entry)iterator.next();
                String key = (String)elem.getKey();
                String value = (String)elem.getValue();
                sb.append(key);
                sb.append('=');
                sb.append(value);
                sb.append('&');
            }

            // drop the trailing '&'
            sb.deleteCharAt(sb.length() - 1);
            String urlString = sb.toString();
            Checks.requireResult(urlString, StringResolver._se_v1("").intern());
            return urlString;
        }
    }
    public static final class UrlParser {
        private UrlParser() {
        }

        public UrlParser(byte unused) {
            this();
        }

        /**
         * Returns null for empty text, for text that splits into more than two top-level pieces,
         * and for any exception thrown during parsing, which is printed first; a null argument
         * goes to the requireNonNull call before the try, outside the catch.
         */
        public static QueryUrl parse(String fullUrl) {
            Checks.requireNonNull(fullUrl, StringResolver._se_v1("").intern());
            String nullMessage = StringResolver._se_v1("").intern();

            try {
                if (StringUtils.isEmpty(fullUrl)) {
                    return null;
                } else {
                    Object[] urlArray = StringUtils.split(StringUtils.trim(fullUrl).toString(),
                            new String[]{StringResolver._se_v1("").intern()}, false, 0, 6, null).toArray(new String[0]);
                    if (urlArray == null) {
                        throw new NullPointerException(nullMessage);
                    } else {
                        String[] urls = (String[])urlArray;
                        Map<String, String> params = new HashMap<>();
                        // One piece means no query part and gives an empty map; two pieces parse
                        // the second as pairs; any other count falls to the null return.
                        if (urls.length != 1) {
                            if (urls.length == 2) {
                                Object[] pairArray = StringUtils.split(urls[1],
                                        new String[]{StringResolver._se_v1("").intern()}, false, 0, 6, null).toArray(new String[0]);
                                if (pairArray == null) {
                                    throw new NullPointerException(nullMessage);
                                }

                                String[] pairs = (String[])pairArray;

                                for (String pair : pairs) {
                                    Object[] paramArray = StringUtils.split(pair,
                                            new String[]{StringResolver._se_v1("").intern()}, false, 0, 6, null).toArray(new String[0]);
                                    if (paramArray == null) {
                                        throw new NullPointerException(nullMessage);
                                    }

                                    String[] param = (String[])paramArray;
                                    // Pieces that do not split into exactly a key and a value are
                                    // dropped silently, and a repeated key keeps the value seen
                                    // last.
                                    if (param.length == 2) {
                                        params.put(param[0], param[1]);
                                    }
                                }
                                return new QueryUrl(urls[0], params, (byte)0);
                            } else {
                                return null;
                            }
                        } else {
                            return new QueryUrl(urls[0], params, (byte)0);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }
    }

    /**
     * Public read-only holder of a QueryUrl's parts; url goes through requireNonNull while params
     * is stored without a check.
     */
    public static final class UrlParts {
        public final String url;
        public final Map<String, String> params;

        public UrlParts(String url, Map<String, String> params) {
            Checks.requireNonNull(url, StringResolver._se_v1("").intern());
            this.url = url;
            this.params = params;
        }
    }
}
