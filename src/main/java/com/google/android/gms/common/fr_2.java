package com.google.android.gms.common;

final class fr_2 {
  static final d[] a = {
      new fs(d.a(""))
  };
}
