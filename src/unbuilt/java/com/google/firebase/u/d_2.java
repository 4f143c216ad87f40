/*
 * Builds a space-separated string of library entries, each written as b() + '/' + c(). The part
 * for the constructor's set is fixed at creation, while a() appends the registry's current set on
 * every call, so entries added to the registry later still show up.
 */
package com.google.firebase.u;

import com.google.firebase.components.m;
import com.google.firebase.components.t;

import java.util.Iterator;
import java.util.Set;

public class d_2 implements i {

  private final String a;
  private final e_2 b;

  d_2(Set<g_2> libraries, e_2 registry) {
    this.a = d(libraries);
    this.b = registry;
  }

  public static m<i> b() {
    return m.c(i.class)
        .b(t.l(g_2.class))
        .e(container -> new d_2(container.c(g_2.class),
            e_2.a())).d();
  }

  private static String d(Set<g_2> libraries) {
    StringBuilder userAgent = new StringBuilder();

    Iterator<g_2> librariesIterator = libraries.iterator();
    while (librariesIterator.hasNext()) {
      g_2 library = librariesIterator.next();
      userAgent.append(library.b()).append('/').append(library.c());
      if (librariesIterator.hasNext()) {
        userAgent.append(' ');
      }
    }

    return userAgent.toString();
  }

  @Override
  public String a() {
    Set<g_2> versionList = b.b();
    if (versionList.isEmpty()) {
      return a;
    }

    // For a fixed part x/1 and registry entries y/2 and z/3, the result is x/1 y/2 z/3; within
    // each part the order is the set's iteration order.
    return a + ' ' + d(versionList);
  }
}
