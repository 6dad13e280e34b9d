/*
 * Empty final class that declares no constants or other members.
 */
package com.jallemex;

public final class Constants {
}
