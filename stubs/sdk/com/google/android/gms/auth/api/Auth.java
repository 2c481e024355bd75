// Stand-in for Google sign-in (a sign-in service that is not rebuilt): no one is ever signed in,
// so signing out succeeds at once.
package com.google.android.gms.auth.api;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;

public final class Auth {

    public static final String GOOGLE_SIGN_IN_API = "Auth.GOOGLE_SIGN_IN_API";
    public static final GoogleSignInApi GoogleSignInApi = new GoogleSignInApi();

    public static final class GoogleSignInApi {
        public PendingResult signOut(GoogleApiClient client) {
            return new PendingResult();
        }
    }

    public static final class PendingResult {
        public void setResultCallback(ResultCallback<Status> callback) {
            callback.onResult(new Status("signed out"));
        }
    }
}
