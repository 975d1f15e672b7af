package com.twitter.sdk.android.core;

/** A user session: its OAuth 1.0a token and token secret. */
public class s {
  private final String a;
  private final String b;

  public s(String token, String tokenSecret) {
    a = token;
    b = tokenSecret;
  }

  public String a() {
    return a;
  }

  public String b() {
    return b;
  }
}
