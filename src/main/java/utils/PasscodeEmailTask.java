/*
 * Sends an email off the main thread. It sends either a bug report from the user's stored address
 * or the stored passcode or pattern to the recipient. The background step only starts an
 * ElasticEmailTask and returns "success" unless something throws first. On failure, onPostExecute
 * hides the progress bar and reports code 1 through the callback. The progress bar is shown before
 * the work begins.
 */
package utils;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;

import com.obnotro.R;
import com.obnotro.activities.activities.ElasticEmailTask;

import callbacks.DataListener;

public class PasscodeEmailTask extends AsyncTask {

    private Context context;
    private preferences.PreferenceStore preferences;
    private String recipient;
    private ProgressBar progressBar;
    private DataListener callback;
    private String result = "success";
    private boolean bugReport = false;


    public PasscodeEmailTask(Context context, String recipient, ProgressBar progressBar, DataListener callback) {
        this.context = context;
        preferences = new preferences.PreferenceStore(context);
        this.recipient = recipient;
        this.progressBar = progressBar;
        this.callback = callback;
    }

    protected String sendInBackground(String... params) {
        try {
            // "bugreport" in any letter case selects the bug report, with params[1] as its body.
            // An empty params array throws here, and the catch turns that into the result.
            if (params != null && params[0].equalsIgnoreCase("bugreport")) {
                bugReport = true;
                sendEmail(progressBar,callback , "Bug Report",params[1], preferences.getString("SP_EMAIL",""), "support@app.example");
            }
            else if(preferences.getString("SP_TYPE_PASSWORD","").equalsIgnoreCase("NUMERIC")) {
                // Send the passcode to the recipient
                bugReport = false;
                sendEmail(progressBar,callback , "AddNote Pattern", context.getResources().getString(R.string.your_passcode_is) + " " + preferences.getString("NUMERIC_PASSWORD", ""), "support@app.example", recipient);
            }
            else {
                // Any password type other than NUMERIC, including an unset one, sends the stored
                // pattern.
                bugReport = false;
                sendEmail(progressBar,callback , "AddNote Pattern", context.getResources().getString(R.string.your_passcode_is) + " " + preferences.getString("SP_PATTERN_FOR_EMAIL", ""), "support@app.example", recipient);

            }



        } catch (Exception e) {
            e.printStackTrace();
            // The exception message replaces "success". A null message still counts as failure,
            // because only the exact string "success" does.
            result = e.getMessage();
        }
        return result;
    }

    void sendEmail(ProgressBar progressBar,DataListener callback,String subject,String message,String from,String to) {


        new ElasticEmailTask(progressBar, this.callback, "demo_account","YOUR_API_KEY", from,
                                    "" , subject,
                                    message, to, "yes",context).execute();

    }

    protected void logResult(String result) {
        super.onPostExecute(result);
        Log.e("GsenderAsync", "onPostExecute: "+result);
        // Takes the failure branch for any result other than "success".
        if (!"success".equals(result)) {
            // The mail task never started, so the callback is told of the failure here.
            progressBar.setVisibility(View.GONE);
            callback.onDataAction(1, "", "");
        }
    }

    @Override
    protected Object doInBackground(Object[] objects) {
        // AsyncTask passes the execute arguments as Object[]. Copying them into String[] throws
        // ArrayStoreException for a non-String argument, outside the send method's try.
        return sendInBackground(java.util.Arrays.copyOf(objects, objects.length, String[].class));
    }

    @Override
    protected void onPostExecute(Object o) {
        logResult((String) o);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        progressBar.setVisibility(View.VISIBLE);
    }
}
