package org.c.a;

/** A logging event recorded by a substitute logger before it has a delegate. */
public class d_2 implements c_2 {
  private long a;
  private b_2 b;
  private org.c.b.e_2 c;
  private String d;
  private org.c.d_2 e;
  private String f;
  private Object[] g;
  private Throwable h;
  private String i;

  public void a(long timeStamp) {
    a = timeStamp;
  }

  public void a(b_2 level) {
    b = level;
  }

  public void a(org.c.b.e_2 logger) {
    c = logger;
  }

  public void a(String loggerName) {
    d = loggerName;
  }

  public void a(org.c.d_2 marker) {
    e = marker;
  }

  public void b(String message) {
    f = message;
  }

  public void a(Object[] argArray) {
    g = argArray;
  }

  public void a(Throwable throwable) {
    h = throwable;
  }

  public void c(String threadName) {
    i = threadName;
  }
}
