package com.jallemex;

/**
 * Callback with boolean result
 */
public interface BoolCallback {
  void onResult(boolean result);
}
