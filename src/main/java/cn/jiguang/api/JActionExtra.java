package cn.jiguang.api;

// An SDK module's extra action, registered by class name in core.ActionRegistry.
public abstract class JActionExtra {
}
