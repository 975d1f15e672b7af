package mitetra;

public class DropboxSession {

    private static com.dropbox.core.f.a_2 client;

    public static com.dropbox.core.f.a_2 getClient() {
        if (client == null) {
            throw new IllegalStateException("Client not initialized.");
        }
        return client;
    }

    /**
     * The credential is rebuilt with -1L in place of its second value. Only the first call sets
     * the client, and getClient throws IllegalStateException until then.
     */
    public static void initClient(com.dropbox.core.c.a_2 cred) {
        try {
            cred = new com.dropbox.core.c.a_2(
                    cred.a(),
                    Long.valueOf(-1L),
                    cred.d(),
                    cred.c()
            );
            if (client == null) {
                client = new com.dropbox.core.f.a_2(DropboxClientHolder.getClient(), cred);
            }
        } catch (Exception e) {
            com.google.c.a.a.a.a.a_2.a(e);
        }
    }
}
