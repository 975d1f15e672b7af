package com.twitter.sdk.android.core.internal.oauth;

/** A guest token: token type, access token and guest token. */
public class a_2 {
  private final String a;
  private final String b;
  private final String c;

  public a_2(String tokenType, String accessToken, String guestToken) {
    a = tokenType;
    b = accessToken;
    c = guestToken;
  }

  public String a() {
    return c;
  }

  public String c() {
    return a;
  }

  public String d() {
    return b;
  }
}
