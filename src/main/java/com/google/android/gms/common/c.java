/*
 * Holds two static arrays of d entries collected from many classes' a arrays, and lazily builds a
 * HashSet over each: a() covers the full list b, b() covers the shorter list a. Both arrays are
 * filled once during class initialization, which also initializes every class they read from. The
 * sets are built on the first call and cached in the static fields c and d, so later calls return
 * the same set object.
 */
package com.google.android.gms.common;

import java.util.HashSet;
import java.util.Set;

class c {
  /**
   * Cache for a(); stays null until the first call builds it from b.
   */
  private static Set c;

  /**
   * Cache for b(); stays null until the first call builds it from the array a.
   */
  private static Set d;

  // first entry of each group
  static final d[] a = {cn.a[0], cq.a[0], bv.a[0], fo.a[0], h.a[0], ff.a[0], by.a[0], w.a[0], fl.a[0], fi.a[0],
      bs.a[0], bd.a[0], cf.a[0], gf.a[0], ba.a[0], ch.a[0], ea.a[0], t.a[0], dm.a[0], dp.a[0], dd.a[0], e.a[0],
      ai.a[0], ac.a[0], af.a[0], dj.a[0], ek.a[0], gr.a[0], gu.a[0], bm.a[0], ar.a[0], es.a[0], es.a[1], gi.a[0],
      gc.a[0], en.a[0], eh.a[0], dx.a[0], ao.a[0], cz.a[0], cz.a[1], z.a[0], al.a[0], go.a[0], ft.a[0], q.a[0],
      fz.a[0], ax.a[0], ds.a[0], du.a[0], bj.a[0], ck.a[0], ed.a[0], cw.a[0], cb.a[0], bg.a[0], fr.a[0], k.a[0],
      ct.a[0], ex.a[0], fw.a[0], n.a[0], bp.a[0], eq.a[0], fa.a[0], gl.a[0], au.a[0], dg.a[0]};

  // all entries of all groups
  static final d[] b = a(cn.a,
      cq.a, fd.a,
      bv.a, fo.a,
      h.a, ff.a,
      by.a, w.a, fl.a, fi.a, bs.a, bd.a, cf.a, gf.a, ba.a, ch.a, ea.a, t.a, dm.a, dp.a,
      dd.a, e.a, ai.a, ac.a, af.a,
      dj.a, ek.a, gr.a, gu.a, bm.a, ar.a, es.a,
      gi.a, gc.a, en.a, eh.a, dx.a, ao.a,
      cz.a, z.a, al.a, go.a, ft.a, q.a,
      fz.a, ax.a, ds.a, du.a, bj.a, ck.a, ed.a,
      cw.a, cb.a, bg.a, fr.a, k.a,
      ct.a, ex.a, fw.a, n.a, bp.a,
      eq.a, fa.a, gl.a, au.a, dg.a);

  static Set a() {
    if (c == null) {
      c = a(b);
    }

    return c;
  }

  /**
   * Sized to the input length; entries that are equal collapse into one, so the set can hold fewer
   * elements than the array.
   */
  private static Set a(d[] modules) {
    Set set = new HashSet<>(modules.length);
    for (d module : modules) {
      set.add(module);
    }

    return set;
  }

  /**
   * Works in two passes: it first sums the lengths to size the result exactly, then copies each
   * array in argument order. For example, inputs of lengths 2 and 3 give a length-5 array with the
   * first array at indexes 0 and 1 and the second at 2 to 4. No arguments give an empty array.
   */
  static d[] a(d[]... arrays) {
    int i = 0;
    for (d[] array : arrays) {
      i += array.length;
    }

    d[] result = new d[i];

    // Reused as the write position in result, advanced together with j so the arrays are laid end
    // to end.
    i = 0;
    for (d[] array : arrays) {
      for (int j = 0; j < array.length; j++, i++) {
        result[i] = array[j];
      }
    }

    return result;
  }

  static Set b() {
    if (d == null) {
      d = a(a);
    }

    return d;
  }
}
