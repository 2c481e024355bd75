// Stand-in for Google's connection result (part of Google sign-in, a service that is not rebuilt).
package com.google.android.gms.common;

public final class ConnectionResult {
}
