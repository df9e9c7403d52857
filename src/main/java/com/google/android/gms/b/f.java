/*
 * Runnable that, only when the held WebView has JavaScript enabled, evaluates a script returning
 * an object with the page body's innerText and hands the result to the stored callback.
 */
package com.google.android.gms.b;

import android.webkit.ValueCallback;
import android.webkit.WebView;

class f implements Runnable {
  final d d;

  final a b;

  final WebView c;

  ValueCallback a;

  f(d session, a jsBridge, WebView webView) {
    this.d = session;
    this.b = jsBridge;
    this.c = webView;
    a = new g(this);
  }

  @Override
  public void run() {
    if (c.getSettings().getJavaScriptEnabled()) {
      try {
        c.evaluateJavascript("(function() { "
            + "return "
            + " {text:document.body.innerText}"
            + "})();", a);
      } catch (Throwable e) {
        // A failure to start evaluation still answers the callback, with an empty string instead
        // of a result.
        a.onReceiveValue("");
      }
    }
  }
}
