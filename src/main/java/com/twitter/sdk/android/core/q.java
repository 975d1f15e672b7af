/*
 * Immutable consumer credentials: c_2 puts a() into oauth_consumer_key and b() first in the
 * signing key.
 */
package com.twitter.sdk.android.core;

/** The app's consumer key and secret. */
public class q {
  private final String consumerKey;
  private final String consumerSecret;

  public q(String consumerKey, String consumerSecret) {
    this.consumerKey = consumerKey;
    this.consumerSecret = consumerSecret;
  }

  public String a() {
    return consumerKey;
  }

  public String b() {
    return consumerSecret;
  }
}
