/*
 * Immutable holder of string parts plus one combined text, assembled through the nested Builder.
 * build() joins prefix, name, the conditionally kept suffix, middle, tail and end in that order,
 * skipping nulls. The result becomes text only when something was appended; otherwise text stays
 * null. The constructor copies every builder field, so appName and extra are stored as given
 * without entering text.
 */
package app.place;

import apkmanager.stringen.v1.StringResolver;

/**
 * All fields are final and set only from a Builder, so an instance cannot change after build().
 */
public final class ClientInfo {
    public final String prefix;		// 前面追加串
    public final String appName;
    public final String name;
    public final String suffix;
    public final String extra;

    public final String middle;
    public final String tail;		// 后面追加串
    public final String end;

    /**
     * Null when build() appended nothing.
     */
    public final String text;

    private ClientInfo(Builder builder) {
        this.prefix = builder.prefix;
        this.appName = builder.appName;
        this.name = builder.name;
        this.suffix = builder.suffix;
        this.extra = builder.extra;

        this.middle = builder.middle;
        this.tail = builder.tail;
        this.end = builder.end;

        this.text = builder.text;
    }

    /**
     * Setters return the builder itself for chaining, each call overwrites the previous value, and
     * nothing is validated.
     */
    public static class Builder {
        private String prefix = null;		// 前面追加串
        private String appName = null;
        private String name = null;
        private String suffix = null;
        private String extra = null;

        private String middle = null;		// 中间部分
        private String tail = null;		// 后面的追加串
        private String end = null;

        /**
         * Has no setter; only build() assigns it.
         */
        private String text;

        public Builder setPrefix(String prefix) {
            this.prefix = prefix;
            return this;
        }

        public Builder setAppName(String appName) {
            this.appName = appName;
            return this;
        }

        public Builder setName(String name) {
            this.name = name;
            return this;
        }

        public Builder setSuffix(String suffix) {
            this.suffix = suffix;
            return this;
        }

        public Builder setExtra(String extra) {
            this.extra = extra;
            return this;
        }

        public Builder setMiddle(String middle) {
            this.middle = middle;
            return this;
        }

        public Builder setTail(String tail) {
            this.tail = tail;
            return this;
        }

        public Builder setEnd(String end) {
            this.end = end;
            return this;
        }

        /**
         * Example: prefix "A", name "B", suffix "C", end "D" gives text "ABCD" when the marker
         * test passes, or "ABD" when it fails. A suffix set without a name is always dropped,
         * because the test requires a non-null name.
         */
        public ClientInfo build() {
            StringBuffer sb = new StringBuffer();
            if (this.prefix != null) { sb.append(this.prefix); }
            if (this.name != null) { sb.append(this.name); }
            // the suffix is skipped when name and suffix both contain one of the markers
            if (this.name != null && this.suffix != null
                    && !(this.name.contains(StringResolver._se_v1("").intern())
                            && this.suffix.contains(StringResolver._se_v1("").intern()))
                    && !(this.name.contains(StringResolver._se_v1("").intern())
                            && this.suffix.contains(StringResolver._se_v1("").intern()))
                    && !(this.name.contains(StringResolver._se_v1("").intern())
                            && this.suffix.contains(StringResolver._se_v1("").intern()))
                    && !(this.name.contains(StringResolver._se_v1("").intern())
                            && this.suffix.contains(StringResolver._se_v1("").intern()))) {
                sb.append(this.suffix);
            }

            if (this.middle != null) { sb.append(this.middle); }
            if (this.tail != null) { sb.append(this.tail); }
            if (this.end != null) { sb.append(this.end); }
            // The length check keeps text null rather than an empty string when every part is
            // null.
            if (sb.length() > 0) { this.text = sb.toString(); }

            // Calling build() again reruns the concatenation, so each build reflects the current
            // setter values.
            return new ClientInfo(this);
        }
    }

}
