/*
 * Collects the user's name and email and sends the stored pattern by email through
 * PasscodeEmailTask, with this activity passed to the task as its DataListener so that
 * onDataAction picks the next screen. A mode string set in onCreate from the intent extras selects
 * the flow. Empty mode is first setup (name and email, then the email is sent), email changes the
 * address and resends, and name changes only the name. Name and email are kept in the shared
 * PreferenceStore as SP_USER_NAME and SP_EMAIL, which SecurityQuestions keeps across a reset.
 */
package com.obnotro.activities.activities;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.InputType;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obnotro.R;

import callbacks.DataListener;

import preferences.PreferenceStore;
import utils.PasscodeEmailTask;
import utils.DialogHelper;

public class SendEmail extends AppCompatActivity implements View.OnClickListener, DataListener{

    //********************* variables declaration starts *********************************//

    private EditText emailInput, nameInput;
    private TextView skipView, titleView;
    /**
     * Intent extras, or null when launched without any; onDataAction also reads them to choose how
     * this screen exits.
     */
    private Bundle extras;
    private RelativeLayout emailRow, nameRow;
    private Button submitButton;
    private PreferenceStore prefs;
    private ProgressBar progressBar;
    /**
     * Flow selector: empty by default, or the info extra when fromAddnotes is Yes; onClick acts
     * only on "", "email" and "name", ignoring case.
     */
    private String mode = "";


    //********************* variables declaration ends *********************************//


    /******************************* functions start ******************************************************/

    /**
     *
     * @param emailAddress as string
     *                     to send email to the desired email address.
     */
    private void sendPatternEmail(String emailAddress)
    {
        // Stays empty unless the lock kind is PATTERN, so any other lock stores an empty
        // SP_PATTERN_FOR_EMAIL.
        StringBuilder patternString = new StringBuilder();
        if(prefs.getString("SP_TYPE_PASSWORD", "").equalsIgnoreCase("PATTERN"))
        {
            String mCode = prefs.getString("NUMERIC_PASSWORD", "");
            int[] numericPattern = new int[mCode.length()];
            // Each character of the stored pattern string becomes its digit value, and each value
            // is then written out one higher. Example: "0148" gives 0, 1, 4, 8 and then "1259".
            for (int i = 0; i < mCode.length(); i++)
            {
                numericPattern[i] = mCode.charAt(i) - '0';
            }
            for (int i : numericPattern)
            {
                patternString.append(i + 1);
            }

        }
        // The converted pattern goes into preferences rather than to the task; the task gets only
        // the address, the progress bar and this activity as context and listener.
        prefs.putString("SP_PATTERN_FOR_EMAIL", patternString.toString());
        prefs.apply();
        new PasscodeEmailTask(this, emailAddress, progressBar, this).execute("wassup");

    }


