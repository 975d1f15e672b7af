package com.twitter.sdk.android.core.internal.a;

import h.ab;
import h.u;
import h.z;

import java.io.IOException;

public class a_2
  implements u
{
  final com.twitter.sdk.android.core.f_2 a;
  
  public a_2(com.twitter.sdk.android.core.f_2 sessionProvider)
  {
    a = sessionProvider;
  }
  
  /**
   * Sets both headers from the token; the Authorization value is the token's c() and d() joined by
   * one space.
   */
  static void a(z.a_2 builder, com.twitter.sdk.android.core.internal.oauth.a_2 token)
  {
    builder.a("Authorization", token.c() + " " + token.d());
    builder.a("x-guest-token", token.a());
  }
  
  @Override
  public ab a(u.a_2 chain)
    throws IOException
  {
    z request = chain.a();
    com.twitter.sdk.android.core.e_2 session = a.a();
    com.twitter.sdk.android.core.internal.oauth.a_2 token;
    if (session == null) {
      token = null;
    } else {
      token = session.a();
    }
    // With no session or no token, the request is sent on unchanged and no headers are added.
    if (token != null)
    {
      z.a_2 builder = request.b();
      a(builder, token);
      return chain.a(builder.a());
    }
    return chain.a(request);
  }
}
