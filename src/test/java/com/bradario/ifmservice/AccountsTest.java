package com.bradario.ifmservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.bradario.ifmservice.libraries.Constants;
import com.bradario.ifmservice.yk.YKSidemenu;

/** Sign-in, registration, settings, change of password, logout and the signed-in drawer. */
public class AccountsTest extends AppTestBase {

    private Intent started;

    private <T extends Activity> T open(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Waits for the next activity the given one starts, checks its class and opens it. */
    private <T extends Activity> T follow(Activity from, Class<T> type) {
        started = null;
        waitFor(() -> started != null || (started = nextStarted(from)) != null);
        assertEquals(type.getName(), started.getComponent().getClassName());
        return open(type, started);
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    private static void tap(Activity a, int id) {
        a.findViewById(id).performClick();
        idle();
    }

    private static Fragment page(Activity menu) {
        idle();
        return menu.getFragmentManager().findFragmentById(R.id.frame_container);
    }

    private static void drawer(Activity menu, int position) {
        ListView list = menu.findViewById(R.id.list_slidermenu);
        list.performItemClick(null, position, position);
        idle();
    }

    private static String title(Activity a) {
        return String.valueOf(((AppCompatActivity) a).getSupportActionBar().getTitle());
    }

    private SharedPreferences prefs() {
        return context().getSharedPreferences(Constants.PREF_NAME, 0);
    }

    private static String alert() {
        android.app.AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog == null ? "" : String.valueOf(shadowOf(dialog).getMessage());
    }

    private Login loginFromUserType(String email, String password) {
        UserType userType = open(UserType.class, null);
        tap(userType, R.id.gologinid);
        Login login = follow(userType, Login.class);
        type(login, R.id.emailid, email);
        type(login, R.id.passwordid, password);
        tap(login, R.id.loginbtnid);
        return login;
    }

    @Test
    public void registerOpensSidemenuWithThePropertyList() {
        UserType userType = open(UserType.class, null);
        tap(userType, R.id.goregisterid);
        Register register = follow(userType, Register.class);
        type(register, R.id.nameid, "Ann Lee");
        type(register, R.id.emailid, "ann@mail.test");
        type(register, R.id.mobileid, "33445566");
        type(register, R.id.passwordid, "secret");
        tap(register, R.id.registerbtnid);

        Sidemenu menu = follow(register, Sidemenu.class);
        assertTrue(started.hasExtra("fromRegister"));
        String id = server.store().userByEmail("ann@mail.test").optString("id");
        assertEquals(Integer.parseInt(id), prefs().getInt("userid", -1));
        assertEquals("0", prefs().getString("is_ykmember", null));
        assertEquals(id, Constants.userid);
        assertTrue(page(menu) instanceof PropertyList);
        assertEquals("CHOOSE YOUR PROPERTY", title(menu));
    }

    @Test
    public void loginOpensSidemenu() {
        String id = server.store().addUser("Bob", "bob@mail.test", "33445566", "pw1", "0").optString("id");
        Login login = loginFromUserType("bob@mail.test", "pw1");
        Sidemenu menu = follow(login, Sidemenu.class);
        assertTrue(started.hasExtra("fromlogin"));
        assertEquals(Integer.parseInt(id), prefs().getInt("userid", -1));
        assertEquals("0", Constants.is_ykmember);
        assertTrue(page(menu) instanceof PropertyList);
    }

    @Test
    public void loginOfYkMemberOpensYkSidemenu() {
        server.store().addUser("Yusuf", "yk@mail.test", "33445566", "pw2", "1");
        Login login = loginFromUserType("yk@mail.test", "pw2");
        follow(login, YKSidemenu.class);
        assertTrue(started.hasExtra("fromlogin"));
        assertEquals("1", prefs().getString("is_ykmember", null));
        assertEquals("1", Constants.is_ykmember);
    }

    @Test
    public void wrongPasswordEmptyFieldAndTakenEmailAreRefused() {
        server.store().addUser("Bob", "bob@mail.test", "33445566", "pw1", "0");
        Login login = loginFromUserType("bob@mail.test", "");
        assertNotNull(((EditText) login.findViewById(R.id.passwordid)).getError());
        assertNull(nextStarted(login));

        type(login, R.id.passwordid, "nope");
        tap(login, R.id.loginbtnid);
        waitFor(() -> alert().equals("Wrong password."));
        assertNull(nextStarted(login));
        assertEquals(-1, prefs().getInt("userid", -1));

        Register register = open(Register.class, null);
        type(register, R.id.nameid, "Other");
        type(register, R.id.emailid, "bob@mail.test");
        type(register, R.id.mobileid, "33445577");
        type(register, R.id.passwordid, "x");
        tap(register, R.id.registerbtnid);
        waitFor(() -> alert().equals("This e-mail is already registered."));
        assertNull(nextStarted(register));
    }

    @Test
    public void forgotPasswordReturnsToLogin() {
        server.store().addUser("Bob", "bob@mail.test", "33445566", "pw1", "0");
        Login login = open(Login.class, null);
        tap(login, R.id.forgotpwdid);
        Forgot forgot = follow(login, Forgot.class);
        type(forgot, R.id.emailid, "bob@mail.test");
        tap(forgot, R.id.conpwdsubmit);
        follow(forgot, Login.class);
        assertTrue(forgot.isFinishing());
    }

    /** Settings (drawer 9) loads the profile and saves the name; change password returns to it. */
    @Test
    public void settingsLoadSaveAndChangePassword() throws Exception {
        JSONObject user = server.store().addUser("Bob", "bob@mail.test", "33445566", "pw1", "0");
        signIn(user.getInt("id"), "0");
        Sidemenu menu = open(Sidemenu.class, null);
        drawer(menu, 9);
        assertTrue(page(menu) instanceof ProfileTabs);
        assertEquals("SETTINGS", title(menu));
        EditText name = menu.findViewById(R.id.nameeid);
        waitFor(() -> name.getText().toString().equals("Bob"));
        assertEquals("bob@mail.test", ((EditText) menu.findViewById(R.id.emaileid)).getText().toString());
        tap(menu, R.id.housedetailidl);
        assertTrue(nextStarted(menu).hasExtra("fromticket"));

        tap(menu, R.id.namelinearid);
        name.setText("Robert");
        tap(menu, R.id.namelinearid);
        waitFor(() -> user.optString("name").equals("Robert"));

        View editPassword = menu.findViewById(R.id.editpwdidl);
        assertEquals(View.VISIBLE, editPassword.getVisibility());
        editPassword.performClick();
        Editpassword change = follow(menu, Editpassword.class);
        type(change, R.id.oldpwdid, "wrong");
        type(change, R.id.newpwdid, "pw9");
        tap(change, R.id.savepwdid);
        waitFor(() -> alert().equals("The old password is wrong."));
        type(change, R.id.oldpwdid, "pw1");
        tap(change, R.id.savepwdid);
        Sidemenu back = follow(change, Sidemenu.class);
        assertTrue(started.hasExtra("fromeditpwd"));
        assertEquals("pw9", user.optString("password"));
        assertTrue(page(back) instanceof ProfileTabs);
    }

    @Test
    public void logoutClearsPrefsAndOpensUserType() {
        signIn(7, "0");
        Sidemenu menu = open(Sidemenu.class, null);
        drawer(menu, 10);
        UserType userType = follow(menu, UserType.class);
        assertTrue(menu.isFinishing());
        assertEquals(-1, prefs().getInt("userid", -1));
        assertFalse(prefs().contains("is_ykmember"));
        assertTrue(prefs().getBoolean("logout", false));
        assertEquals("REGISTER/LOGIN", String.valueOf(userType.getTitle()));
    }

    @Test
    public void drawerPositionOpensItsFragment() {
        signIn(7, "0");
        Sidemenu menu = open(Sidemenu.class, null);
        drawer(menu, 5);
        assertTrue(page(menu) instanceof MyOffer);
        assertEquals("OFFERS", title(menu));
    }

    @Test
    public void splashWithStoredUserOpensSidemenuWithPropertyList() {
        signIn(7, "0");
        Constants.userid = "";
        Splash splash = open(Splash.class, null);
        ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
        Sidemenu menu = follow(splash, Sidemenu.class);
        assertEquals("7", Constants.userid);
        assertTrue(page(menu) instanceof PropertyList);
    }
}
