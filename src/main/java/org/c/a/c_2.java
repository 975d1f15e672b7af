package org.c.a;

/** A logging event. */
public interface c_2 {
}
