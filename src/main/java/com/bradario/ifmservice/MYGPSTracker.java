/*
 * Reads a location once, in the constructor, and keeps it for the getters. It prefers the GPS
 * provider's last known fix and falls back to the network provider's. No updates are requested, so
 * the values do not change after construction. canGetLocation tells whether a provider was enabled
 * and the read was allowed, and showSettingsAlert offers the location settings for the case where
 * it is false.
 */
package com.bradario.ifmservice;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;

/**
 * The device's location through Android's LocationManager: the last fix known to the GPS or the
 * network provider. Used by AddProperityCategory once location permission is granted.
 */
public class MYGPSTracker {
    Context context;
    /**
     * Stays false with no location service or no enabled provider, and is reset when the read is
     * refused.
     */
    boolean canGetLocation = false;
    /**
     * Remain 0.0 when neither provider has a last fix, even though canGetLocation is then true.
     */
    double latitude, longitude;

    public MYGPSTracker(Context context) {
        this.context = context;
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (locationManager == null) {
            return;
        }
        boolean isGPSEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        boolean isNetworkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        if (!isGPSEnabled && !isNetworkEnabled) {
            return;
        }
        canGetLocation = true;
        try {
            Location location = null;
            if (isGPSEnabled) {
                location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            }
            // For example, with GPS on but no GPS fix yet, the network provider's fix is used if
            // that provider is enabled.
            if (location == null && isNetworkEnabled) {
                location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            }
            if (location != null) {
                latitude = location.getLatitude();
                longitude = location.getLongitude();
            }
        } catch (SecurityException e) {
            canGetLocation = false;
        }
    }

    public boolean canGetLocation() {
        return canGetLocation;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    /** Asks the user to turn location on, offering the system's location settings. */
    public void showSettingsAlert() {
        // The dialog is built on the context given to the constructor, so that context should be
        // an activity.
        new AlertDialog.Builder(context)
                .setTitle("GPS settings")
                .setMessage("Location is not enabled. Do you want to go to the settings menu?")
                .setPositiveButton("Settings", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        context.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                    }
                })
                .setNegativeButton("Cancel", null)
                .show();
    }
}
