/*
 * Stand-ins, not the library's code: the certificate groups that c.java names. No served package
 * holds them under these names. Each holds its entries built the way fr.java builds its own.
 */
package com.google.android.gms.common;

final class ac {
  static final d[] a = {new fs(d.a(""))};
}

final class af {
  static final d[] a = {new fs(d.a(""))};
}

final class ai {
  static final d[] a = {new fs(d.a(""))};
}

final class al {
  static final d[] a = {new fs(d.a(""))};
}

final class ao {
  static final d[] a = {new fs(d.a(""))};
}

final class ar {
  static final d[] a = {new fs(d.a(""))};
}

final class au {
  static final d[] a = {new fs(d.a(""))};
}

final class ax {
  static final d[] a = {new fs(d.a(""))};
}

final class ba {
  static final d[] a = {new fs(d.a(""))};
}

final class bd {
  static final d[] a = {new fs(d.a(""))};
}

final class bg {
  static final d[] a = {new fs(d.a(""))};
}

final class bj {
  static final d[] a = {new fs(d.a(""))};
}

final class bm {
  static final d[] a = {new fs(d.a(""))};
}

final class bp {
  static final d[] a = {new fs(d.a(""))};
}

final class bs {
  static final d[] a = {new fs(d.a(""))};
}

final class bv {
  static final d[] a = {new fs(d.a(""))};
}

final class by {
  static final d[] a = {new fs(d.a(""))};
}

final class cb {
  static final d[] a = {new fs(d.a(""))};
}

final class cf {
  static final d[] a = {new fs(d.a(""))};
}

final class ch {
  static final d[] a = {new fs(d.a(""))};
}

final class ck {
  static final d[] a = {new fs(d.a(""))};
}

final class cn {
  static final d[] a = {new fs(d.a(""))};
}

final class cq {
  static final d[] a = {new fs(d.a(""))};
}

final class ct {
  static final d[] a = {new fs(d.a(""))};
}

final class cw {
  static final d[] a = {new fs(d.a(""))};
}

final class cz {
  static final d[] a = {new fs(d.a("")), new fs(d.a(""))};
}

final class dd {
  static final d[] a = {new fs(d.a(""))};
}

final class dg {
  static final d[] a = {new fs(d.a(""))};
}

final class dj {
  static final d[] a = {new fs(d.a(""))};
}

final class dm {
  static final d[] a = {new fs(d.a(""))};
}

final class dp {
  static final d[] a = {new fs(d.a(""))};
}

final class ds {
  static final d[] a = {new fs(d.a(""))};
}

final class du {
  static final d[] a = {new fs(d.a(""))};
}

final class dx {
  static final d[] a = {new fs(d.a(""))};
}

final class e {
  static final d[] a = {new fs(d.a(""))};
}

final class ea {
  static final d[] a = {new fs(d.a(""))};
}

final class ed {
  static final d[] a = {new fs(d.a(""))};
}

final class eh {
  static final d[] a = {new fs(d.a(""))};
}

final class ek {
  static final d[] a = {new fs(d.a(""))};
}

final class en {
  static final d[] a = {new fs(d.a(""))};
}

final class eq {
  static final d[] a = {new fs(d.a(""))};
}

final class es {
  static final d[] a = {new fs(d.a("")), new fs(d.a(""))};
}

final class ex {
  static final d[] a = {new fs(d.a(""))};
}

final class fa {
  static final d[] a = {new fs(d.a(""))};
}

final class fd {
  static final d[] a = {new fs(d.a(""))};
}

final class ff {
  static final d[] a = {new fs(d.a(""))};
}

final class fi {
  static final d[] a = {new fs(d.a(""))};
}

final class fl {
  static final d[] a = {new fs(d.a(""))};
}

final class fo {
  static final d[] a = {new fs(d.a(""))};
}

final class ft {
  static final d[] a = {new fs(d.a(""))};
}

final class fw {
  static final d[] a = {new fs(d.a(""))};
}

final class fz {
  static final d[] a = {new fs(d.a(""))};
}

final class gc {
  static final d[] a = {new fs(d.a(""))};
}

final class gf {
  static final d[] a = {new fs(d.a(""))};
}

final class gi {
  static final d[] a = {new fs(d.a(""))};
}

final class gl {
  static final d[] a = {new fs(d.a(""))};
}

final class go {
  static final d[] a = {new fs(d.a(""))};
}

final class gr {
  static final d[] a = {new fs(d.a(""))};
}

final class gu {
  static final d[] a = {new fs(d.a(""))};
}

final class h {
  static final d[] a = {new fs(d.a(""))};
}

final class k {
  static final d[] a = {new fs(d.a(""))};
}

final class n {
  static final d[] a = {new fs(d.a(""))};
}

final class q {
  static final d[] a = {new fs(d.a(""))};
}

final class t {
  static final d[] a = {new fs(d.a(""))};
}

final class w {
  static final d[] a = {new fs(d.a(""))};
}

final class z {
  static final d[] a = {new fs(d.a(""))};
}
