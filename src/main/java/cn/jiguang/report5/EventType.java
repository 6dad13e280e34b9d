/*
 * Defines fixed event constants, each pairing a numeric code with a string label; UsageStats
 * copies both into its code and tag fields, where they become part of a record's identity.
 */
package cn.jiguang.report5;

import apkmanager.stringen.v1.StringResolver;

public class EventType {

    /**
     * Codes fall into two blocks, 1000 to 1004 and 2000 to 2004; the resolved label string, not
     * the constant name, is what UsageStats serializes as the tag.
     */
    public static final EventType EVENT_START = new EventType(1000, StringResolver._se_v1("").intern());
    public static final EventType EVENT_STOP = new EventType(1001, StringResolver._se_v1("").intern());
    public static final EventType EVENT_PAUSE = new EventType(1002, StringResolver._se_v1("").intern());
    public static final EventType EVENT_RESUME = new EventType(1003, StringResolver._se_v1("").intern());
    public static final EventType EVENT_CLOSE = new EventType(1004, StringResolver._se_v1("").intern());
    public static final EventType PUSH_RECEIVED = new EventType(2000, StringResolver._se_v1("").intern());
    public static final EventType PUSH_CLICKED = new EventType(2001, StringResolver._se_v1("").intern());
    public static final EventType PUSH_SHOWN = new EventType(2002, StringResolver._se_v1("").intern());
    public static final EventType PUSH_DISMISSED = new EventType(2003, StringResolver._se_v1("").intern());
    public static final EventType PUSH_FAILED = new EventType(2004, StringResolver._se_v1("").intern());
    public int code;
    public String value;

    /**
     * Package-private, so only classes in this package can create further instances, although both
     * fields stay public and mutable.
     */
    EventType(int code, String value) {
        this.code = code;
        this.value = value;
    }
}
