/*
 * Lets the user choose between a numeric and a pattern password, opening NumericPassword or
 * PatternPassword with a slide animation. onCreate reads the launch extras to pick a reset or
 * change mode, which set the title, the shared GlobalFlags.resettingPassword flag and the
 * isPassChange field that onClick reads later. On a first run it also seeds the security question
 * list through NotesDatabaseHelper, guarded by a preference flag.
 */
package com.obnotro.activities.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.obnotro.R;

import preferences.PreferenceStore;
import utils.GlobalFlags;
import utils.NotesDatabaseHelper;

public class ChoosePattern
        extends AppCompatActivity
        implements View.OnClickListener {
    private Button numericButton, patternButton;
    private TextView titleText;
    private ImageView backImage;
    private NotesDatabaseHelper sq;
    private PreferenceStore sp;
    /**
     * Set only in onCreate when a non-empty change_pwd extra arrives.
     */
    private boolean isPassChange = false;

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.img_back) {
            finish();

        } else if (v.getId() == R.id.btn_numericPassword) {
            // Both branches open the same screen. Change mode adds change_pwd set to yes, a
            // non-empty value, so the next screen gets the same change request this one received.
            if (isPassChange) {
                Intent intent = new Intent(ChoosePattern.this, NumericPassword.class);
                intent.putExtra("change_pwd", "yes");
                startActivity(intent);
                overridePendingTransition(R.anim.side_slide1, R.anim.side_slide2);
            } else {
                Intent intent = new Intent(ChoosePattern.this, NumericPassword.class);
                startActivity(intent);
                overridePendingTransition(R.anim.side_slide1, R.anim.side_slide2);
            }
        } else if (v.getId() == R.id.btn_patternPassword) {
            // Mirrors the numeric branch with PatternPassword as the target.
            if (isPassChange) {
                Intent intent = new Intent(ChoosePattern.this, PatternPassword.class);
                intent.putExtra("change_pwd", "yes");
                startActivity(intent);
                overridePendingTransition(R.anim.side_slide1, R.anim.side_slide2);

            } else {
                Intent intent = new Intent(ChoosePattern.this, PatternPassword.class);
                startActivity(intent);
                overridePendingTransition(R.anim.side_slide1, R.anim.side_slide2);

            }


        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_pattern);
        backImage = (ImageView) findViewById(R.id.img_back);
        backImage.setOnClickListener(this);
        titleText = (TextView) findViewById(R.id.txt_createPassword);
        numericButton = (Button) findViewById(R.id.btn_numericPassword);
        patternButton = (Button) findViewById(R.id.btn_patternPassword);
        numericButton.setOnClickListener(this);
        patternButton.setOnClickListener(this);
        // Cleared on every creation so a reset started earlier does not carry over. It becomes
        // true again only when this launch carries a true INTENT_RESET_PASSWORD extra.
        GlobalFlags.resettingPassword = false;
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            if (bundle.getBoolean("INTENT_RESET_PASSWORD")) {
                titleText.setText("Reset your password");
                GlobalFlags.resettingPassword = true;
            }
            // Any non-empty change_pwd string selects change mode. This check runs after the reset
            // check, so with both extras present the title ends as Change your password while
            // resettingPassword stays true.
            if (getIntent().getStringExtra("change_pwd") != null && getIntent().getStringExtra("change_pwd").length() != 0) {
                backImage.setVisibility(View.VISIBLE);
                isPassChange = true;
                titleText.setText("Change your password");

            }
        }

        sp = new PreferenceStore(this);
        // The flag is written only after all ten questions are added and committed, so later
        // launches skip the inserts. With no stored flag, the default false makes the first launch
        // add them.
        if (!sp.getBoolean("SP_SECURITY_QUESTIONS_ADDED", false)) {
            sq = new NotesDatabaseHelper(this);
            sq.addQuestions(getResources().getString(R.string.born));
            sq.addQuestions(getResources().getString(R.string.spouse));
            sq.addQuestions(getResources().getString(R.string.hero));
            sq.addQuestions(getResources().getString(R.string.city));
            sq.addQuestions(getResources().getString(R.string.state));
            sq.addQuestions(getResources().getString(R.string.province));
            sq.addQuestions(getResources().getString(R.string.cousin));
            sq.addQuestions(getResources().getString(R.string.grew_up));
            sq.addQuestions(getResources().getString(R.string.primary));
            sq.addQuestions(getResources().getString(R.string.elementry));
            sp.putBoolean("SP_SECURITY_QUESTIONS_ADDED", true);
            sp.commit();
        }

    }
}
