/*
 * Describes an Android Intent target: action, category and priority, plus optional launch and
 * fallback Intents and other fields, all public and mutable. Identity rests on action alone, so
 * targets that differ only in category, priority or Intents are equal and replace each other in
 * hash-based sets and maps.
 */
package cn.jiguang.config;

import android.content.Intent;

import apkmanager.stringen.v1.StringResolver;

/**
 * Intent 相关信息的实体类
 */
public class IntentTarget {
    public String action;

    public String category;

    public int priority;

    public String label;

    public Intent launchIntent;

    public Intent fallbackIntent;

    // 默认 0
    public int flags = 0;

    public String source;

    public int code;

    // 无参构造器
    public IntentTarget() {
    }

    /**
     * Label, both Intents and source stay null, code stays 0 and flags keeps its default 0.
     */
    public IntentTarget(String action, String category, int priority) {
        this.action = action;
        this.category = category;
        this.priority = priority;
    }

    // 只比较 action
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        IntentTarget that = (IntentTarget) o;
        // A null action equals only another null action; changing action after storing the object
        // in a HashSet or HashMap makes it unreachable there.
        return action != null ? action.equals(that.action) : that.action == null;
    }

    @Override
    public int hashCode() {
        // Agrees with equals: equal actions give equal hashes, and a null action hashes to 0.
        return action != null ? action.hashCode() : 0;
    }

    @Override
    public String toString() {
        // Both Intents print through Intent.toString, or "null" when unset.
        return StringResolver._se_v1("").intern() + action +
                StringResolver._se_v1("").intern() + category +
                StringResolver._se_v1("").intern() + priority +
                StringResolver._se_v1("").intern() + label +
                StringResolver._se_v1("").intern() + launchIntent +
                StringResolver._se_v1("").intern() + fallbackIntent +
                StringResolver._se_v1("").intern() + flags +
                StringResolver._se_v1("").intern() + source +
                StringResolver._se_v1("").intern() + code;
    }
}
