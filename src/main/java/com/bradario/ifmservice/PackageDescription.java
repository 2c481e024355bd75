/*
 * Opens a screen that only shows the package_description layout, with no data or listeners bound.
 */
package com.bradario.ifmservice;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

public class PackageDescription extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.package_description);
    }
}
