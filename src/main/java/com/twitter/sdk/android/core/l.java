package com.twitter.sdk.android.core;

/** Keeps the sessions; gives the active one. */
public interface l<T extends s> {
  /** The active session, or null. */
  T a();
}
