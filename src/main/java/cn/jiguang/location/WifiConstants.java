package cn.jiguang.location;

/**
 * Final class with no members, so it holds no state and no behavior.
 */
public final class WifiConstants {}
