package org.c;

import java.util.Queue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ConcurrentMap;

/** Hands out one logger per name: a substitute that records events until it is given a delegate. */
public final class c_2 {
  private static final ConcurrentMap<String, org.c.b.e_2> a = new ConcurrentHashMap<>();
  private static final Queue<org.c.a.d_2> b = new ConcurrentLinkedQueue<>();

  private c_2() {
  }

  public static b_2 a(String name) {
    org.c.b.e_2 logger = a.get(name);
    if (logger == null) {
      org.c.b.e_2 created = new org.c.b.e_2(name, b, false);
      logger = a.putIfAbsent(name, created);
      if (logger == null) {
        logger = created;
      }
    }
    return logger;
  }
}
