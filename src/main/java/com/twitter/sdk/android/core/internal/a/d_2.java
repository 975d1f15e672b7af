/*
 * Rewrites the query string of each request, then sets an Authorization header computed from the
 * auth config, the session manager's current value, the method, the rewritten URL and any POST
 * form fields. The rewrite happens first so that the header is computed over exactly the URL that
 * is sent.
 */
package com.twitter.sdk.android.core.internal.a;

import com.twitter.sdk.android.core.l;
import com.twitter.sdk.android.core.q;
import com.twitter.sdk.android.core.s;

import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import java.io.IOException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class d_2
  implements Interceptor
{
  final q authConfig;
  final l<? extends s> sessionManager;
  
  public d_2(l<? extends s> sessionManager, q authConfig)
  {
    this.sessionManager = sessionManager;
    this.authConfig = authConfig;
  }
  
  @Override
  public Response intercept(Interceptor.Chain chain)
    throws IOException
  {
    Request original = chain.request();
    Request request = original.newBuilder().url(reencodeQuery(original.url())).build();
    return chain.proceed(request.newBuilder().header("Authorization", authorizationHeader(request)).build());
  }
  
  String authorizationHeader(Request request)
    throws IOException
  {
    return new com.twitter.sdk.android.core.internal.oauth.c_2().a(authConfig, sessionManager.a(), null, request.method(), request.url().toString(), formParams(request));
  }
  
  // Collects the fields of a form-encoded POST body
  Map<String, String> formParams(Request request)
    throws IOException
  {
    // Returns an empty map for non-POST requests and for bodies that are not FormBody; the method check
    // ignores case.
    HashMap<String, String> params = new HashMap<>();
    if ("POST".equals(request.method().toUpperCase(Locale.US)))
    {
      RequestBody body = request.body();
      if ((body instanceof FormBody))
      {
        FormBody form = (FormBody) body;
        int i = 0;
        while (i < form.size())
        {
          params.put(form.name(i), form.value(i));
          i += 1;
        }
      }
    }
    return params;
  }
  
  HttpUrl reencodeQuery(HttpUrl url)
  {
    // query(null) drops the old query. Each decoded name and value is then passed through f_2.c
    // and added back as already encoded, in the original order. Repeated names are kept because
    // querySize counts every pair, and a URL with no query comes back with none.
    HttpUrl.Builder builder = url.newBuilder().query(null);
    int count = url.querySize();
    int i = 0;
    while (i < count)
    {
      builder.addEncodedQueryParameter(f_2.c(url.queryParameterName(i)), f_2.c(url.queryParameterValue(i)));
      i += 1;
    }
    return builder.build();
  }
}
