package org.c;

/** Logger: a name and info, warn and error messages. */
public interface b_2 {
  String a();

  void a(String msg);

  void a(String msg, Throwable t);

  void b(String msg);

  void c(String msg);
}
