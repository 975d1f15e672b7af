/*
 * Immutable holder of three token strings, all set once in the constructor.
 */
package com.twitter.sdk.android.core.internal.oauth;

/** A guest token: token type, access token and guest token. */
public class a_2 {
  private final String tokenType;
  private final String accessToken;
  private final String guestToken;

  public a_2(String tokenType, String accessToken, String guestToken) {
    this.tokenType = tokenType;
    this.accessToken = accessToken;
    this.guestToken = guestToken;
  }

  /**
   * a() returns the guest token, c() the token type and d() the access token.
   */
  public String a() {
    return guestToken;
  }

  public String c() {
    return tokenType;
  }

  public String d() {
    return accessToken;
  }
}
