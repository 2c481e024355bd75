/*
 * Confirmation screen shown after a property is added, whose message depends on
 * Constants.book_package_skip. "Add more" returns to AddProperityCategory and closes this screen.
 * "Not now" reloads the membership flag from preferences and opens Sidemenu with the
 * "addproperityfrommenu" extra, which Sidemenu maps to the property list at drawer position 1.
 */
package com.bradario.ifmservice;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.bradario.ifmservice.libraries.Constants;

public class TankforAddpropeity extends AppCompatActivity {
    Button addmore,notnow;
    TextView thankaddproid;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tankfor_addpropeity);
        addmore=findViewById(R.id.addmoreid);
        notnow=findViewById(R.id.notnowid);
        setTitle("ADD ANOTHER PROPERTY");
        thankaddproid=findViewById(R.id.thankaddproid);
        // Constants.book_package_skip must be non-null here; the value "bookpackage" shows the
        // under-approval text, and anything else shows the registered text.
        if(Constants.book_package_skip.equals("bookpackage")) {
            thankaddproid.setText("Thank you for your request. Your request is under" +
                    " approval process with our team.");
        }
        else {
            thankaddproid.setText("Your property has been successfully registered.");
        }
        addmore.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                Intent intent = new Intent(TankforAddpropeity.this,AddProperityCategory.class);
                startActivity(intent);
                // Finishing keeps back from returning to this confirmation.
                finish();
            }

        });
        notnow.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {


                        SharedPreferences shared = getSharedPreferences(Constants.PREF_NAME, MODE_PRIVATE);

                        // Defaults to "0" when no membership value is stored, matching the default
                        // used in Splash.
                        String is_ykmember_str=shared.getString("is_ykmember","0");

                        Constants.is_ykmember=is_ykmember_str;


                        Intent intent = new Intent(TankforAddpropeity.this, Sidemenu.class);
                        // Only the key matters to Sidemenu, so the value is left empty.
                        intent.putExtra("addproperityfrommenu","");
                        startActivity(intent);

            }

        });
    }

}
