package mitetra;

import com.dropbox.core.m;

/**
 * Builds one shared request config lazily. If building throws, the error is reported, null is
 * returned, and the next call tries again.
 */
public class DropboxClientHolder {
    private static m client;

    public static m getClient() {
        try {
            if (client == null) {
                // Shared request config with the app's User-Agent and an OkHttp requestor
                client = m.a("DeBxTest/1.0").a(new com.dropbox.core.a.b_2(com.dropbox.core.a.b_2.a())).a();
            }
        } catch (Exception e) {
            com.google.c.a.a.a.a.a_2.a(e);
        }
        return client;
    }
}
