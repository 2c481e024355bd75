// Stand-in for Google's result callback (part of Google sign-in, a service that is not rebuilt).
package com.google.android.gms.common.api;

public interface ResultCallback<R> {
    void onResult(R result);
}
