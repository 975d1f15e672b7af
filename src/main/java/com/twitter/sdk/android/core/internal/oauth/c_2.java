/*
 * Produces an Authorization header value: it gathers the oauth_ parameters, merges them with the
 * URL's query and the form parameters into the signature base string, signs that with the consumer
 * and token secrets, and writes the oauth_ parameters plus the signature as a comma-separated
 * header.
 */
package com.twitter.sdk.android.core.internal.oauth;

import com.twitter.sdk.android.core.internal.a.f_2;
import com.twitter.sdk.android.core.q;
import com.twitter.sdk.android.core.s;

import java.math.BigInteger;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

import okhttp3.HttpUrl;
import okio.ByteString;

/** Builds the OAuth 1.0a Authorization header of a request (RFC 5849, HMAC-SHA1). */
public class c_2 {
  private static final SecureRandom random = new SecureRandom();

  public String a(q authConfig, s session, String callback, String method, String url, Map<String, String> postParams) {
    Map<String, String> oauth = new TreeMap<>();
    if (callback != null) {
      oauth.put("oauth_callback", callback);
    }
    oauth.put("oauth_consumer_key", authConfig.a());
    // 130 random bits written in base 32, giving a fresh nonce on every call.
    oauth.put("oauth_nonce", new BigInteger(130, random).toString(32));
    oauth.put("oauth_signature_method", "HMAC-SHA1");
    // Seconds since the epoch.
    oauth.put("oauth_timestamp", Long.toString(System.currentTimeMillis() / 1000));
    if (session != null) {
      oauth.put("oauth_token", session.a());
    }
    oauth.put("oauth_version", "1.0");

    HttpUrl u = HttpUrl.parse(url);
    List<String[]> params = new ArrayList<>();
    for (int i = 0; i < u.querySize(); i++) {
      String value = u.queryParameterValue(i);
      // A query name without a value is signed with an empty value.
      params.add(new String[] {f_2.c(u.queryParameterName(i)), value == null ? "" : f_2.c(value)});
    }
    // postParams must not be null; an empty map adds nothing.
    List<Map.Entry<String, String>> entries = new ArrayList<>(postParams.entrySet());
    entries.addAll(oauth.entrySet());
    for (Map.Entry<String, String> e : entries) {
      params.add(new String[] {f_2.c(e.getKey()), f_2.c(e.getValue())});
    }
    // Sorted by encoded name, then by encoded value for repeated names.
    Collections.sort(params, (x, y) -> x[0].equals(y[0]) ? x[1].compareTo(y[1]) : x[0].compareTo(y[0]));
    StringBuilder normalized = new StringBuilder();
    for (String[] p : params) {
      normalized.append(normalized.length() == 0 ? "" : "&").append(p[0]).append('=').append(p[1]);
    }
    String baseUri = u.scheme() + "://" + u.host()
        + (u.port() == HttpUrl.defaultPort(u.scheme()) ? "" : ":" + u.port()) + u.encodedPath();
    // The normalized parameters are encoded a second time inside the base string.
    String base = method.toUpperCase(Locale.US) + "&" + f_2.c(baseUri) + "&" + f_2.c(normalized.toString());
    // Without a session the key ends in "&" with nothing after it.
    String key = f_2.c(authConfig.b()) + "&" + (session == null ? "" : f_2.c(session.b()));
    // Added only after the base string is built, so the signature never covers itself.
    oauth.put("oauth_signature", ByteString.encodeUtf8(base).hmacSha1(ByteString.encodeUtf8(key)).base64());

    StringBuilder header = new StringBuilder("OAuth ");
    for (Map.Entry<String, String> e : oauth.entrySet()) {
      // "OAuth " is 6 characters long, so the first entry gets no separator; the TreeMap keeps the
      // entries in name order.
      header.append(header.length() == 6 ? "" : ", ").append(f_2.c(e.getKey())).append("=\"").append(f_2.c(e.getValue())).append('"');
    }
    return header.toString();
  }
}
