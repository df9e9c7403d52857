/*
 * Application subclass holding a static counter and a cache map.
 */
package fr.dalrano.pressiptc;

import android.app.Application;

import java.util.HashMap;

public class PressIptcApp extends Application {
  public static int counter=0;
  HashMap cache = new HashMap();
}
