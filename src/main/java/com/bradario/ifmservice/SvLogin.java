/*
 * Activity that only shows the sv_login layout.
 */
package com.bradario.ifmservice;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

public class SvLogin extends AppCompatActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sv_login);
	}
}
