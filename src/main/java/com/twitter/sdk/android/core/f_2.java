package com.twitter.sdk.android.core;

/** Provides the guest session for guest-authenticated requests. */
public interface f_2 {
  /** The current guest session, or null. */
  e_2 a();

  /** A new guest session in place of the expired one, or null. */
  e_2 a(e_2 expired);
}
