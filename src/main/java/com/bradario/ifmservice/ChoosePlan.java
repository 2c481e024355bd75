/*
 * Shows the plan selection screen: the activity inflates the choose_plan layout and adds no
 * behaviour beyond what AppCompatActivity provides.
 */
package com.bradario.ifmservice;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

/**
 * Class to show the plan selection screen
 *
 */
public class ChoosePlan extends AppCompatActivity {



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.choose_plan);

    }
}
