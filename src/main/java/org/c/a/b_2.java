package org.c.a;

/** Level of a logging event. */
public enum b_2 {
  ERROR, WARN, INFO
}
