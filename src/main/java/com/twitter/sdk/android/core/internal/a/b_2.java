/*
 * Passes each request on and changes a 403 response status to 401. The response body and headers
 * are kept.
 */
package com.twitter.sdk.android.core.internal.a;

import okhttp3.Interceptor;
import okhttp3.Response;

import java.io.IOException;

public class b_2
  implements Interceptor
{
  @Override
  public Response intercept(Interceptor.Chain chain)
    throws IOException
  {
    Response response = chain.proceed(chain.request());
    // A 403 status is reported as 401
    if (response.code() == 403) {
      return response.newBuilder().code(401).build();
    }
    return response;
  }
}
