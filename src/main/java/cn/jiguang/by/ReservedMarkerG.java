/*
 * Empty final class, carrying no members or logic.
 */
package cn.jiguang.by;

@SuppressWarnings("unused")
public final class ReservedMarkerG {
}
