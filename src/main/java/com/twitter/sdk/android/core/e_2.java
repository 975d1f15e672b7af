package com.twitter.sdk.android.core;

import com.twitter.sdk.android.core.internal.oauth.a_2;

/** A guest session: holds a guest token. */
public class e_2 {
  private final a_2 token;

  public e_2(a_2 token) {
    this.token = token;
  }

  public a_2 a() {
    return token;
  }
}
