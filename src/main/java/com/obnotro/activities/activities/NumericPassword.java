/*
 * Screen for entering, creating or changing a numeric passcode kept in PreferenceStore under
 * NUMERIC_PASSWORD, with SP_TYPE_PASSWORD recording the chosen lock type. The Continue button
 * drives each flow as a small state machine. Its current step is read back from the button's own
 * label (Continue, Done, Submit), or from the step field when a pattern lock is being replaced.
 * The change_pwd extra and the stored type pick the flow: unlocking, first-time setup with
 * re-entry, changing a numeric code, or replacing a pattern. Completed flows commit preferences
 * and leave with finishAffinity, while the forget link and repeated misses open SecurityQuestions
 * when answers exist.
 */
package com.obnotro.activities.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.obnotro.R;

import preferences.PreferenceStore;
import utils.DialogHelper;
import utils.GlobalFlags;

public class NumericPassword extends AppCompatActivity implements View.OnClickListener {
    private TextView forgetTxtView;
    private EditText passwordEditTxt;
    /**
     * Wrong entries made in this activity instance; it starts again from zero whenever the
     * activity is recreated.
     */
    private int numberOFAttempts = 0;
    private Button cancelBtn, continueBtn;
    private PreferenceStore prefs;
    /**
     * Set from the change_pwd extra; it selects the change flows in onClick.
     */
    private boolean changingPwd = false;
    /**
     * Holds the first entry of a new passcode until the re-entry is compared with it.
     */
    private String confirmPassword = "";
    /**
     * Used only when replacing a pattern lock: 1 before the first entry, 2 while waiting for the
     * re-entry.
     */
    int step = 1;
    private TextView enterYourPasswordtxt;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_numeric_password);

        enterYourPasswordtxt = (TextView) findViewById(R.id.txt_enter_your_password);
        passwordEditTxt = (EditText) findViewById(R.id.edit_password);
        forgetTxtView = (TextView) findViewById(R.id.txt_forget);
        forgetTxtView.setOnClickListener(this);

        cancelBtn = (Button) findViewById(R.id.btn_cancel);
        continueBtn = (Button) findViewById(R.id.btn_continue);
        passwordEditTxt.setGravity(Gravity.CENTER_HORIZONTAL);
        cancelBtn.setOnClickListener(this);
        continueBtn.setOnClickListener(this);
        prefs = new PreferenceStore(NumericPassword.this);

        Intent intent = getIntent();
        // With change_pwd present, the old-password prompt is shown only when the current lock is
        // numeric.
        if (intent.getStringExtra("change_pwd") != null && intent.getStringExtra("change_pwd").length() != 0) {
            changingPwd = true;
            if (prefs.getString("SP_TYPE_PASSWORD","").equalsIgnoreCase("NUMERIC")) {
                enterYourPasswordtxt.setText(getResources().getString(R.string.enter_your_old_password));
            }

        } else {
            // The forget link appears only when a numeric passcode already exists and no change
            // was requested.
            if(prefs.getString("NUMERIC_PASSWORD","").length()!=0){
                forgetTxtView.setVisibility(View.VISIBLE);
            }
        }

    }

    @Override
    public void onBackPressed() {
        // Only an unconfirmed first entry (no passcode type stored yet) is dropped.
        if (prefs.getString("SP_TYPE_PASSWORD","").length() == 0) {
            // First-time setup writes the first entry to NUMERIC_PASSWORD before it is confirmed,
            // so leaving at that point clears it again.
            prefs.putString("NUMERIC_PASSWORD","");
            prefs.commit();
        }
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        // Both branches do the same: clear the field, hide the keyboard and close without saving.
        if (v.getId() == R.id.btn_cancel) {
            if (changingPwd) {
                passwordEditTxt.setText("");
                DialogHelper.hideKeyboard(NumericPassword.this);
                finish();
            } else {
                passwordEditTxt.setText("");
                DialogHelper.hideKeyboard(NumericPassword.this);
                finish();
            }
        } else if (v.getId() == R.id.btn_continue) {
            // Replacing a pattern lock: no old code is asked for. The first entry is held in
            // confirmPassword, not in preferences, and the code and type are written only after
            // the re-entry matches.
            if(changingPwd && prefs.getString("SP_TYPE_PASSWORD","").equalsIgnoreCase("PATTERN")){
                if(passwordEditTxt.getText().toString().trim().isEmpty()){
                    // The button label tells which of the two entries is missing.
                    if(continueBtn.getText().toString().trim().equalsIgnoreCase("Continue")){
                        Toast.makeText(NumericPassword.this, "Please enter your password", Toast.LENGTH_SHORT).show();
                    }
                    else{
                        Toast.makeText(NumericPassword.this, "Please enter your confirm password", Toast.LENGTH_SHORT).show();

                    }
                }
                else if(step==1){
                    continueBtn.setText(R.string.done);
                    enterYourPasswordtxt.setText(R.string.reenter_your_password);
                    confirmPassword = passwordEditTxt.getText().toString().trim();
                    passwordEditTxt.getText().clear();
                    InputMethodManager imgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    // Reopens the soft keyboard for the re-entry.
                    imgr.showSoftInput(passwordEditTxt, InputMethodManager.SHOW_FORCED);
                    step = 2;
                }
                else if(!confirmPassword.equals(passwordEditTxt.getText().toString().trim())){
                    Toast.makeText(NumericPassword.this, "Confirm password is not matching with new password", Toast.LENGTH_SHORT).show();
                }
                else{
                    DialogHelper.hideKeyboard(NumericPassword.this);
                    passwordEditTxt.getText().clear();
                    prefs.putString("NUMERIC_PASSWORD", confirmPassword);
                    prefs.putString("SP_TYPE_PASSWORD", "NUMERIC");
                    prefs.commit();
                    startActivity(new Intent(NumericPassword.this, AddNotes.class));
                    overridePendingTransition(R.anim.side_slide1, R.anim.side_slide2);
                    // finishAffinity also closes the activities below this one in the task, so
                    // back does not return to the passcode screens.
                    finishAffinity();
                }
            }
            else {

                // Changing a numeric code takes three steps marked by the label. Continue checks
                // the old code, Done takes the new one, and Submit compares the re-entry. Example:
                // old 1234, then 5678 twice, stores 5678; a wrong re-entry leaves the label on
                // Submit so the user can retry.
                if (changingPwd && prefs.getString("SP_TYPE_PASSWORD","").equalsIgnoreCase("NUMERIC")) {

                    if (passwordEditTxt.getText().toString().trim().isEmpty()) {
                        if (continueBtn.getText().toString().trim().equalsIgnoreCase("Continue")) {
                            Toast.makeText(NumericPassword.this, "Please enter your old password", Toast.LENGTH_SHORT).show();

                        } else if (continueBtn.getText().toString().trim().equalsIgnoreCase("Done")) {
                            Toast.makeText(NumericPassword.this, "Please enter your new password", Toast.LENGTH_SHORT).show();

                        } else if (continueBtn.getText().toString().trim().equalsIgnoreCase("Submit")) {
                            Toast.makeText(NumericPassword.this, "Please enter your confirm password", Toast.LENGTH_SHORT).show();

                        }
                    } else {

                        if (prefs.getString("SP_TYPE_PASSWORD","").equalsIgnoreCase("NUMERIC")) {
                            if (continueBtn.getText().toString().trim().equalsIgnoreCase("Continue")) {
                                String oldPassword = prefs.getString("NUMERIC_PASSWORD","");
                                if (oldPassword.equals(passwordEditTxt.getText().toString().trim())) {
                                    continueBtn.setText(getResources().getString(R.string.done));
                                    enterYourPasswordtxt.setText(getResources().getString(R.string.enter_your_new_password));
                                    passwordEditTxt.getText().clear();
                                    InputMethodManager imgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                                    imgr.showSoftInput(passwordEditTxt, InputMethodManager.SHOW_FORCED);
                                } else {
                                    Toast.makeText(NumericPassword.this, "Please enter correct old password", Toast.LENGTH_SHORT).show();
                                }
                            } else if (continueBtn.getText().toString().trim().equalsIgnoreCase("Done")) {
                                confirmPassword = passwordEditTxt.getText().toString().trim();
                                continueBtn.setText(getResources().getString(R.string.submit));
                                enterYourPasswordtxt.setText(getResources().getString(R.string.enter_your_confirm_password));
                                passwordEditTxt.getText().clear();
                                InputMethodManager imgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                                imgr.showSoftInput(passwordEditTxt, InputMethodManager.SHOW_FORCED);
                            } else if (continueBtn.getText().toString().trim().equalsIgnoreCase("Submit")) {
                                if (confirmPassword.equals(passwordEditTxt.getText().toString().trim())) {
                                    // The new code is committed before the type; both are written
                                    // before the screen is left.
                                    prefs.putString("NUMERIC_PASSWORD", passwordEditTxt.getText().toString().trim());
                                    prefs.commit();
                                    prefs.putString("SP_TYPE_PASSWORD", "NUMERIC");
                                    prefs.commit();

                                    passwordEditTxt.getText().clear();
                                    DialogHelper.hideKeyboard(NumericPassword.this);
                                    startActivity(new Intent(NumericPassword.this, AddNotes.class));
                                    overridePendingTransition(R.anim.side_slide1, R.anim.side_slide2);
                                    finishAffinity();
                                } else {
                                    Toast.makeText(NumericPassword.this, "Confirm password is not matching with new password", Toast.LENGTH_SHORT).show();
                                }

                            }
                        }
                    }
                } else {
                    // Not a change: either unlocking with a stored numeric code or, when no
                    // numeric type is stored yet, first-time setup.
                    if (passwordEditTxt.getText().toString().trim().isEmpty()) {
                        if (continueBtn.getText().toString().trim().equalsIgnoreCase("Continue")) {
                            Toast.makeText(NumericPassword.this, "Please enter your password", Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(NumericPassword.this, "Please enter your confirm password", Toast.LENGTH_SHORT).show();

                        }
                    } else {
                        if (prefs.getString("SP_TYPE_PASSWORD","").equalsIgnoreCase("NUMERIC")) {
                            // Unlocking: a match opens the next screen, and a miss counts as one
                            // attempt.
                            if (prefs.getString("NUMERIC_PASSWORD","").equals(passwordEditTxt.getText().toString().trim())) {
                                passwordEditTxt.getText().clear();

                                prefs.putString("SP_TYPE_PASSWORD", "NUMERIC");
                                prefs.commit();

                                // A FROM_NOTIFICATIONS extra sends the user to SecurityQuestions
                                // instead of AddNotes, after SP_SECURITY_QUESTIONS is set to the
                                // set string.
                                if(getIntent().getStringExtra("FROM_NOTIFICATIONS")!=null && getIntent().getStringExtra("FROM_NOTIFICATIONS").length()!=0){
                                    //The password is verified before the security questions can be set
                                    prefs.putString("SP_SECURITY_QUESTIONS", getResources().getString(R.string.set));
                                    prefs.commit();
                                    startActivity(new Intent(NumericPassword.this, SecurityQuestions.class));
                                    finishAffinity();
                                }
                                else{
                                    DialogHelper.hideKeyboard(NumericPassword.this);
                                    startActivity(new Intent(NumericPassword.this, AddNotes.class));
                                    overridePendingTransition(R.anim.side_slide1, R.anim.side_slide2);
                                    finishAffinity();
                                }
                            } else {
                                // Misses one to three each show Wrong Password and raise the count
                                // by one. On the fourth miss the count equals 3, and if answers
                                // were saved, SecurityQuestions opens with SP_SECURITY_QUESTIONS
                                // set to the get string. The count is not changed there, so every
                                // later miss opens it again; without saved answers the count
                                // passes 3 and only the toast shows.
                                if (numberOFAttempts == 3 && prefs.getString("SP_CHECK_ANS_ADDED","").length() != 0) {
                                    prefs.putString("SP_SECURITY_QUESTIONS", getResources().getString(R.string.get));
                                    prefs.commit();
                                    startActivity(new Intent(NumericPassword.this, SecurityQuestions.class));
                                } else {
                                    passwordEditTxt.getText().clear();
                                    Toast.makeText(NumericPassword.this, "Wrong Password", Toast.LENGTH_SHORT).show();
                                    numberOFAttempts = numberOFAttempts + 1;
                                }
                            }
                        } else {


                            // First-time setup, first entry: the code is stored at once, before
                            // confirmation, and the label switches to Done for the re-entry.
                            if (prefs.getString("NUMERIC_PASSWORD","").length() == 0) {
                                continueBtn.setText(R.string.done);
                                enterYourPasswordtxt.setText(R.string.reenter_your_password);
                                prefs.putString("NUMERIC_PASSWORD", passwordEditTxt.getText().toString().trim());
                                prefs.commit();
                                passwordEditTxt.getText().clear();
                                InputMethodManager imgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                                imgr.showSoftInput(passwordEditTxt, InputMethodManager.SHOW_FORCED);


                            } else {
                                // Re-entry during setup. A match sets the type to NUMERIC, which
                                // completes setup; a mismatch clears the stored code and returns
                                // to the Continue step. Example: 1111 then 1112 wipes 1111 and
                                // starts over.
                                if (prefs.getString("NUMERIC_PASSWORD","").equals(passwordEditTxt.getText().toString().trim())) {
                                    passwordEditTxt.getText().clear();

                                    prefs.putString("SP_TYPE_PASSWORD", "NUMERIC");
                                    prefs.commit();


                                    // resettingPassword is a static flag on GlobalFlags. When set,
                                    // it sends the user to AddNotes and is cleared here; otherwise
                                    // setup continues to SendEmail.
                                    if (GlobalFlags.resettingPassword) {
                                        DialogHelper.hideKeyboard(NumericPassword.this);
                                        GlobalFlags.resettingPassword = false;
                                        startActivity(new Intent(NumericPassword.this, AddNotes.class));
                                    } else {
                                        startActivity(new Intent(this,SendEmail.class));
                                    }
                                    overridePendingTransition(R.anim.side_slide1, R.anim.side_slide2);
                                    finishAffinity();
                                } else {
                                    prefs.putString("NUMERIC_PASSWORD", "");
                                    prefs.commit();
                                    continueBtn.setText(R.string.cont);
                                    enterYourPasswordtxt.setText(R.string.enter_your_password);
                                    Toast.makeText(NumericPassword.this, "Wrong Password", Toast.LENGTH_SHORT).show();
                                    passwordEditTxt.getText().clear();
                                }
                            }
                        }
                    }
                }
            }
        } else if (v.getId() == R.id.txt_forget) {
            // Forget works only after security answers were saved, which a non-empty
            // SP_CHECK_ANS_ADDED marks. As in the fourth-miss branch, SP_SECURITY_QUESTIONS is set
            // to the get string before SecurityQuestions opens.
            if (prefs.getString("SP_CHECK_ANS_ADDED","").length() != 0) {
                prefs.putString("SP_SECURITY_QUESTIONS", getResources().getString(R.string.get));
                prefs.commit();
                startActivity(new Intent(NumericPassword.this, SecurityQuestions.class));
            } else {
                Toast.makeText(NumericPassword.this, "Sorry! you have not set your security questions", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
