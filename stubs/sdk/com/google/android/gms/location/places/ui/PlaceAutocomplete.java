// Stand-in for Google's place search (a service that is not rebuilt): its picker,
// PlaceAutocompleteActivity, lets the user type a place and returns what was typed.
package com.google.android.gms.location.places.ui;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.places.Place;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public final class PlaceAutocomplete {

    public static final int MODE_FULLSCREEN = 1;
    public static final int RESULT_ERROR = Activity.RESULT_FIRST_USER + 1;

    static final String EXTRA_PLACE = "place";

    /** The place the picker returned: its name and address are the text the user typed. */
    public static Place getPlace(Context context, Intent data) {
        final String typed = data.getStringExtra(EXTRA_PLACE);
        return new Place() {
            public CharSequence getName() {
                return typed;
            }

            public CharSequence getAddress() {
                return typed;
            }

            public CharSequence getPhoneNumber() {
                return "";
            }

            public LatLng getLatLng() {
                // a typed place carries no coordinates
                return new LatLng(0, 0);
            }
        };
    }

    public static Status getStatus(Context context, Intent data) {
        return new Status("place search is not available");
    }

    public static final class IntentBuilder {
        public IntentBuilder(int mode) {
        }

        public Intent build(Activity activity) throws GooglePlayServicesRepairableException, GooglePlayServicesNotAvailableException {
            return new Intent(activity, PlaceAutocompleteActivity.class);
        }
    }
}
