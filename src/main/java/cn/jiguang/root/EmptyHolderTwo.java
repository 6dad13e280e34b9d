/*
 * Declares an empty final class with no fields or methods.
 */
package cn.jiguang.root;

public final class EmptyHolderTwo {
}
