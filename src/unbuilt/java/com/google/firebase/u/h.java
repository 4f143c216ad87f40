/*
 * Creates g_2 components from a library name. a() uses a fixed version string, and b() applies the
 * extractor to the Context when the component is created.
 */
package com.google.firebase.u;

import android.content.Context;

import com.google.firebase.components.m;
import com.google.firebase.components.t;

public class h {

  public static m<?> a(String libraryName, String version) {
    return m.j(g_2.a(libraryName, version), g_2.class);
  }

  public static m<?> b(
      String libraryName,
      a<Context> extractor) {
    return m.k(g_2.class)
        .b(t.j(Context.class))
        .e(c -> g_2.a(libraryName, extractor.a(c.a(Context.class))))
        .d();
  }

  public interface a<T> {

    String a(T context);
  }
}
