/*
 * Runs OkHttp clients against a MockWebServer to check two request paths. The first test builds an
 * anonymous provider that hands out one token and then a replacement, and queues two 403 replies.
 * It expects exactly one retry carrying the replacement's headers, a final 401, and the first
 * token passed back once. The second test posts a form, rebuilds an HMAC-SHA1 OAuth 1.0 signature
 * from the recorded request, and compares it with the one in the Authorization header.
 */
package com.twitter.sdk.android.core.internal.a;

import static org.junit.Assert.assertEquals;

import com.twitter.sdk.android.core.e_2;
import com.twitter.sdk.android.core.f_2;
import com.twitter.sdk.android.core.q;
import com.twitter.sdk.android.core.s;
import com.twitter.sdk.android.core.internal.oauth.a_2;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import org.junit.Rule;
import org.junit.Test;

public class InterceptorsTest {
  /**
   * As a JUnit rule, the server starts before each test and shuts down after it, and takeRequest
   * returns requests in arrival order.
   */
  @Rule public final MockWebServer server = new MockWebServer();

  @Test
  public void guestHeadersThen403As401RetriedOnceWithNewToken() throws Exception {
    // Collects each token handed to the two-argument a, so the test can check how often a
    // replacement was asked for and which token was given up.
    List<e_2> expired = new ArrayList<>();
    f_2 provider = new f_2() {
      public e_2 a() { return new e_2(new a_2("bearer", "acc1", "g1")); }
      public e_2 a(e_2 old) { expired.add(old); return new e_2(new a_2("bearer", "acc2", "g2")); }
    };
    // The same provider instance goes to both a_2 and c_2, while b_2 is added as a network
    // interceptor rather than an application one.
    OkHttpClient client = new OkHttpClient.Builder().addInterceptor(new com.twitter.sdk.android.core.internal.a.a_2(provider))
        .addNetworkInterceptor(new b_2()).authenticator(new c_2(provider)).build();
    // The second 403 is expected to reach the caller as 401, which shows that no further retry
    // follows the first.
    server.enqueue(new MockResponse().setResponseCode(403));
    server.enqueue(new MockResponse().setResponseCode(403));

    try (Response response = client.newCall(new Request.Builder().url(server.url("/t")).build()).execute()) {
      assertEquals(401, response.code());
    }
    // A count of 2 means one original request and one retry, never a third.
    assertEquals(2, server.getRequestCount());
    RecordedRequest first = server.takeRequest();
    assertEquals("bearer acc1", first.getHeader("Authorization"));
    assertEquals("g1", first.getHeader("x-guest-token"));
    RecordedRequest retry = server.takeRequest();
    assertEquals("bearer acc2", retry.getHeader("Authorization"));
    assertEquals("g2", retry.getHeader("x-guest-token"));
    assertEquals(1, expired.size());
    // The token passed back must be the first one; joining its c(), d() and a() must give "bearer
    // acc1 g1".
    a_2 old = expired.get(0).a();
    assertEquals("bearer acc1 g1", old.c() + " " + old.d() + " " + old.a());
  }

  @Test
  public void signedRequestSignatureChecks() throws Exception {
    s session = new s("tok", "tok secret");
    OkHttpClient client = new OkHttpClient.Builder()
        .addInterceptor(new d_2(() -> session, new q("ckey", "c secret"))).build();
    server.enqueue(new MockResponse());
    // The status holds spaces and a plus, and the query holds a space, a tilde and an asterisk, so
    // the check covers characters that form encoding and OAuth encoding treat differently.
    FormBody form = new FormBody.Builder().add("status", "Hello Ladies + Gentlemen, a signed OAuth request!").build();
    client.newCall(new Request.Builder().url(server.url("/1/update.json?include_entities=true&q=a b~*")).post(form)
        .build()).execute().close();

    RecordedRequest sent = server.takeRequest();
    Map<String, String> oauth = new TreeMap<>();
    // Drops the "OAuth " prefix, splits the header into key="value" pairs, strips the quotes and
    // URL-decodes each value; the TreeMap keeps the pairs sorted by key.
    for (String p : sent.getHeader("Authorization").substring("OAuth ".length()).split(", ")) {
      String[] kv = p.split("=", 2);
      oauth.put(kv[0], URLDecoder.decode(kv[1].substring(1, kv[1].length() - 1), "UTF-8"));
    }
    assertEquals("ckey tok HMAC-SHA1 1.0", oauth.get("oauth_consumer_key") + " " + oauth.get("oauth_token")
        + " " + oauth.get("oauth_signature_method") + " " + oauth.get("oauth_version"));
    // The signature is removed because it is not part of the text it signs.
    String signature = oauth.remove("oauth_signature");

    List<String> params = new ArrayList<>();
    String path = sent.getPath();
    // Query and form parameters are decoded and then re-encoded with enc, so both sources share
    // one encoding before they are sorted with the oauth pairs.
    for (String raw : (path.substring(path.indexOf('?') + 1) + "&" + sent.getBody().readUtf8()).split("&")) {
      String[] kv = raw.split("=", 2);
      params.add(enc(URLDecoder.decode(kv[0], "UTF-8")) + "=" + enc(URLDecoder.decode(kv[1], "UTF-8")));
    }
    for (Map.Entry<String, String> e : oauth.entrySet()) params.add(enc(e.getKey()) + "=" + enc(e.getValue()));
    // Sorts the encoded pairs as whole strings to give the base string's parameter order.
    params.sort(null);
    // The base string is the method, the encoded URL without its query, and the joined pairs
    // encoded again, so each % from the first pass becomes %25.
    String base = "POST&" + enc("http://" + server.getHostName() + ":" + server.getPort() + "/1/update.json")
        + "&" + enc(String.join("&", params));
    Mac mac = Mac.getInstance("HmacSHA1");
    // The key is the consumer secret and the token secret, each percent-encoded (a space becomes
    // %20), joined by '&'.
    mac.init(new SecretKeySpec("c%20secret&tok%20secret".getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
    assertEquals(Base64.getEncoder().encodeToString(mac.doFinal(base.getBytes(StandardCharsets.UTF_8))), signature);
  }

  /**
   * Percent-encodes each UTF-8 byte: ASCII letters, digits and -._~ pass through, and every other
   * byte becomes %XX in upper case, so a space gives %20 and '+' gives %2B.
   */
  private static String enc(String s) {
    StringBuilder out = new StringBuilder();
    for (byte b : s.getBytes(StandardCharsets.UTF_8)) {
      // Bytes are masked to 0 to 255, so a byte of a multi-byte character becomes a char of 128 or
      // more. Character.isLetterOrDigit may accept it, but c < 128 sends it to %XX, so é gives
      // %C3%A9.
      char c = (char) (b & 0xff);
      if (Character.isLetterOrDigit(c) && c < 128 || "-._~".indexOf(c) >= 0) out.append(c);
      else out.append(String.format("%%%02X", b & 0xff));
    }
    return out.toString();
  }
}
