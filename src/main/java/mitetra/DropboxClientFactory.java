package mitetra;

import com.dropbox.core.m;

public class DropboxClientFactory {

    /**
     * Builds a new client on every call. Nothing is cached, so each caller gets its own instance.
     */
    public static com.dropbox.core.f.a_2 createClient(String accessToken) {
        // Request config with the app's User-Agent string and a fixed locale
        m requestConfig = new m("DeBxTest/1.0", "en_US");

        // Client for API calls made with the given access token
        com.dropbox.core.f.a_2 client = new com.dropbox.core.f.a_2(requestConfig, accessToken);

        return client;
    }


}
