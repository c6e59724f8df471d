/*
 * Builds a space-separated string of "a()/b()" pairs from the library set once at construction,
 * then at each a() call appends pairs from the heartbeat source when it has any. b() registers
 * this type with a dependency on e_2 and b_2's factory.
 */
package com.google.firebase.f;

import com.google.firebase.components.n;

import java.util.Iterator;
import java.util.Set;

/**
 * Collects version info about Firebase libraries and publishes a formatted string containing all
 * of them.
 */
public class c_2 implements g_2 {

  private final String a;
  private final d_2 b;

  c_2(Set<e_2> libraryVersions, d_2 heartBeatInfo) {
    this.a = a(libraryVersions);
    this.b = heartBeatInfo;
  }

  /**
   * Example: entries with a()/b() of x/1 and y/2 give "x/1 y/2"; an empty set gives "".
   */
  private static String a(Set<e_2> libraryVersions) {
    StringBuilder userAgent = new StringBuilder();
    for (Iterator<e_2> it = libraryVersions.iterator(); it.hasNext(); ) {
      e_2 libraryVersion = it.next();
      userAgent.append(libraryVersion.a());
      userAgent.append('/');
      userAgent.append(libraryVersion.b());
      if (it.hasNext()) {
        userAgent.append(' ');
      }
    }
    return userAgent.toString();
  }

  public static com.google.firebase.components.d_2<g_2> b() {
    com.google.firebase.components.d_2.b_2 builder = com.google.firebase.components.d_2.a(g_2.class);
    builder.a(n.b(e_2.class));
    builder.a(b_2.a());
    return builder.b();
  }

  @Override
  public String a() {
    // When b.a() is empty the cached string is returned alone; otherwise its entries are formatted
    // the same way and joined after one space.
    if (b.a().isEmpty()) {
      return a;
    } else {
      return a + " " + a(b.a());
    }
  }
}
