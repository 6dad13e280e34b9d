/*
 * Declares a final class with no fields or methods.
 */
package cn.jiguang.scheduler;

public final class EmptyHolder
{
}
