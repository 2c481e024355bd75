// Stand-in for Google's API client (part of Google sign-in, a service that is not rebuilt).
package com.google.android.gms.common.api;

import com.google.android.gms.common.ConnectionResult;

import android.content.Context;
import android.support.v4.app.FragmentActivity;

public final class GoogleApiClient {

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    public static final class Builder {
        public Builder(Context context) {
        }

        /**
         * Ignores both arguments; Google's builder connects the client with the activity's
         * lifecycle.
         */
        public Builder enableAutoManage(FragmentActivity activity, OnConnectionFailedListener listener) {
            return this;
        }

        public Builder addApi(String api, Object options) {
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient();
        }
    }
}
