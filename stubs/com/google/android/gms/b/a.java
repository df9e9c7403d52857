/*
 * Stand-in, not the library's code: the JavaScript bridge that f.java holds. No served package
 * holds it under this name.
 */
package com.google.android.gms.b;

class a {
}
