package mitetra;

import android.os.AsyncTask;

import com.dropbox.core.j_2;

/**
 * Fetches account details in the background and reports to the callback after completion.
 */
public class AccountInfoTask extends AsyncTask<Void, Void, com.dropbox.core.f.n.c_2> {
    private com.dropbox.core.f.a_2 client;

    private AccountInfoCallback callback;
    private Exception exception;

    public interface AccountInfoCallback {
        void onAccountInfo(com.dropbox.core.f.n.c_2 account);
        void onError(Exception error);
    }

    public AccountInfoTask(com.dropbox.core.f.a_2 client, AccountInfoCallback callback) {
        this.client = client;
        this.callback = callback;
    }

    @Override
    protected com.dropbox.core.f.n.c_2 doInBackground(Void... params) {
        try {
            return client.b().a();
        } catch (j_2 e) {
            com.google.c.a.a.a.a.a_2.a(e);
            exception = e;
        }

        return null;
    }

    @Override
    protected void onPostExecute(com.dropbox.core.f.n.c_2 account) {
        super.onPostExecute(account);

        // A null account with no exception still goes to onError, with a null argument.
        if (account != null && exception == null) {
            callback.onAccountInfo(account);
        } else {
            callback.onError(exception);
        }
    }
}
