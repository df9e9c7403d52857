/*
 * Stand-in, not the library's code: the entry fr.java builds with new fs(d.a("")).
 */
package com.google.android.gms.common;

final class fs extends d {
  fs(byte[] bytes) {
    super(bytes);
  }
}
