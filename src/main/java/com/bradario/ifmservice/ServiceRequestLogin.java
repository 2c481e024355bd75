/*
 * Start screen offering a choice of entry path: one button opens the Login activity and another
 * opens the Register activity. The third button gets a click listener whose body is empty. Each
 * navigation starts a new activity on top of this one.
 */
package com.bradario.ifmservice;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;

public class ServiceRequestLogin extends AppCompatActivity {
    Button gologin,goregister,gocreateprofile;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.usertype);

        gologin=findViewById(R.id.gologinid);
        goregister=findViewById(R.id.goregisterid);
        gocreateprofile=findViewById(R.id.gocreateproid);
        gologin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // Opens Login without extras.
                Intent i=new Intent(ServiceRequestLogin.this,Login.class);
                startActivity(i);
            }
        });
        goregister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // Opens Register without extras.
                Intent i=new Intent(ServiceRequestLogin.this,Register.class);
                startActivity(i);
            }
        });
        // The listener body is empty, so a tap starts no activity.
        gocreateprofile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


            }
        });

    }
}
