/*
 * Stand-in, not the library's code: the element type of the certificate groups that c.java and
 * fr.java name. No served package holds it under this name. Its a gives the bytes of a string as
 * given; the blanked strings are neither decoded nor filled in.
 */
package com.google.android.gms.common;

import java.nio.charset.StandardCharsets;

class d {
  d(byte[] bytes) {
  }

  static byte[] a(String s) {
    return s.getBytes(StandardCharsets.ISO_8859_1);
  }
}
