/*
 * OkHttp authenticator that retries a rejected request once with fresh token headers. authenticate
 * hands the response to retryWithNewToken, which rebuilds a session from the failed request's own
 * headers and passes it to sessionProvider.a to get a session back. If that session yields a
 * token, it copies the request with headers set by a_2.setGuestHeaders.
 */
package com.twitter.sdk.android.core.internal.a;

import okhttp3.Authenticator;
import okhttp3.Headers;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.Route;

import java.io.IOException;

public class c_2
  implements Authenticator
{
  final com.twitter.sdk.android.core.f_2 sessionProvider;
  
  public c_2(com.twitter.sdk.android.core.f_2 sessionProvider)
  {
    this.sessionProvider = sessionProvider;
  }
  
  Request retryWithNewToken(Response response)
  {
    // Returning null tells OkHttp not to retry. That happens on a repeat failure, on a missing
    // session and on a session without a token.
    if (isFirstAttempt(response))
    {
      com.twitter.sdk.android.core.e_2 session = sessionProvider.a(sessionFromRequest(response));
      com.twitter.sdk.android.core.internal.oauth.a_2 token;
      if (session == null) {
        token = null;
      } else {
        token = session.a();
      }
      if (token != null) {
        return withGuestHeaders(response.request(), token);
      }
    }
    return null;
  }
  
  @Override
  public Request authenticate(Route route, Response response)
    throws IOException
  {
    return retryWithNewToken(response);
  }
  
  Request withGuestHeaders(Request request, com.twitter.sdk.android.core.internal.oauth.a_2 token)
  {
    Request.Builder builder = request.newBuilder();
    com.twitter.sdk.android.core.internal.a.a_2.setGuestHeaders(builder, token);
    return builder.build();
  }
  
  com.twitter.sdk.android.core.e_2 sessionFromRequest(Response response)
  {
    Headers headers = response.request().headers();
    String authorization = headers.get("Authorization");
    String guestToken = headers.get("x-guest-token");
    // Both headers must be present. Only the lowercase prefix bearer followed by a space is
    // removed, so an Authorization value of bearer abc becomes abc, while Bearer abc is passed on
    // unchanged.
    if ((authorization != null) && (guestToken != null)) {
      return new com.twitter.sdk.android.core.e_2(new com.twitter.sdk.android.core.internal.oauth.a_2("bearer", authorization.replace("bearer ", ""), guestToken));
    }
    return null;
  }
  
  // Only the first response in a chain may be retried
  boolean isFirstAttempt(Response response)
  {
    // Counts this response plus each earlier one reached through priorResponse(). For example, a
    // first retry gives 2, which fails the check, so a request is retried at most once.
    int count = 1;
    for (;;)
    {
      response = response.priorResponse();
      if (response == null) {
        break;
      }
      count += 1;
    }
    return count < 2;
  }
}
