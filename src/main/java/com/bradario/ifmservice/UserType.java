/*
 * Shows the service-request landing screen, whose look and actions depend on whether a user id is
 * stored in the app's shared preferences. onCreate reads the stored id and wires two kinds of
 * click handling: anonymous listeners open the login, register and add-property screens, and the
 * activity's own onClick routes six navigation panels. A static flag in Constants, shared with
 * other screens, decides whether the bottom panel is shown; the arrow toggles it and onResume
 * re-applies it. Back and the action-bar home button both open the landing page.
 */
package com.bradario.ifmservice;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bradario.ifmservice.libraries.Constants;

public class UserType extends AppCompatActivity implements  View.OnClickListener  {
ImageView showhide;
LinearLayout bottomrelative;
Button  gologin,goregister,gocreateprofile;
LinearLayout whatweoffer,aboutus,contact,howitworks,packages,servicerequest;
/**
 * Stored user id, -1 when none is saved; it decides the tab label, the title and whether the
 * service-request panel does anything.
 */
int userid;
Boolean islog;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.usertype);
        setTitle("SERVICE REQUEST");
        SharedPreferences settings = getSharedPreferences(Constants.PREF_NAME, MODE_PRIVATE);
        islog = settings.getBoolean("logout", false);
        userid = settings.getInt("userid", -1);
        showhide=findViewById(R.id.showhide);
        bottomrelative=findViewById(R.id.bottomrelative);
        // The panel state comes from the static Constants.showhide rather than this activity, so
        // it carries over from whichever screen set it last.
        if (Constants.showhide) {
            bottomrelative.setVisibility(LinearLayout.VISIBLE);
            showhide.setImageResource(R.drawable.showicon);

        } else {
            bottomrelative.setVisibility(LinearLayout.GONE);
            showhide.setImageResource(R.drawable.hideicon);

        }

        // Flips the shared flag as well as the view, so the next screen opened reads the same
        // state.
        showhide.setOnClickListener(new View.OnClickListener () {
            @Override
            public void onClick(View v) {

                if (Constants.showhide) {
                    bottomrelative.setVisibility(LinearLayout.GONE);
                    showhide.setImageResource(R.drawable.hideicon);

                    Constants.showhide = false;
                } else {
                    bottomrelative.setVisibility(LinearLayout.VISIBLE);
                    showhide.setImageResource(R.drawable.showicon);


                    Constants.showhide = true;
                }
            }

        });


        gologin =findViewById(R.id.gologinid);

        goregister = findViewById(R.id.goregisterid);
        gocreateprofile = findViewById(R.id.gocreateproid);

        aboutus=findViewById(R.id.about_us1);
        whatweoffer=findViewById(R.id.whatweoffer);
        howitworks=findViewById(R.id.howitworks);
        packages=findViewById(R.id.packages_ll);
        servicerequest=findViewById(R.id.servicerequest);
        contact=findViewById(R.id.contact_ll);

        ImageView service_request=findViewById(R.id.service_request);
        TextView textView24=findViewById(R.id.textView24);

        // Marks the service-request tab as the current one by tinting its icon and label red.
        service_request.setBackgroundDrawable(getResources().getDrawable(R.drawable.service_request_icon_red));
        textView24.setTextColor(getResources().getColor(R.color.ifm_red_color));


        aboutus.setOnClickListener(this);
        whatweoffer.setOnClickListener(this);
        howitworks.setOnClickListener(this);
        packages.setOnClickListener(this);
        servicerequest.setOnClickListener(this);
        contact.setOnClickListener(this);

        gologin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
                Intent i = new Intent(UserType.this, Login.class);
                startActivity(i);
			}
        });

        goregister.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

                Intent i = new Intent(UserType.this, Register.class);
                startActivity(i);
			}
        });

        gocreateprofile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent i = new Intent(UserType.this, AddProperityActivity.class);
                startActivity(i);
            }
        });

    // With no saved user the current tab turns into a register/login tab; the servicerequest case
    // in onClick only acts when an id is saved, so tapping that panel here starts nothing.
    if (userid == -1) {
        textView24.setText(getResources().getString(R.string.reg_log_en));
        setTitle("REGISTER/LOGIN");
        service_request.setBackgroundDrawable(getResources().getDrawable(R.drawable.login_icon_red));
    }





    }



    @Override
    public void onClick(View v) {

        // One handler serves all six panels registered above; each case starts the matching screen
        // by view id.
        switch (v.getId()) {

            case R.id.about_us1:
                Intent i = new Intent(UserType.this, AboutUs.class);
                startActivity(i);
                break;
            case R.id.whatweoffer:
                Intent offerIntent = new Intent(UserType.this, What_We_Offer.class);
                startActivity(offerIntent);
                break;
            case R.id.howitworks:
                Intent howItWorksIntent = new Intent(UserType.this, Howitworks.class);
                startActivity(howItWorksIntent);
                break;
            case R.id.packages_ll:
                Intent packagesIntent = new Intent(UserType.this, PackageMenuIntro.class);
                startActivity(packagesIntent);
                break;
            case R.id.servicerequest:
                // Before opening Sidemenu, copies the id and the stored membership flag into
                // static Constants fields (membership defaults to "0" when none is stored) and
                // clears back_affter_finish_activity.
                if(userid!=-1){

                    Constants.userid=String.valueOf(userid);
                    SharedPreferences prefs = getSharedPreferences(Constants.PREF_NAME, MODE_PRIVATE);
                    String is_ykmember_str = prefs.getString("is_ykmember", "0");
                    Constants.is_ykmember=is_ykmember_str;
                    Constants.back_affter_finish_activity = "";
                    Intent sidemenuIntent = new Intent(UserType.this, Sidemenu.class);
                    sidemenuIntent.putExtra("fromsplash", "");
                    startActivity(sidemenuIntent);
                }

                break;



            case R.id.contact_ll:
                Intent contactIntent = new Intent(UserType.this, PreLoginContactUs.class);
                startActivity(contactIntent);
                break;
        }


    }


    @Override
    public void onResume(){
        super.onResume();
        // Re-applied on every return because another screen may have changed the shared flag while
        // this one was paused.
        if (Constants.showhide) {
            bottomrelative.setVisibility(LinearLayout.VISIBLE);
            showhide.setImageResource(R.drawable.showicon);

        } else {
            bottomrelative.setVisibility(LinearLayout.GONE);
            showhide.setImageResource(R.drawable.hideicon);

        }
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the home/up button is handled, opening the landing page; every item, handled or
        // not, is reported as consumed by returning true.
        switch (item.getItemId()) {
            case android.R.id.home:
                // app icon in action bar clicked; goto parent activity.
                Intent i = new Intent(UserType.this, Landing_page.class);
                startActivity(i);
                break;

            default:
                break;
        }

        return true;
    }



    @Override
    public void onBackPressed() {

        // super is not called, so the default back behaviour of finishing this screen does not
        // happen; the landing page is started on top of it instead.
        Intent i = new Intent(UserType.this, Landing_page.class);
        startActivity(i);

    }

    /**
     * Minimal activity that only shows the forgot layout.
     */
    public static class Invoice extends AppCompatActivity {

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.forgot);

        }

    }
}
