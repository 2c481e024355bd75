/*
 * Shows the splash layout, registers a OneSignal handler for opened notifications, and after 4000
 * ms opens Sidemenu if a user id is stored, or Landing_page otherwise. The pending step is removed
 * in onStop and posted again with the full delay in onRestart. When a notification is opened, the
 * handler sends a signed-in user to a detail screen chosen by the payload's "type" (ticket,
 * invoice or receipt), passing its "id" as "cur_ticket_id"; with no stored user it opens Login.
 */
package com.bradario.ifmservice;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;

import com.bradario.ifmservice.libraries.Constants;
import com.onesignal.OneSignal;

import org.json.JSONObject;

public class Splash extends AppCompatActivity {
	/**
	 * Delay in milliseconds before the next screen opens.
	 */
	private static int SPLASH_TIME_OUT = 4000;
	private static final boolean AUTO_HIDE = true;
	private static final int AUTO_HIDE_DELAY_MILLIS = 3000;
	private static final int UI_ANIMATION_DELAY = 300;
	private final Handler mHideHandler = new Handler();
	// Opens the next screen after SPLASH_TIME_OUT; held back while the splash is stopped.
	private Runnable opennext;
	private View mContentView;
	private class NotificationHandler implements OneSignal.NotificationOpenedHandler {
		@Override
		public void notificationOpened(String message, JSONObject additionalData, boolean isActive) {
			Log.d("MESAJ:", "message: " + message + "AditionData: " + additionalData);
			SharedPreferences shared = getSharedPreferences(Constants.PREF_NAME, MODE_PRIVATE);
			// -1 is the default and means no signed-in user is stored.
			int userid = shared.getInt("userid", -1);
			if(userid==-1)
			{
				Intent intent = new Intent(Splash.this, Login.class);
				startActivity(intent);
				finish();
			}
			else {
				if (additionalData != null) {
					try {
						Log.d("MESAJ:", "Additionaldata is not null");
						// Only a payload with "type" opens a screen, and any other type value
						// opens nothing; a missing "id" makes getString throw, which the catch
						// below handles.
						if (additionalData.has("type")) {
							Constants.userid = String.valueOf(userid);
							if (additionalData.getString("type").equals("ticket")) {
								String ticket_id = additionalData.getString("id");
								Log.d("ticket_id:", ticket_id);
								// Both branches build the same intent, so membership does not
								// change the destination.
								if (Constants.is_ykmember.equals("0")) {
									Intent intent = new Intent(getApplicationContext(), MyRequestDescrption.class);
									intent.putExtra("cur_ticket_id", ticket_id);
									// NEW_TASK goes with starting from the application context
									// rather than from this activity.
									intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
									startActivity(intent);
								} else {
									Intent intent = new Intent(getApplicationContext(), MyRequestDescrption.class);
									intent.putExtra("cur_ticket_id", ticket_id);
									intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
									startActivity(intent);
								}
							} else if (additionalData.getString("type").equals("invoice")) {
								String ticket_id = additionalData.getString("id");
								Log.d("ticket_id:", ticket_id);
								Intent intent = new Intent(getApplicationContext(), InvoiceSup.class);
								intent.putExtra("cur_ticket_id", ticket_id);
								intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								startActivity(intent);

							} else if (additionalData.getString("type").equals("receipt")) {
								String ticket_id = additionalData.getString("id");
								Log.d("ticket_id:", ticket_id);
								Intent intent = new Intent(getApplicationContext(), ReceiptSuper.class);
								intent.putExtra("cur_ticket_id", ticket_id);
								intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								startActivity(intent);

							}

						}
					} catch (Throwable t) {
						// Any failure in reading the payload is only printed, and no screen is
						// opened.
						t.printStackTrace();
					}

				}
			}

		}
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash_new);
		// The handler is attached before init so that notifications opened from now on reach it.
		OneSignal.startInit(this).setNotificationOpenedHandler(new NotificationHandler()).init();
		mHideHandler.postDelayed(opennext = new Runnable() {
			// These fields are read when the Runnable is created in onCreate, not when it runs, so
			// reposting it in onRestart reuses the same values.
			SharedPreferences shared = getSharedPreferences(Constants.PREF_NAME, MODE_PRIVATE);
			Boolean islog = shared.getBoolean("logout",false);
			int userid = shared.getInt("userid",-1);
			// Defaults to "0" when no membership value is stored.
			String is_ykmember_str=shared.getString("is_ykmember","0");
			@Override
			public void run() {
				if(userid!=-1) {
					Constants.userid = String.valueOf(userid);
					Constants.is_ykmember=is_ykmember_str;
					Intent intent = new Intent(Splash.this,Sidemenu.class);
					startActivity(intent);
					finish();
				}
				else {
					Intent intent = new Intent(Splash.this,Landing_page.class);
					startActivity(intent);
					finish();
				}
			}
		}, SPLASH_TIME_OUT);
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Removing the pending step keeps the splash from opening the next screen while it is
		// stopped.
		mHideHandler.removeCallbacks(opennext);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Posts again with the full 4000 ms, not the time that was left before the stop.
		mHideHandler.postDelayed(opennext, SPLASH_TIME_OUT);
	}

}
