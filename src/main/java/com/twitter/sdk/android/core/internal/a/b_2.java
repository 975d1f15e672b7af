package com.twitter.sdk.android.core.internal.a;

import h.ab;
import h.u;

import java.io.IOException;

public class b_2
  implements u
{
  @Override
  public ab a(u.a_2 chain)
    throws IOException
  {
    // The request is sent unchanged; only the status of the response may be rewritten.
    ab response = chain.a(chain.a());
    // A 403 status is reported as 401
    if (response.g() == 403) {
      return response.b().a(401).b();
    }
    return response;
  }
}
