/*
 * Activity that only inflates the accountplan layout and adds no behaviour of its own.
 */
package com.bradario.ifmservice;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

public class Accountplan extends AppCompatActivity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.accountplan);
    }


}
