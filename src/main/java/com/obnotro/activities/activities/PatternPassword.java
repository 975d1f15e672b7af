/*
 * Lets the user create, confirm, change or check a lock pattern drawn on a PatternLockView. The
 * drawn pattern string is kept in the shared PreferenceStore under NUMERIC_PASSWORD and the lock
 * kind under SP_TYPE_PASSWORD. onCreate picks a flow from the intent and the stored preferences,
 * and the listener's onComplete then drives it as drawings arrive: a change flow counted by step,
 * a first-time creation flow counted by attemptCount, or a check against the stored pattern.
 * Successful flows start AddNotes, SendEmail or SecurityQuestions and call finishAffinity. A
 * forgotten pattern or a third wrong drawing leads to SecurityQuestions in its answer-checking
 * mode.
 */
package com.obnotro.activities.activities;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.andrognito.patternlockview.PatternLockView;
import com.andrognito.patternlockview.listener.PatternLockViewListener;
import com.andrognito.patternlockview.utils.PatternLockUtils;
import com.transitionseverywhere.ChangeText;
import com.transitionseverywhere.TransitionManager;
import com.obnotro.R;

import java.util.List;

import preferences.PreferenceStore;
import utils.GlobalFlags;

public class PatternPassword extends AppCompatActivity implements View.OnClickListener
{



    /******* variables declaration starts******************************************/
    private PatternLockView patternView;
    private String logTag;
    private PreferenceStore prefs;
    /**
     * Pattern string from the first drawing in the change and creation flows; the confirming
     * drawing must equal it exactly.
     */
    private String firstPattern;
    /**
     * String form of the latest completed drawing, as produced by
     * PatternLockUtils.patternToString; this string, not the dot list, is what gets compared and
     * stored.
     */
    private String lastPattern;
    private TextView headingView;
    private TextView forgetPatternView;
    private ViewGroup transitionContainer;
    /**
     * Counts every completed drawing in this activity instance, in every flow. The creation flow
     * uses it as its step (1, then 2, and back to 0 on a mismatch), and the check flow reacts only
     * when it is exactly 3.
     */
    private int attemptCount = 0;
    /**
     * True when the intent carries a non-empty change_pwd extra; a new pattern is then created
     * even if one is stored, and only confirmed input overwrites the stored one.
     */
    private boolean changingPassword = false;
    private boolean secondaryFlag = false;
    /**
     * Position in the change flow: 1 waits for the new pattern and 2 for its confirmation; a
     * mismatch at 2 goes back to 1.
     */
    private int step = 1;

