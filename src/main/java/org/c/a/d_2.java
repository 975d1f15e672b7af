/*
 * Mutable record of one logging event, filled field by field through setters. Most setters are
 * overloads named a(), chosen by argument type; b() sets the message and c() the thread name. A
 * bare null passed to a() does not compile, because several overloads accept it, so a null must be
 * cast to the intended type.
 */
package org.c.a;

/** A logging event recorded by a substitute logger before it has a delegate. */
public class d_2 implements c_2 {
  private long timeStamp;
  private b_2 level;
  private org.c.b.e_2 logger;
  private String loggerName;
  private org.c.d_2 marker;
  private String message;
  private Object[] argArray;
  private Throwable throwable;
  private String threadName;

  public void a(long timeStamp) {
    this.timeStamp = timeStamp;
  }

  public void a(b_2 level) {
    this.level = level;
  }

  public void a(org.c.b.e_2 logger) {
    this.logger = logger;
  }

  public void a(String loggerName) {
    this.loggerName = loggerName;
  }

  public void a(org.c.d_2 marker) {
    this.marker = marker;
  }

  public void b(String message) {
    this.message = message;
  }

  public void a(Object[] argArray) {
    this.argArray = argArray;
  }

  public void a(Throwable throwable) {
    this.throwable = throwable;
  }

  public void c(String threadName) {
    this.threadName = threadName;
  }
}
