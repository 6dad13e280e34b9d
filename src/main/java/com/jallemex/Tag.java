/*
 * Empty interface that declares no methods, so implementing it adds nothing.
 */
package com.jallemex;

public interface Tag {
}
