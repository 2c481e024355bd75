// Stand-in for Facebook login (a sign-in service that is not rebuilt): no one is ever signed in,
// so logging out has nothing to do.
package com.facebook.login;

public final class LoginManager {

    private static final LoginManager INSTANCE = new LoginManager();

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    public void logOut() {
    }
}
