/*
 * Fetches the current Dropbox account on a background thread and reports it to the callback on the
 * main thread. A DbxException is caught in doInBackground and stored, and onPostExecute then
 * routes the result to onAccountInfo or onError.
 */
package mitetra;

import android.os.AsyncTask;

import com.dropbox.core.DbxException;
import com.dropbox.core.v2.DbxClientV2;
import com.dropbox.core.v2.users.FullAccount;

public class AccountInfoTask extends AsyncTask<Void, Void, FullAccount> {
    private DbxClientV2 client;

    private AccountInfoCallback callback;
    private Exception exception;

    public interface AccountInfoCallback {
        void onAccountInfo(FullAccount account);
        void onError(Exception error);
    }

    public AccountInfoTask(DbxClientV2 client, AccountInfoCallback callback) {
        this.client = client;
        this.callback = callback;
    }

    @Override
    protected FullAccount doInBackground(Void... params) {
        try {
            return client.users().getCurrentAccount();
        } catch (DbxException e) {
            e.printStackTrace();
            exception = e;
        }

        // Null is returned on failure. onPostExecute reads the stored exception to pick the error
        // path.
        return null;
    }

    @Override
    protected void onPostExecute(FullAccount account) {
        super.onPostExecute(account);

        // If the call returns null without throwing, onError is called with a null exception.
        if (account != null && exception == null) {
            callback.onAccountInfo(account);
        } else {
            callback.onError(exception);
        }
    }
}
