/*
 * Stand-in, not the library's code: the element type of the certificate groups that c.java and
 * fr_2.java name. No served package holds it under this name. It keeps the bytes of a string as
 * given; the blanked strings are neither decoded nor filled in.
 */
package com.google.android.gms.common;

import java.nio.charset.StandardCharsets;

class d {
  final byte[] b;

  d(byte[] bytes) {
    this.b = bytes;
  }

  static byte[] a(String s) {
    return s.getBytes(StandardCharsets.ISO_8859_1);
  }
}
