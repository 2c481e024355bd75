/*
 * Shows the how-it-works page with a bottom navigation bar whose tiles open the app's other
 * screens. The bar's shown or hidden state lives in the static Constants.showhide, so a toggle
 * here carries over to other screens and is applied again in onResume. A stored user id of -1
 * marks a signed-out user: the service request tile is relabelled for registering or logging in
 * and leads to UserType instead of Sidemenu.
 */
package com.bradario.ifmservice;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bradario.ifmservice.libraries.Constants;

public class Howitworks extends AppCompatActivity implements View.OnClickListener {
	LinearLayout aboutus, whatweoffer, howitworks, packages, contact, servicerequest,bottomrelative;
	ImageView howimg,showhide;
	TextView howtxt;
	Context context = this;
	int userid;
	Boolean islog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_how_it_work);
		this.setTitle("HOW IT WORKS");
		showhide = findViewById(R.id.showhide);
		bottomrelative = findViewById(R.id.bottomrelative);
		if(Constants.showhide){
			bottomrelative.setVisibility(View.VISIBLE);
			showhide.setImageResource(R.drawable.showicon);
		}
		else{
			bottomrelative.setVisibility(View.GONE);
			showhide.setImageResource(R.drawable.hideicon);
		}
		// Flips the shared flag along with this screen's views, so the next screen opened starts
		// in the same state.
		showhide.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if(Constants.showhide){
					bottomrelative.setVisibility(View.GONE);
					showhide.setImageResource(R.drawable.hideicon);
					Constants.showhide=false;
				}
				else{
					bottomrelative.setVisibility(View.VISIBLE);
					showhide.setImageResource(R.drawable.showicon);
					Constants.showhide=true;
				}
			}
		});
		SharedPreferences shared = getSharedPreferences(Constants.PREF_NAME,
				Context.MODE_PRIVATE);
		islog = (shared.getBoolean("logout", false));
		userid = shared.getInt("userid", -1);
		aboutus = findViewById(R.id.about_us1);
		whatweoffer = findViewById(R.id.whatweoffer);
		howitworks = findViewById(R.id.howitworks);
		packages = findViewById(R.id.packages_ll);
		servicerequest = findViewById(R.id.servicerequest);
		contact = findViewById(R.id.contact_ll);
		howimg = findViewById(R.id.howimg);
		howtxt = findViewById(R.id.howtxt);
		// Highlights this screen's own tile in red.
		howimg.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.how_it_work_icon_red));
		howtxt.setTextColor(getResources().getColor(R.color.ifm_red_color));

		aboutus.setOnClickListener(this);
		whatweoffer.setOnClickListener(this);
		howitworks.setOnClickListener(this);
		packages.setOnClickListener(this);
		servicerequest.setOnClickListener(this);
		contact.setOnClickListener(this);
		ImageView service_request = findViewById(R.id.service_request);
		TextView textView24 = findViewById(R.id.textView24);
	// -1 is the default when no user id is stored, so the service request tile is swapped for a
	// register/login label and icon.
	if(userid == -1){
			
	    	textView24.setText(getResources().getString(R.string.reg_log_en));
	    	service_request.setBackgroundDrawable(getResources().getDrawable(R.drawable.login_icon_blue));
	    	
		}
	}

	@Override
	public void onClick(View v) {
		Intent i;
		// The howitworks tile has a listener but no case here, so tapping it on this screen does
		// nothing.
		switch (v.getId()) {
		case R.id.about_us1:
			i = new Intent(context, AboutUs.class);
			startActivity(i);
			break;
		case R.id.whatweoffer:
			i = new Intent(context, What_We_Offer.class);
			startActivity(i);
			break;
		case R.id.packages_ll:
			i = new Intent(this, PackageMenuIntro.class);
			startActivity(i);

			break;
		case R.id.servicerequest:

			// Signed in: copies the id and the membership flag (default "0") into Constants before
			// opening Sidemenu.
			if (userid != -1) {
				Constants.userid = String.valueOf(userid);
				SharedPreferences sharedPreferences = getSharedPreferences(Constants.PREF_NAME,
						Context.MODE_PRIVATE);
				Constants.is_ykmember = sharedPreferences.getString("is_ykmember", "0");
				Intent gen = new Intent(this, Sidemenu.class);
				gen.putExtra("fromsplash", "");
				startActivity(gen);
			} else {
				Intent k = new Intent(this, UserType.class);
				startActivity(k);

			}

			break;
		case R.id.contact_ll:
			i = new Intent(context, PreLoginContactUs.class);
			startActivity(i);
			break;

		}

	}
	@Override
	public void onResume() {
		super.onResume();
		// Applied again because another screen may have changed Constants.showhide while this one
		// was in the background.
		if(Constants.showhide){
			bottomrelative.setVisibility(View.VISIBLE);
			showhide.setImageResource(R.drawable.showicon);
		}
		else{
			bottomrelative.setVisibility(View.GONE);
			showhide.setImageResource(R.drawable.hideicon);
		}
	}
}
