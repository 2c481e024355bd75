package com.bradario.ifmservice;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

/** The company's contact details, opened from every pre-login bottom bar's contact_ll. */
public class PreLoginContactUs extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.contact_us);
        setTitle("CONTACT US");
    }
}
