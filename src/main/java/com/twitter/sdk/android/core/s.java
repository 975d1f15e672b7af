package com.twitter.sdk.android.core;

/** A user session: its OAuth 1.0a token and token secret. */
public class s {
  private final String token;
  private final String tokenSecret;

  public s(String token, String tokenSecret) {
    this.token = token;
    this.tokenSecret = tokenSecret;
  }

  public String a() {
    return token;
  }

  public String b() {
    return tokenSecret;
  }
}
