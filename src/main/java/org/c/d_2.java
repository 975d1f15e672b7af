package org.c;

/** Marker that can be attached to a logging event. */
public interface d_2 {
}
