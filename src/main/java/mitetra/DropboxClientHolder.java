/*
 * Lazily builds one shared DbxRequestConfig that sends requests through an OkHttp client. Later
 * calls return the same instance.
 */
package mitetra;

import com.dropbox.core.DbxRequestConfig;
import com.dropbox.core.http.OkHttp3Requestor;

public class DropboxClientHolder {
    private static DbxRequestConfig client;

    public static DbxRequestConfig getClient() {
        try {
            if (client == null) {
                // Shared request config with the app's User-Agent and an OkHttp requestor
                client = DbxRequestConfig.newBuilder("DeBxTest/1.0").withHttpRequestor(new OkHttp3Requestor(OkHttp3Requestor.defaultOkHttpClient())).build();
            }
        } catch (Exception e) {
            // If building throws, the exception is printed and null is returned, and the next call
            // tries to build again.
            e.printStackTrace();
        }
        return client;
    }
}
