package org.c.b;

/** Named logger base for loggers that take no markers. */
abstract class a_2 extends d_2 {
}
