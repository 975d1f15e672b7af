package org.c;

import java.util.Queue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ConcurrentMap;

/** Hands out one logger per name: a substitute that records events until it is given a delegate. */
public final class c_2 {
  private static final ConcurrentMap<String, org.c.b.e_2> loggers = new ConcurrentHashMap<>();
  private static final Queue<org.c.a.d_2> eventQueue = new ConcurrentLinkedQueue<>();

  private c_2() {
  }

  public static b_2 a(String name) {
    org.c.b.e_2 logger = loggers.get(name);
    if (logger == null) {
      org.c.b.e_2 created = new org.c.b.e_2(name, eventQueue, false);
      logger = loggers.putIfAbsent(name, created);
      if (logger == null) {
        logger = created;
      }
    }
    return logger;
  }
}
