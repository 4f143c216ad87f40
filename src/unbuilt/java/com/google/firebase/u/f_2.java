package com.google.firebase.u;

public final class f_2 {

  /**
   * Callers must handle a null result.
   */
  public static String a() {
    try {
      return f.d_2.h.toString();
    } catch (NoClassDefFoundError err) {
      // The class is only present when its library is on the classpath.
      return null;
    }
  }
}
