/*
 * Shows the activity_demo layout and nothing else, with no state, input handling or navigation.
 */
package com.obnotro.activities.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.obnotro.R;

public class DemoActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_demo);
    }
}
