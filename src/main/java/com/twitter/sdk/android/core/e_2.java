package com.twitter.sdk.android.core;

import com.twitter.sdk.android.core.internal.oauth.a_2;

/** A guest session: holds a guest token. */
public class e_2 {
  private final a_2 a;

  public e_2(a_2 token) {
    a = token;
  }

  public a_2 a() {
    return a;
  }
}
