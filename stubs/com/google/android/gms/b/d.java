/*
 * Stand-in, not the library's code: the session object that f.java holds. No served package
 * holds it under this name.
 */
package com.google.android.gms.b;

class d {
}
