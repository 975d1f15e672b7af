package com.twitter.sdk.android.core.internal.a;

import com.twitter.sdk.android.core.l;
import com.twitter.sdk.android.core.q;
import com.twitter.sdk.android.core.s;

import h.aa;
import h.ab;
import h.t;
import h.u;
import h.z;

import java.io.IOException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class d_2
  implements u
{
  final q b;
  final l<? extends s> a;
  
  public d_2(l<? extends s> sessionManager, q authConfig)
  {
    a = sessionManager;
    b = authConfig;
  }
  
  @Override
  public ab a(u.a_2 chain)
    throws IOException
  {
    z original = chain.a();
    // The URL is rebuilt with re-encoded query parameters before signing, so the signature covers
    // the same URL that is sent.
    z request = original.b().a(a(original.d())).a();
    return chain.a(request.b().a("Authorization", a(request)).a());
  }
  
  String a(z request)
    throws IOException
  {
    return new com.twitter.sdk.android.core.internal.oauth.c_2().a(b, a.a(), null, request.e(), request.d().toString(), b(request));
  }
  
  // Collects the fields of a form-encoded POST body
  Map<String, String> b(z request)
    throws IOException
  {
    // Returns an empty map for non-POST requests and for bodies that are not h.q; the method check
    // ignores case.
    HashMap<String, String> params = new HashMap<>();
    if ("POST".equals(request.e().toUpperCase(Locale.US)))
    {
      aa body = request.g();
      if ((body instanceof h.q))
      {
        h.q form = (h.q) body;
        int i = 0;
        while (i < form.a())
        {
          params.put(form.a(i), form.c(i));
          i += 1;
        }
      }
    }
    return params;
  }
  
  t a(t url)
  {
    // Clears the query, then adds every pair back in its original order after passing it through
    // f_2.c.
    t.a_2 builder = url.l().j(null);
    int count = url.i();
    int i = 0;
    while (i < count)
    {
      builder.b(f_2.c(url.a(i)), f_2.c(url.b(i)));
      i += 1;
    }
    return builder.c();
  }
}
