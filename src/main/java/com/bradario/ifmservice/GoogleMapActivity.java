package com.bradario.ifmservice;

import android.support.v7.app.AppCompatActivity;

// SKELETON: to be written.
public class GoogleMapActivity extends AppCompatActivity {
}
