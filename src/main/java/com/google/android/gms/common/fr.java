/*
 * Holds one static array of d with a single fs entry.
 */
package com.google.android.gms.common;

final class fr {
  static final d[] a = {
      new fs(d.a(""))
  };
}
