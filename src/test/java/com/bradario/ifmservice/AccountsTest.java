/*
 * Drives the account screens against the replacement server that AppTestBase starts, by typing
 * into fields and tapping buttons. Each test then checks the screen started next, the preferences
 * under Constants.PREF_NAME, the static Constants values and the users the Store holds. Users are
 * set up through Store or signIn, while the app's own sign-in and registration go through its
 * server calls.
 */
package com.bradario.ifmservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.EditText;

import com.bradario.ifmservice.libraries.Constants;
import com.bradario.ifmservice.yk.YKSidemenu;

/** Sign-in, registration, settings, change of password, logout and the signed-in drawer. */
public class AccountsTest extends AppTestBase {

    private SharedPreferences prefs() {
        return context().getSharedPreferences(Constants.PREF_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Starts at the user type screen and walks to Login, so the flow includes the step that opens
     * it. Returns the Login screen for checks on its fields.
     */
    private Login loginFromUserType(String email, String password) {
        tap(open(UserType.class, null), R.id.gologinid);
        Login login = follow(Login.class);
        type(login, R.id.emailid, email);
        type(login, R.id.passwordid, password);
        tap(login, R.id.loginbtnid);
        return login;
    }

    @Test
    public void registerOpensSidemenuWithThePropertyList() {
        tap(open(UserType.class, null), R.id.goregisterid);
        Register register = follow(Register.class);
        type(register, R.id.nameid, "Ann Lee");
        type(register, R.id.emailid, "ann@mail.test");
        type(register, R.id.mobileid, "33445566");
        type(register, R.id.passwordid, "secret");
        tap(register, R.id.registerbtnid);

        Sidemenu menu = follow(Sidemenu.class);
        assertTrue(menu.getIntent().hasExtra("fromRegister"));
        // The Store keeps the new user's id as a string, the preferences keep it as an int, and
        // Constants.userid keeps the string.
        String id = store().userByEmail("ann@mail.test").optString("id");
        assertEquals(Integer.parseInt(id), prefs().getInt("userid", -1));
        assertEquals("0", prefs().getString("is_ykmember", null));
        assertEquals(id, Constants.userid);
        assertTrue(page(menu) instanceof PropertyList);
        assertEquals("CHOOSE YOUR PROPERTY", title(menu));
    }

    @Test
    public void loginOpensSidemenu() {
        String id = store().addUser("Bob", "bob@mail.test", "33445566", "pw1", "0").optString("id");
        loginFromUserType("bob@mail.test", "pw1");
        Sidemenu menu = follow(Sidemenu.class);
        assertTrue(menu.getIntent().hasExtra("fromlogin"));
        assertEquals(Integer.parseInt(id), prefs().getInt("userid", -1));
        assertEquals("0", Constants.is_ykmember);
        assertTrue(page(menu) instanceof PropertyList);
    }

    @Test
    public void loginOfYkMemberOpensYkSidemenu() {
        // The last argument "1" marks the user as a YK member, which makes login start YKSidemenu
        // instead of Sidemenu.
        store().addUser("Yusuf", "yk@mail.test", "33445566", "pw2", "1");
        loginFromUserType("yk@mail.test", "pw2");
        assertTrue(follow(YKSidemenu.class).getIntent().hasExtra("fromlogin"));
        assertEquals("1", prefs().getString("is_ykmember", null));
        assertEquals("1", Constants.is_ykmember);
    }

    @Test
    public void wrongPasswordEmptyFieldAndTakenEmailAreRefused() {
        store().addUser("Bob", "bob@mail.test", "33445566", "pw1", "0");
        // An empty password is refused on the field itself: the error is set and no screen starts.
        Login login = loginFromUserType("bob@mail.test", "");
        assertNotNull(((EditText) login.findViewById(R.id.passwordid)).getError());
        assertNull(nextStarted());

        type(login, R.id.passwordid, "nope");
        tap(login, R.id.loginbtnid);
        // The server answers a wrong password, so the alert is awaited on the main looper, and the
        // stored userid stays at the -1 default.
        waitFor(() -> alertMessage().equals("Wrong password."));
        assertNull(nextStarted());
        assertEquals(-1, prefs().getInt("userid", -1));

        Register register = open(Register.class, null);
        type(register, R.id.nameid, "Other");
        type(register, R.id.emailid, "bob@mail.test");
        type(register, R.id.mobileid, "33445577");
        type(register, R.id.passwordid, "x");
        // Registering with an e-mail the Store already holds is refused with an alert and opens
        // nothing.
        tap(register, R.id.registerbtnid);
        waitFor(() -> alertMessage().equals("This e-mail is already registered."));
        assertNull(nextStarted());
    }

    @Test
    public void forgotPasswordReturnsToLogin() {
        store().addUser("Bob", "bob@mail.test", "33445566", "pw1", "0");
        tap(open(Login.class, null), R.id.forgotpwdid);
        Forgot forgot = follow(Forgot.class);
        type(forgot, R.id.emailid, "bob@mail.test");
        tap(forgot, R.id.conpwdsubmit);
        // Submitting the forgot form starts Login again and leaves the forgot screen finishing.
        follow(Login.class);
        assertTrue(forgot.isFinishing());
    }

    /** Settings (drawer 9) loads the profile and saves the name; change password returns to it. */
    @Test
    public void settingsLoadSaveAndChangePassword() throws Exception {
        JSONObject bob = store().addUser("Bob", "bob@mail.test", "33445566", "pw1", "0");
        signIn(bob.getInt("id"), "0");
        Sidemenu menu = open(Sidemenu.class, null);
        // Position 9 of the drawer list is Settings. The profile fields fill only once the server
        // answers, hence the wait below.
        drawer(menu, 9);
        assertTrue(page(menu) instanceof ProfileTabs);
        assertEquals("SETTINGS", title(menu));
        EditText name = menu.findViewById(R.id.nameeid);
        waitFor(() -> name.getText().toString().equals("Bob"));
        assertEquals("bob@mail.test", ((EditText) menu.findViewById(R.id.emaileid)).getText().toString());
        tap(menu, R.id.housedetailidl);
        assertTrue(nextStarted().hasExtra("fromticket"));

        // the name row is on the Profile tab, behind the Account tab that the real TabHost shows first
        menu.findViewById(R.id.namelinearid).performClick();
        // The new name is typed between two clicks of the name row. The Store's record, the same
        // object addUser returned, is awaited after the second click.
        name.setText("Robert");
        menu.findViewById(R.id.namelinearid).performClick();
        waitFor(() -> bob.optString("name").equals("Robert"));

        assertEquals(View.VISIBLE, menu.findViewById(R.id.editpwdidl).getVisibility());
        tap(menu, R.id.editpwdidl);
        Editpassword change = follow(Editpassword.class);
        type(change, R.id.oldpwdid, "wrong");
        type(change, R.id.newpwdid, "pw9");
        tap(change, R.id.savepwdid);
        // A wrong old password is refused with an alert and the screen stays. Retyping only the
        // old field then succeeds, because the new field still holds pw9.
        waitFor(() -> alertMessage().equals("The old password is wrong."));
        type(change, R.id.oldpwdid, "pw1");
        tap(change, R.id.savepwdid);
        // Back in Sidemenu, marked by the fromeditpwd extra, the settings page shows again and the
        // Store holds the new password.
        Sidemenu back = follow(Sidemenu.class);
        assertTrue(back.getIntent().hasExtra("fromeditpwd"));
        assertEquals("pw9", bob.optString("password"));
        assertTrue(page(back) instanceof ProfileTabs);
    }

    @Test
    public void logoutClearsPrefsAndOpensUserType() {
        signIn(7, "0");
        Sidemenu menu = open(Sidemenu.class, null);
        // Position 10 is logout: it finishes the menu, removes userid and is_ykmember, sets the
        // logout flag and opens the user type screen.
        drawer(menu, 10);
        UserType userType = follow(UserType.class);
        assertTrue(menu.isFinishing());
        assertEquals(-1, prefs().getInt("userid", -1));
        assertFalse(prefs().contains("is_ykmember"));
        assertTrue(prefs().getBoolean("logout", false));
        assertEquals("REGISTER/LOGIN", String.valueOf(userType.getTitle()));
    }

    @Test
    public void splashWithStoredUserOpensSidemenuWithPropertyList() {
        signIn(7, "0");
        // Clearing Constants.userid makes the check below prove that Splash restores it from the
        // stored preferences.
        Constants.userid = "";
        open(Splash.class, null);
        // Advances the main looper's clock by four seconds, so work that Splash posts with a delay
        // up to that long gets to run.
        ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
        Sidemenu menu = follow(Sidemenu.class);
        assertEquals("7", Constants.userid);
        assertTrue(page(menu) instanceof PropertyList);
    }
}
