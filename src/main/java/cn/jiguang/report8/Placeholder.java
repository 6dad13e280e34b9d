/*
 * Declares an empty final class with no fields or methods.
 */
package cn.jiguang.report8;

public final class Placeholder {
}
