package mitetra;

import com.dropbox.core.DbxRequestConfig;
import com.dropbox.core.v2.DbxClientV2;

public class DropboxClientFactory {

    /**
     * Builds a new client on every call. Nothing is cached, so each caller gets its own instance.
     */
    public static DbxClientV2 createClient(String accessToken) {
        // Request config with the app's User-Agent string and a fixed locale
        DbxRequestConfig requestConfig = new DbxRequestConfig("DeBxTest/1.0", "en_US");

        // Client for API calls made with the given access token
        DbxClientV2 client = new DbxClientV2(requestConfig, accessToken);

        return client;
    }


}
