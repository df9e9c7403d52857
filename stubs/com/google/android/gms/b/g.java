/*
 * Stand-in, not the library's code: the ValueCallback that f.java makes with itself. Nothing
 * reads the value the page's script gives.
 */
package com.google.android.gms.b;

import android.webkit.ValueCallback;

class g implements ValueCallback<String> {
  g(f runnable) {
  }

  @Override
  public void onReceiveValue(String v) {
  }
}
