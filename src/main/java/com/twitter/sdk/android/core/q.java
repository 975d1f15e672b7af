package com.twitter.sdk.android.core;

/** The app's consumer key and secret. */
public class q {
  private final String a;
  private final String b;

  public q(String consumerKey, String consumerSecret) {
    a = consumerKey;
    b = consumerSecret;
  }

  public String a() {
    return a;
  }

  public String b() {
    return b;
  }
}
