/*
 * Tests e_2 with a Delegate that records each call. Before a delegate is set, calls are expected
 * to queue events. After a(delegate), calls reach the delegate instead, and a queued event passed
 * to a arrives as the same object. With true as its third argument, e_2 is expected to queue
 * nothing and to report b_2.a as its effective logger.
 */
package org.c.b;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;
import java.util.Queue;
import org.junit.Test;

public class LoggersTest {
  public static class Delegate implements org.c.b_2 {
    final List<Object> seen = new ArrayList<>();
    public String a() { return "delegate"; }
    public void a(String msg) { seen.add("info " + msg); }
    /**
     * Both this method and c record "error", so the test tells them apart only by call order.
     */
    public void a(String msg, Throwable t) { seen.add("error " + msg); }
    public void b(String msg) { seen.add("warn " + msg); }
    public void c(String msg) { seen.add("error " + msg); }
    public void log(org.c.a.c_2 event) { seen.add(event); }
  }

  @Test
  public void substituteRecordsUntilDelegateThenForwards() {
    Queue<org.c.a.d_2> events = new ArrayDeque<>();
    e_2 logger = new e_2("app", events, false);
    logger.a("one");
    logger.b("two");
    logger.a("three", new RuntimeException());
    assertEquals(3, events.size());

    Delegate delegate = new Delegate();
    logger.a(delegate);
    logger.a("four");
    logger.c("five");
    org.c.a.d_2 recorded = events.peek();
    logger.a(recorded);
    // Still 3: the forwarded calls add nothing, and peek left the recorded event in the queue.
    assertEquals(3, events.size());
    assertEquals("info four", delegate.seen.get(0));
    assertEquals("error five", delegate.seen.get(1));
    assertSame(recorded, delegate.seen.get(2));
  }

  @Test
  public void nopLoggerDropsAll() {
    Queue<org.c.a.d_2> events = new ArrayDeque<>();
    e_2 silent = new e_2("quiet", events, true);
    silent.a("one");
    silent.b("two");
    silent.c("three");
    silent.a("four", new RuntimeException());
    assertTrue(events.isEmpty());
    assertSame(b_2.a, silent.effectiveLogger());
    assertEquals("NOP", b_2.a.a());
  }
}
