package com.bradario.ifmservice;

import android.content.Context;

// SKELETON: to be written.
public class MYGPSTracker {
    public MYGPSTracker(Context context) {}
    public boolean canGetLocation() { return false; }
    public double getLatitude() { return 0; }
    public double getLongitude() { return 0; }
    public void showSettingsAlert() {}
}
