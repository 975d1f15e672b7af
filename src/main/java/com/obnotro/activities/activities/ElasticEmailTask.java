/*
 * Sends one email through the Elastic Email HTTP send endpoint off the UI thread and reports the
 * outcome back to the UI. Every message field is fixed in the constructor. doInBackground runs
 * sendEmail on a worker thread, which posts a form-encoded body and returns the first line of the
 * reply, or an empty string on any failure. onPostExecute then passes that string to showResult on
 * the UI thread, which hides the progress bar, may show a toast and notifies the listener. Each
 * instance can run only once, because an AsyncTask cannot be executed twice.
 */
package com.obnotro.activities.activities;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import callbacks.DataListener;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;

public class ElasticEmailTask extends AsyncTask<String, Void, String> {

    /**
     * sendEmail returns this whenever building, sending or reading fails, so callers get an empty
     * string instead of an exception.
     */
    private String defaultResult = "";
    private String apiKey, fromAddress, fromName, subject, bodyHtml, recipient, isTransactional, username;
    private ProgressBar progressBar;
    private Context context;

    private DataListener resultListener;

    /**
     * The constructor only stores the values and validates none of them; a null field later makes
     * URLEncoder.encode throw inside sendEmail, which turns into the empty result.
     */
    public ElasticEmailTask(ProgressBar progressBar, DataListener resultListener,
                            String username, String apiKey, String fromAddress, String fromName,
                            String subject, String bodyHtml, String recipient, String isTransactional
            , Context context) {
        this.username = username;
        this.apiKey = apiKey;
        this.fromAddress = fromAddress;
        this.fromName = fromName;
        this.subject = subject;
        this.bodyHtml = bodyHtml;
        this.recipient = recipient;
        this.isTransactional = isTransactional;
        this.context = context;

        this.resultListener = resultListener;
        this.progressBar = progressBar;
    }

    /**
     * The varargs are ignored, and every value comes from the fields. postData first holds the
     * request body and is then reused to hold the reply line.
     */
    protected String sendEmail(String... params) {
        String postData = defaultResult;
        OutputStreamWriter writer = null;
        BufferedReader reader = null;
        try {
            // Each value is percent-encoded as UTF-8 so that reserved characters cannot break the
            // key=value&key=value form; for example, a subject of Bug Report is sent as
            // Bug+Report.
            postData = "apikey=" + URLEncoder.encode(apiKey, "UTF-8");
            postData += "&from=" + URLEncoder.encode(fromAddress, "UTF-8");
            postData += "&fromName=" + URLEncoder.encode(fromName, "UTF-8");
            postData += "&subject=" + URLEncoder.encode(subject, "UTF-8");
            postData += "&bodyHtml=" + URLEncoder.encode(bodyHtml, "UTF-8");
            postData += "&to=" + URLEncoder.encode(recipient, "UTF-8");
            postData += "&isTransactional=" + URLEncoder.encode(isTransactional, "UTF-8");


            URL url = new URL("https://api.elasticemail.com/v2/email/send");
            URLConnection conn = url.openConnection();

            // Enabling output makes the HTTP connection send a POST that carries the body written
            // below.
            conn.setDoOutput(true);

            // The writer uses the platform default charset, which does not matter here because the
            // encoded body is plain ASCII.
            writer = new OutputStreamWriter(conn.getOutputStream());

            writer.write(postData);
            writer.flush();

            // If the server answers with an HTTP error status, getInputStream throws, the catch
            // runs and the result becomes empty.
            reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
            // Only the first line of the reply is kept. readLine returns null for an empty body,
            // and showResult treats null as a failure.
            String line = reader.readLine();


            postData = line;

            writer.close();
            reader.close();
        } catch (Exception ex) {
            ex.printStackTrace();
            postData = defaultResult;
        }
        finally {
            // The streams are closed on the failure path too.
            try {
                if (writer != null) writer.close();
                if (reader != null) reader.close();
            } catch (Exception ignored) {
            }
        }
        return postData;
    }

    /**
     * This method touches views and shows a toast, so it must run on the UI thread, as it does
     * when onPostExecute calls it.
     */
    protected void showResult(String result) {
        super.onPostExecute(result);
        Log.e("ElasticEmailClient", "onPostExecute: " + result);
        // The service answers {"success":true,...} for a sent mail; an empty result is a failure.
        boolean sent = result != null && result.contains("\"success\":true");
        // The success toast is shown for a sent mail whose subject is "Bug Report", ignoring case.
        if (sent && subject.equalsIgnoreCase("Bug Report"))
            Toast.makeText(context, "Bug report successfully send", Toast.LENGTH_SHORT).show();
        progressBar.setVisibility(View.GONE);
        // The listener receives 0 for a sent mail and 1 for a failure, with "" and "", never the response.
        resultListener.onDataAction(sent ? 0 : 1, "", "");
    }

    @Override
    protected String doInBackground(String... params) {
        return sendEmail(params);
    }

    @Override
    protected void onPostExecute(String result) {
        showResult(result);
    }
}
