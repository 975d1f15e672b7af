package com.twitter.sdk.android.core.internal.a;

import h.ab;
import h.ad;
import h.s;
import h.z;

import java.io.IOException;

/**
 * On a challenge, rebuilds a session from the failed request's headers and passes it to the
 * session provider. If the provider returns a token, the request is retried with that token's
 * headers.
 */
public class c_2
  implements h.b_2
{
  final com.twitter.sdk.android.core.f_2 a;
  
  public c_2(com.twitter.sdk.android.core.f_2 sessionProvider)
  {
    a = sessionProvider;
  }
  
  z a(ab response)
  {
    if (c(response))
    {
      com.twitter.sdk.android.core.e_2 session = a.a(b(response));
      com.twitter.sdk.android.core.internal.oauth.a_2 token;
      if (session == null) {
        token = null;
      } else {
        token = session.a();
      }
      if (token != null) {
        return a(response.d(), token);
      }
    }
    // Null when the response was already a retry, or when no token came back.
    return null;
  }
  
  @Override
  public z a(ad route, ab response)
    throws IOException
  {
    return a(response);
  }
  
  z a(z request, com.twitter.sdk.android.core.internal.oauth.a_2 token)
  {
    z.a_2 builder = request.b();
    com.twitter.sdk.android.core.internal.a.a_2.a(builder, token);
    return builder.a();
  }
  
  com.twitter.sdk.android.core.e_2 b(ab response)
  {
    s headers = response.d().f();
    String authorization = headers.a("Authorization");
    String guestToken = headers.a("x-guest-token");
    if ((authorization != null) && (guestToken != null)) {
      // Only the exact lowercase "bearer " prefix is stripped, so only the bare token value is
      // kept.
      return new com.twitter.sdk.android.core.e_2(new com.twitter.sdk.android.core.internal.oauth.a_2("bearer", authorization.replace("bearer ", ""), guestToken));
    }
    return null;
  }
  
  // Only the first response in a chain may be retried
  boolean c(ab response)
  {
    // Counts this response plus each earlier one reached through m(). For example, a first retry
    // gives 2, which fails the check, so a request is retried at most once.
    int count = 1;
    for (;;)
    {
      response = response.m();
      if (response == null) {
        break;
      }
      count += 1;
    }
    return count < 2;
  }
}