    /**
     *
     * @return as boolean
     * to check the availability of internet connection.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when there is no active network, which counts as
        // unavailable; a network that is still connecting counts as available.
        return connectivityManager.getActiveNetworkInfo() != null && connectivityManager.getActiveNetworkInfo().isConnectedOrConnecting();
    }

    @Override
    public void onDataAction(int responseCode, String email, String passcodeData) {
        if(responseCode != 0)
        {
            // The mail was not sent: the user stays here to try again (or skip).
            DialogHelper.showErrorDialog(this, "The email could not be sent");
        }
        else if(extras == null)
        {
            // Launched without extras, which is the first-setup path: success ends with AddNotes,
            // and finishAffinity closes this activity and those beneath it of the same affinity.
            startActivity(new Intent(SendEmail.this, AddNotes.class));
            finishAffinity();
        }
        else if(extras.getString("PUT_EXTRA_SKIP_VISIBILITY") != null && extras.getString("PUT_EXTRA_SKIP_VISIBILITY").length() != 0)
        {
            // With a non-empty PUT_EXTRA_SKIP_VISIBILITY extra, its value is handed back under
            // MESSAGE with result code AddNotes.RESULT_CODE_SEND_EMAIL instead of starting
            // AddNotes.
            Intent intent=new Intent();
            intent.putExtra("MESSAGE",extras.getString("PUT_EXTRA_SKIP_VISIBILITY"));
            setResult(AddNotes.RESULT_CODE_SEND_EMAIL,intent);
            finish();
        }
        else
        {
            startActivity(new Intent(SendEmail.this, AddNotes.class));
            finishAffinity();
        }

    }

    /**
     * @return as boolean
     * to validate the name & email inputs.
     */
    public boolean validateInputs() {
        // Checks run in order, and the first failure shows its dialog and returns false: empty
        // name, empty email, email format, then network.
        if(nameInput.getText().toString().trim().equals(""))
        {
            DialogHelper.showErrorDialog(this,getString(R.string.enter_your_name));
        }
        else if(emailInput.getText().toString().trim().equals(""))
        {
            DialogHelper.showErrorDialog(this, getString(R.string.enter_your_email));
        }
        else if(!emailInput.getText().toString().trim().matches("[a-zA-Z0-9._-]+@([a-zA-Z0-9-]+\\.)+[a-zA-Z]+"))
        {
            DialogHelper.showErrorDialog(this,getString(R.string.enter_your_correct_email));
        }
        else if(!isNetworkAvailable())
        {
            DialogHelper.showErrorDialog(this, getString(R.string.no_internet_connection));
        }
        else {
            return true;
        }
        return false;
    }
    //************************* functions end ********************************************************//
    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.btn_submit) {

            // First setup: name and email are stored as typed (untrimmed), the keyboard is hidden,
            // the email is sent and the progress bar is shown.
            if (mode.equalsIgnoreCase("")) {
                if (validateInputs()) {
                    prefs.putString("SP_USER_NAME", nameInput.getText().toString());
                    prefs.apply();
                    prefs.putString("SP_EMAIL", emailInput.getText().toString());
                    prefs.apply();
                    InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(emailInput.getWindowToken(), 0);
                    sendPatternEmail(emailInput.getText().toString().trim());
                    progressBar.setVisibility(View.VISIBLE);
                }
            }
            else if (mode.equalsIgnoreCase("email")) {

            // Email-only mode repeats the email and network checks of validateInputs without the
            // name check, and stores the trimmed address.
            if (emailInput.getText().toString().trim().equals("")) {
                DialogHelper.showErrorDialog(this, getString(R.string.enter_your_email));

            } else if (!emailInput.getText().toString().trim().matches("[a-zA-Z0-9._-]+@([a-zA-Z0-9-]+\\.)+[a-zA-Z]+")) {
                DialogHelper.showErrorDialog(this, getString(R.string.enter_your_correct_email));

            } else if (!isNetworkAvailable()) {
                DialogHelper.showErrorDialog(this, getString(R.string.no_internet_connection));

            }
            else{
                prefs.putString("SP_EMAIL", emailInput.getText().toString().trim());
                prefs.apply();
                InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(emailInput.getWindowToken(), 0);
                progressBar.setVisibility(View.VISIBLE);
                sendPatternEmail(emailInput.getText().toString().trim());
            }
        }
    else if(mode.equalsIgnoreCase("name")) {

        // Name-only mode still requires a network connection; it stores the name and finishes
        // without sending anything.
        if (nameInput.getText().toString().trim().equals("")) {
            DialogHelper.showErrorDialog(this, getString(R.string.enter_your_name));
        }
        else if (!isNetworkAvailable()) {
            DialogHelper.showErrorDialog(this, getString(R.string.no_internet_connection));
        }
        else {
            InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(nameInput.getWindowToken(), 0);
            prefs.putString("SP_USER_NAME", nameInput.getText().toString());
            prefs.apply();
            finish();
        }
    }
}
else if(v.getId() == R.id.txt_skip)
        {
            // Skip goes straight to AddNotes without saving or sending anything.
            startActivity(new Intent(SendEmail.this, AddNotes.class));
            finishAffinity();


        }
    }
        @Override

        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_send_email);
            titleView = (TextView) findViewById(R.id.tv_title_msg);
            nameRow = (RelativeLayout) findViewById(R.id.rl_name);
            emailRow = (RelativeLayout) findViewById(R.id.rl_email);
            progressBar = (ProgressBar) findViewById(R.id.pbHeaderProgress);
            submitButton = (Button) findViewById(R.id.btn_submit);
            submitButton.setOnClickListener(this);
            nameInput = (EditText) findViewById(R.id.edit_text_name);
            emailInput = (EditText) findViewById(R.id.edit_text_mail);
            skipView = (TextView) findViewById(R.id.txt_skip);
            skipView.setOnClickListener(this);
            prefs = new PreferenceStore(this);
            nameInput.requestFocus();
            extras = this.getIntent().getExtras();
            // A non-empty PUT_EXTRA_SKIP_VISIBILITY hides the skip link; the same extra later
            // makes onDataAction return a result instead of opening AddNotes.
            if (extras != null) {
                if (extras.getString("PUT_EXTRA_SKIP_VISIBILITY") != null && extras.getString("PUT_EXTRA_SKIP_VISIBILITY").length() != 0) {
                    skipView.setVisibility(View.GONE);
                }
                // When fromAddnotes is Yes, the skip link is hidden and one row is shown: an info
                // value of email shows only the email row, and any other value shows only the name
                // row.
                if (extras.getString("fromAddnotes").equalsIgnoreCase("Yes")) {
                    skipView.setVisibility(View.GONE);
                    mode = extras.getString("info");
                    if(mode.equalsIgnoreCase("email")) {
                        nameRow.setVisibility(View.GONE);
                        titleView.setText("Please enter your email address");
                        emailInput.requestFocus();
                        emailInput.setCursorVisible(true);
                    }
                    else
                    {
                        emailRow.setVisibility(View.GONE);
                        titleView.setText("Please enter your name");
                        nameInput.requestFocus();
                        nameInput.setCursorVisible(true);
                    }
                }
        }

            // Focus listeners show a hint and force the soft keyboard when a field gains focus,
            // and clear the hint when it loses focus.
            nameInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus) {
                        nameInput.setHint(R.string.enter_your_name);
                        final InputMethodManager mgr = (InputMethodManager) SendEmail.this.getSystemService(INPUT_METHOD_SERVICE);
                        mgr.showSoftInput(nameInput, InputMethodManager.SHOW_FORCED);

                    } else {
                        nameInput.setHint("");
                    }

                }
            });

            emailInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus) {

                        emailInput.setHint(R.string.enter_your_email);
                        final InputMethodManager mgr = (InputMethodManager) SendEmail.this.getSystemService(INPUT_METHOD_SERVICE);
                        mgr.showSoftInput(emailInput, InputMethodManager.SHOW_FORCED);
                        // The email keyboard variation is applied when the field gains focus, not
                        // when the view is created.
                        emailInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);

                    } else {
                        emailInput.setHint("");
                    }

                }
            });


    }
}
