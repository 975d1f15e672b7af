/*
 * Runs the launch screen. It empties a folder on external storage, starts crash reporting, shows
 * the splash layout and then plays two animations one after the other before opening the next
 * screen. The logo fades in first. The fade's end callback reveals and slides the book image, and
 * the slide's end callback reads the stored password settings to choose the setup screen or one of
 * two unlock screens. onCreate also logs a digest of each signing certificate of a fixed package
 * name.
 */
package com.obnotro.activities.activities;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.crashlytics.android.Crashlytics;
import com.obnotro.R;

import io.fabric.sdk.android.Fabric;

import preferences.PreferenceStore;

import java.io.File;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class SplashScreen extends AppCompatActivity {

    private ImageView img_book;
    private ImageView logo_slogan;
    /**
     * initAnimations creates this, and only the slide animation's end callback reads it, so it
     * must exist before that callback fires.
     */
    private PreferenceStore sp;

    private void initAnimations() {

        sp = new PreferenceStore(this);
        img_book = (ImageView) findViewById(R.id.img_book);
        logo_slogan = (ImageView) findViewById(R.id.logo_splash);
        Animation animFadein = AnimationUtils.loadAnimation(this, R.anim.fade_in);

        logo_slogan.startAnimation(animFadein);
        // The book animation starts only from this end callback, so the fade and the slide run in
        // sequence rather than together.
        animFadein.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation arg0) {
            }

            @Override
            public void onAnimationRepeat(Animation arg0) {
            }

            @Override
            public void onAnimationEnd(Animation arg0) {

                img_book.setVisibility(View.VISIBLE);
                Animation animslide = AnimationUtils.loadAnimation(SplashScreen.this, R.anim.slide_img);
                img_book.startAnimation(animslide);
                animslide.setAnimationListener(new Animation.AnimationListener() {

                    @Override
                    public void onAnimationStart(Animation arg0) {
                    }

                    @Override
                    public void onAnimationRepeat(Animation arg0) {
                    }

                    @Override
                    public void onAnimationEnd(Animation arg0) {
                        // Route to the matching unlock screen, or to setup when no password is stored
                        if (sp.getString("NUMERIC_PASSWORD", "") == null || sp.getString("NUMERIC_PASSWORD", "").length() == 0) {
                            startActivity(new Intent(SplashScreen.this, ChoosePattern.class));
                            overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                            // Each branch finishes the splash, so pressing Back on the next screen
                            // does not return to it.
                            finish();
                        } else if (sp.getString("SP_TYPE_PASSWORD", "").equalsIgnoreCase("NUMERIC")) {
                            startActivity(new Intent(SplashScreen.this, NumericPassword.class));
                            overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                            finish();
                        } else if (sp.getString("SP_TYPE_PASSWORD", "").equalsIgnoreCase("PATTERN")) {
                            startActivity(new Intent(SplashScreen.this, PatternPassword.class));
                            overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                            finish();
                        } else {
                            // An unrecognised type wipes the stored password and commits the
                            // change, so later launches take the first branch for as long as the
                            // password stays empty.
                            sp.putString("NUMERIC_PASSWORD", "");
                            sp.commit();
                            startActivity(new Intent(SplashScreen.this, ChoosePattern.class));
                            overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                            finish();
                        }
                    }
                });
            }
        });
    }

    /**
     * Only the folder's direct entries are deleted. A subdirectory that is not empty stays,
     * because File.delete returns false for it and the result is ignored. If list returns null,
     * the exception from the loop is caught and logged.
     */
    private void clearNotesFolder() {

        try {
            File folder = new File(Environment.getExternalStorageDirectory() + "/AddNotes");
            if (folder.isDirectory()) {
                String[] children = folder.list();
                for (int i = 0; i < children.length; i++) {
                    new File(folder, children[i]).delete();
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // This runs on every launch before the layout is set, so the folder's contents are removed
        // each time the activity is created.
        clearNotesFolder();

        Fabric.with(this, new Crashlytics());
        setContentView(R.layout.activity_splash_screen);
        initAnimations();

        // Logs the hashes of the signing certificates
        try {
            // If the named package is not installed, NameNotFoundException is swallowed, nothing
            // is logged and startup carries on.
            PackageInfo info = getPackageManager().getPackageInfo(
                    "com.webexpertsonline",
                    PackageManager.GET_SIGNATURES);
            for (Signature signature : info.signatures) {
                // The name SHA selects SHA-1, which gives 20 bytes. Base64.DEFAULT turns them into
                // 28 characters, ending in one = pad, followed by a newline.
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                Log.d("KeyHash", "KeyHash:" + Base64.encodeToString(md.digest(), Base64.DEFAULT));
            }
        } catch (PackageManager.NameNotFoundException ex) {

        } catch (NoSuchAlgorithmException ex) {

        }

    }

}
