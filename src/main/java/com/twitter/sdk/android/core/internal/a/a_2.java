/*
 * Adds the token headers to each outgoing request when the session provider returns a session
 * holding a token, and otherwise sends the request unchanged. setGuestHeaders is static so c_2 can
 * apply the same headers to a retried request.
 */
package com.twitter.sdk.android.core.internal.a;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

import java.io.IOException;

public class a_2
  implements Interceptor
{
  final com.twitter.sdk.android.core.f_2 sessionProvider;
  
  public a_2(com.twitter.sdk.android.core.f_2 sessionProvider)
  {
    this.sessionProvider = sessionProvider;
  }
  
  static void setGuestHeaders(Request.Builder builder, com.twitter.sdk.android.core.internal.oauth.a_2 token)
  {
    // header replaces any earlier value of the same name, so a request that already has these
    // headers gets them overwritten rather than duplicated.
    builder.header("Authorization", token.c() + " " + token.d());
    builder.header("x-guest-token", token.a());
  }
  
  @Override
  public Response intercept(Interceptor.Chain chain)
    throws IOException
  {
    Request request = chain.request();
    com.twitter.sdk.android.core.e_2 session = sessionProvider.a();
    com.twitter.sdk.android.core.internal.oauth.a_2 token;
    if (session == null) {
      token = null;
    } else {
      token = session.a();
    }
    if (token != null)
    {
      Request.Builder builder = request.newBuilder();
      setGuestHeaders(builder, token);
      return chain.proceed(builder.build());
    }
    return chain.proceed(request);
  }
}
