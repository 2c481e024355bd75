// Stand-in for the Google Play services error of the same name (place search is not rebuilt).
package com.google.android.gms.common;

public class GooglePlayServicesNotAvailableException extends Exception {
}