    /******* variables declaration ends******************************************/

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pattern_password);
        headingView = (TextView) findViewById(R.id.heading_pattern);
        forgetPatternView = (TextView) findViewById(R.id.txt_forget_pattern);
        forgetPatternView.setOnClickListener(this);
        patternView = (PatternLockView) findViewById(R.id.pattern);
        transitionContainer = (ViewGroup) findViewById(R.id.transition_contain);
        // This one store carries all the state shared with SecurityQuestions and SendEmail: the
        // pattern string, the lock kind, the security-question mode and the answers marker.
        prefs = new PreferenceStore(this);
        // Opened from a notification while MAIN_ACTIVITY_DESTROYED is empty: switches
        // SecurityQuestions to its set mode and starts it at once on top of this screen, which is
        // not finished here.
        if(getIntent().getStringExtra("FROM_NOTIFICATIONS") != null && getIntent().getStringExtra("FROM_NOTIFICATIONS").length() != 0
                && prefs.getString("MAIN_ACTIVITY_DESTROYED", "").length() == 0)
        {
            prefs.putString("SP_SECURITY_QUESTIONS",getResources().getString(R.string.set));
            prefs.apply();
            startActivity(new Intent(PatternPassword.this, SecurityQuestions.class));
        }
        // A non-empty change_pwd extra selects the change flow, and the forgot-pattern link stays
        // hidden.
        if(getIntent().getStringExtra("change_pwd") != null && getIntent().getStringExtra("change_pwd").length() != 0)
        {
            changingPassword = true;
            headingView.setText(getResources().getString(R.string.create_passcode_pattern));
        }
        else
        {
            // The forgot-pattern link is offered only when some passcode string is stored.
            if(prefs.getString("NUMERIC_PASSWORD", "").length() != 0)
            {
                forgetPatternView.setVisibility(View.VISIBLE);
            }
        }




        // If pattern is already created
        if(!changingPassword)
        {
            // When the stored lock kind is PATTERN (case ignored), the heading asks the user to
            // draw the existing pattern; otherwise the heading set by the layout is kept for
            // first-time creation.
            if(prefs.getString("SP_TYPE_PASSWORD", "") != null && prefs.getString("SP_TYPE_PASSWORD", "").equalsIgnoreCase("PATTERN"))
            {
                headingView.setText(getResources().getString(R.string.draw_passcode_pattern));
            }
        }
        //Listener for drawn patterns
        patternView.addPatternLockListener(new PatternLockViewListener()
        {
            @Override
            public void onStarted()
            {
            }

            @Override
            public void onProgress(List<PatternLockView.Dot> pattern)
            {

            }

            @Override
            public void onCleared()
            {
                Log.e(logTag, "onCleared: ");
            }

            @Override
            public void onComplete(List<PatternLockView.Dot> pattern)
            {
                lastPattern = PatternLockUtils.patternToString(patternView, pattern);
                Log.e(logTag, "onComplete: ");
                // Incremented before any branch, so the first drawing sees 1 and the third sees 3.
                attemptCount ++;
                if(changingPassword)
                {
                    if(step == 1)
                    {
                        step = 2;
                        firstPattern = lastPattern;
                        // ChangeText with OUT_IN fades the old heading out and the new one in;
                        // beginDelayedTransition has to run before setText so that the text change
                        // is captured and animated.
                        TransitionManager.beginDelayedTransition(transitionContainer, new ChangeText().setChangeBehavior(ChangeText.CHANGE_BEHAVIOR_OUT_IN));
                        headingView.setText(R.string.confirm_your_pattern);
                    }
                    else if(step ==2)
                    {
                        // When the confirmation matches, the new pattern and the lock kind are
                        // written together, and finishAffinity closes this activity and those
                        // beneath it of the same affinity.
                        if(lastPattern.equals(firstPattern))
                        {
                            TransitionManager.beginDelayedTransition(transitionContainer, new ChangeText().setChangeBehavior(ChangeText.CHANGE_BEHAVIOR_OUT_IN));
                            headingView.setText(R.string.successful);
                            headingView.setTextColor(Color.WHITE);
                            // The new pattern replaces the stored passcode only once it is confirmed.
                            prefs.putString("NUMERIC_PASSWORD", firstPattern);
                            prefs.putString("SP_TYPE_PASSWORD", "PATTERN");
                            prefs.apply();
                            if(changingPassword)
                            {
                                Intent intent = new Intent(PatternPassword.this, AddNotes.class);
                                startActivity(intent);
                                overridePendingTransition(R.anim.side_slide1, R.anim.side_slide2);
                                finishAffinity();
                            }
                            else
                            {
                                Intent intent = new Intent(PatternPassword.this, SendEmail.class);
                                startActivity(intent);
                                overridePendingTransition(R.anim.side_slide1, R.anim.side_slide2);
                                finishAffinity();
                            }
                        }
                        else
                        {
                            // On a mismatch the flow goes back to step 1, so the next drawing
                            // starts a new pattern; the stored passcode is untouched in this flow.
                            step = 1;
                                Toast.makeText(PatternPassword.this, "Wrong Passcode", Toast.LENGTH_SHORT).show();
                                TransitionManager.beginDelayedTransition(transitionContainer, new ChangeText().setChangeBehavior(ChangeText.CHANGE_BEHAVIOR_OUT_IN));
                                headingView.setText(R.string.create_passcode_pattern_again);
                        }
                    }
                }
                else
                {
                    // The check flow runs when a pattern lock is stored; the else branch further
                    // down is the first-time creation flow.
                    if(prefs.getString("SP_TYPE_PASSWORD", "").equalsIgnoreCase("PATTERN"))
                    {
                        // Compares the drawing with the stored pattern string, ignoring case.
                        if(prefs.getString("NUMERIC_PASSWORD", "").equalsIgnoreCase(lastPattern))
                        {
                            TransitionManager.beginDelayedTransition(transitionContainer, new ChangeText().setChangeBehavior(ChangeText.CHANGE_BEHAVIOR_OUT_IN));
                            headingView.setText(R.string.successful);
                            headingView.setTextColor(Color.WHITE);
                            prefs.putString("SP_TYPE_PASSWORD", "PATTERN");
                            prefs.apply();
                            // When opened from a notification, a correct drawing leads to setting
                            // security questions instead of AddNotes, and finishAffinity removes
                            // this lock screen from beneath it.
                            if(getIntent().getStringExtra("FROM_NOTIFICATIONS") != null && getIntent().getStringExtra("FROM_NOTIFICATIONS").length() != 0)
                            {
                                prefs.putString("SP_SECURITY_QUESTIONS",getResources().getString(R.string.set));
                                prefs.apply();
                                startActivity(new Intent(PatternPassword.this, SecurityQuestions.class));
                                finishAffinity();
                            }
                            else
                            {
                                Intent intent = new Intent(PatternPassword.this, AddNotes.class);
                                startActivity(intent);
                                overridePendingTransition(R.anim.side_slide1, R.anim.side_slide2);
                                finishAffinity();
                            }
                        }

                        else
                        {

                            // Only the third completed drawing redirects, and only if security
                            // answers exist (SP_CHECK_ANS_ADDED non-empty). Example: three wrong
                            // drawings give counts 1, 2 and 3, and the third opens
                            // SecurityQuestions on top of this screen. Since the counter keeps
                            // rising, later wrong drawings only show the error again.
                            if(attemptCount == 3)
                            {
                                if(prefs.getString("SP_CHECK_ANS_ADDED", "").length() != 0)
                                {
                                    prefs.putString("SP_SECURITY_QUESTIONS", getResources().getString(R.string.get));
                                    prefs.apply();
                                    patternView.clearPattern();
                                    startActivity(new Intent(PatternPassword.this, SecurityQuestions.class));
                                    return;
                                }
                            }
                            TransitionManager.beginDelayedTransition(transitionContainer, new ChangeText().setChangeBehavior(ChangeText.CHANGE_BEHAVIOR_OUT_IN));
                            headingView.setText(R.string.wrong_passcode);
                            headingView.setTextColor(Color.RED);
                            // After 3000 ms the heading returns to the draw prompt in white,
                            // undoing the red error text.
                            new Handler().postDelayed(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    TransitionManager.beginDelayedTransition(transitionContainer, new ChangeText().setChangeBehavior(ChangeText.CHANGE_BEHAVIOR_OUT_IN));
                                    headingView.setText(R.string.draw_passcode_pattern);
                                    headingView.setTextColor(Color.WHITE);
                                }
                            }, 3000);
                        }
                        
                    }
                    else
                    {
                        // In first-time creation, unlike the change flow, the first drawing is
                        // written to NUMERIC_PASSWORD at once; onBackPressed wipes it again while
                        // SP_TYPE_PASSWORD is still empty.
                        if(attemptCount == 1)
                        {
                            firstPattern = lastPattern;
                            TransitionManager.beginDelayedTransition(transitionContainer, new ChangeText().setChangeBehavior(ChangeText.CHANGE_BEHAVIOR_OUT_IN));
                            headingView.setText(R.string.confirm_your_pattern);
                            prefs.putString("NUMERIC_PASSWORD", firstPattern);
                            prefs.apply();
                        }
                        else if(attemptCount == 2)
                        {
                            // A match only has to store the lock kind, because the pattern itself
                            // was saved on the first drawing.
                            if(lastPattern.equals(firstPattern))
                            {
                                TransitionManager.beginDelayedTransition(transitionContainer, new ChangeText().setChangeBehavior(ChangeText.CHANGE_BEHAVIOR_OUT_IN));
                                headingView.setText(R.string.successful);
                                headingView.setTextColor(Color.WHITE);
                                prefs.putString("SP_TYPE_PASSWORD", "PATTERN");
                                prefs.apply();
                                if(changingPassword)
                                {
                                    Intent intent = new Intent(PatternPassword.this, AddNotes.class);
                                    startActivity(intent);
                                    overridePendingTransition(R.anim.side_slide1, R.anim.side_slide2);
                                    finishAffinity();
                                }
                                else
                                {
                                    // The resettingPassword flag is cleared as it is used, so it
                                    // sends exactly one creation to AddNotes; without it the user
                                    // goes on to SendEmail to enter a name and email.
                                    if(GlobalFlags.resettingPassword){
                                        GlobalFlags.resettingPassword = false;
                                        Intent intent = new Intent(PatternPassword.this, AddNotes.class);
                                        startActivity(intent);
                                        overridePendingTransition(R.anim.side_slide1, R.anim.side_slide2);
                                        finishAffinity();
                                    }
                                    else{
                                        Intent intent = new Intent(PatternPassword.this, SendEmail.class);
                                        startActivity(intent);
                                        overridePendingTransition(R.anim.side_slide1, R.anim.side_slide2);
                                        finishAffinity();
                                    }

                                }
                            }
                            else
                            {
                                // On a mismatch the counter goes back to 0, so the next drawing
                                // counts as 1 and becomes a new first pattern; the unconfirmed
                                // stored pattern is wiped.
                                attemptCount = 0;
                                prefs.putString("NUMERIC_PASSWORD", "");
                                prefs.apply();
                                Toast.makeText(PatternPassword.this, "Wrong Passcode", Toast.LENGTH_SHORT).show();
                                TransitionManager.beginDelayedTransition(transitionContainer, new ChangeText().setChangeBehavior(ChangeText.CHANGE_BEHAVIOR_OUT_IN));
                                headingView.setText(R.string.create_passcode_pattern_again);
                            }
                        }
                    }
                }
                // Clears the drawn dots after every handled drawing except the third-attempt
                // redirect, which clears them itself before returning early.
                patternView.clearPattern();
            }
        });
    }
    @Override
    public void onClick(View v)
    {
        // With security answers stored, the forgot-pattern link switches SecurityQuestions to its
        // get (answer-checking) mode and opens it on top of this screen; otherwise only a toast is
        // shown.
        if(v.getId() == R.id.txt_forget_pattern)
        {

                if(prefs.getString("SP_CHECK_ANS_ADDED","").length() != 0)
                {

                    prefs.putString("SP_SECURITY_QUESTIONS", getResources().getString(R.string.get));
                    prefs.apply();
                    patternView.clearPattern();
                    startActivity(new Intent(PatternPassword.this, SecurityQuestions.class));
                }
                else
                {
                    Toast.makeText(PatternPassword.this, "Sorry! you have not set your security questions", Toast.LENGTH_SHORT).show();
                }
        }
    }
    @Override
    public void onBackPressed()
    {
        // Only an unconfirmed first pattern (no passcode type stored yet) is dropped.
        if(prefs.getString("SP_TYPE_PASSWORD", "").length() == 0)
        {
            // An empty value here also keeps the forgot-pattern link hidden the next time this
            // screen is created.
            prefs.putString("NUMERIC_PASSWORD", "");
            prefs.apply();
        }
        super.onBackPressed();
    }
}
