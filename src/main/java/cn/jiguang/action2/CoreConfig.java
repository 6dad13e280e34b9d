package cn.jiguang.action2;

// Core configuration; its DebugFlags are action2.DebugFlags.
public class CoreConfig {
    public static class DebugFlags extends cn.jiguang.action2.DebugFlags {
    }
}
