/*
 * Keeps one static Dropbox client for the whole process. initClient must run before getClient, or
 * getClient throws IllegalStateException.
 */
package mitetra;

import com.dropbox.core.oauth.DbxCredential;
import com.dropbox.core.v2.DbxClientV2;

public class DropboxSession {

    private static DbxClientV2 client;

    public static DbxClientV2 getClient() {
        if (client == null) {
            throw new IllegalStateException("Client not initialized.");
        }
        return client;
    }

    public static void initClient(DbxCredential cred) {
        try {
            // The credential is rebuilt with the same access token, refresh token and app key, but
            // with an expiry of -1L.
            cred = new DbxCredential(
                    cred.getAccessToken(),
                    -1L,
                    cred.getRefreshToken(),
                    cred.getAppKey()
            );
            // Only the first successful call creates the client. Later calls with other
            // credentials leave it unchanged.
            if (client == null) {
                client = new DbxClientV2(DropboxClientHolder.getClient(), cred);
            }
        } catch (Exception e) {
            // A failure is only printed, so the client stays null and getClient keeps throwing.
            e.printStackTrace();
        }
    }
}
