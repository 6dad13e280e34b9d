/*
 * Declares an empty final class with no fields or methods.
 */
package com.alrevo.captcha;

public final class PlaceholderTwo {}
