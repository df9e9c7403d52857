/*
 * Stand-in, not the library's code: the ValueCallback that f.java makes with itself. It keeps
 * the last value the page's script gave.
 */
package com.google.android.gms.b;

import android.webkit.ValueCallback;

class g implements ValueCallback<String> {
  final f f;

  String value;

  g(f runnable) {
    this.f = runnable;
  }

  @Override
  public void onReceiveValue(String v) {
    this.value = v;
  }
}
