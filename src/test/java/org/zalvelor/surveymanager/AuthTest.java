/*
 * End-to-end authentication tests that drive the real activities under Robolectric against the
 * user pool set up by TestSupport. The static helpers start activities, type into fields, wait for
 * the next started activity and perform a login; results between screens are handed back by hand
 * with receiveResult. Each test walks one flow, such as sign-in, validation, sign-up with
 * confirmation, a resent code, a forced new password, password recovery (also across recreation),
 * confirmation without a user name and sign-out, and checks the next screen and the stored state.
 * TestSupport.lastCode and readState expose the codes and users the pool has recorded.
 */
package org.zalvelor.surveymanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.material.navigation.NavigationView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.zalvelor.surveymanager.model.Profile;
import org.zalvelor.surveymanager.preference.AppPreference;

import java.util.Random;

@RunWith(RobolectricTestRunner.class)
public class AuthTest {

    @Before
    public void setUp() {
        TestSupport.prepareDevice();
    }

    /**
     * setup brings the activity to the resumed state, so its views and listeners are ready to use.
     */
    static <T extends Activity> T start(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** Waits for the next activity the given one starts, with or without a result. */
    static ShadowActivity.IntentForResult next(Activity activity) {
        // One-slot array so the polling lambda can store what it finds.
        ShadowActivity.IntentForResult[] found = new ShadowActivity.IntentForResult[1];
        TestSupport.waitFor(() -> {
            // Each call takes the next started intent off the shadow's queue, so an intent is
            // returned only once.
            ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
            if (started != null) {
                found[0] = started;
            }
            return found[0] != null;
        });
        // Fails with a clear message if waitFor gave up without a started activity.
        assertNotNull("no activity started", found[0]);
        return found[0];
    }

    /** Signs in from the launcher's LoginActivity with a national number and a password. */
    static LoginActivity login(String national, String password) {
        // Started with a null intent, as the launcher would open it.
        LoginActivity login = start(LoginActivity.class, null);
        type(login, R.id.et_email_id, national);
        type(login, R.id.et_passwaord, password);
        login.findViewById(R.id.btn_login).performClick();
        return login;
    }

    static String freshNational() {
        // nextInt(89999999) gives 0 to 89999998, so the suffix is 10000000 to 99999998, always 8
        // digits; e.g. 0 gives "9810000000", a 10-digit number. Random digits let each run
        // register a user that does not exist yet.
        return "98" + (10000000 + new Random().nextInt(89999999));
    }

    @Test
    public void confirmedUserSignsIn() {
        // An existing confirmed account that signs in straight away.
        LoginActivity login = login("9876543210", "Survey@123");

        assertEquals(Loadingscreen.class.getName(), next(login).intent.getComponent().getClassName());
        // The sign-in stores the account's user token.
        assertEquals("6f1c2a9e-4b7d-4e2a-9c31-0a8e5d7b1f01", AppPreference.getCognitoUserToken());
        Profile profile = AppPreference.getUserProfile();
        assertEquals("Asha Verma", profile.getName());
        // The profile stores the number with its +91 prefix.
        assertEquals("+919876543210", profile.getMobileNumber());
    }

    @Test
    public void emptyPasswordDoesNothingAndBadPhoneIsRefused() {
        // With an empty password no activity must start.
        LoginActivity login = login("9876543210", "");
        // The condition never holds, so this only waits for the given time and lets any background
        // callback run before the check.
        TestSupport.waitFor(() -> false, 300);
        assertNull(shadowOf(login).getNextStartedActivity());

        // Letters make the number invalid, so the phone field error is set and nothing starts.
        login = login("12ab", "Survey@123");
        assertEquals("Invalid phone number.", ((TextView) login.findViewById(R.id.et_email_id)).getError().toString());
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void signUpThenConfirmOpensLoginWithUserName() {
        String national = freshNational();
        LoginActivity login = start(LoginActivity.class, null);
        // The no-account link on the login screen opens sign-up.
        login.findViewById(R.id.no_account_msg).performClick();
        // Sign-up is started from the intent that login sent.
        signUpActivity signUp = start(signUpActivity.class, next(login).intent);
        type(signUp, R.id.et_phone_num, national);
        type(signUp, R.id.et_name, "Fresh Surveyor");
        type(signUp, R.id.et_password, "Fresh@123");
        // Choosing female makes signUpActivity send "Female", checked against the stored user
        // below.
        signUp.findViewById(R.id.rb_female).performClick();
        signUp.findViewById(R.id.btn_sign_up).performClick();

        confirmSignUp confirm = start(confirmSignUp.class, next(signUp).intent);
        // lastCode returns the latest code sent to the full number.
        type(confirm, R.id.et_conf_code, TestSupport.lastCode("+91" + national));
        confirm.findViewById(R.id.btn_confirm_code).performClick();

        Intent back = next(confirm).intent;
        assertEquals(LoginActivity.class.getName(), back.getComponent().getClassName());
        // Spaces are removed because the returned user name may be formatted with them.
        assertEquals(national, back.getStringExtra("username").replace(" ", ""));
        String user = TestSupport.readState("users.json");
        // Cuts the stored state at this user's key, so the checks below read this user's entry.
        String entry = user.substring(user.indexOf("\"+91" + national + "\""));
        // Looks only before "attributes", so the confirmed flag found is this user's own.
        assertTrue(entry.substring(0, entry.indexOf("attributes")).contains("\"confirmed\":true"));
        assertTrue(entry.contains("\"given_name\":\"Fresh Surveyor\"") && entry.contains("\"gender\":\"Female\""));
    }

    @Test
    public void unconfirmedUserGetsANewCodeAndTheConfirmScreen() {
        // Kept so the code sent during login can be shown to be a new one.
        String before = TestSupport.lastCode("+919876543212");
        LoginActivity login = login("9876543212", "Survey@123");

        Intent confirm = next(login).intent;
        assertEquals(confirmSignUp.class.getName(), confirm.getComponent().getClassName());
        assertEquals("+919876543212", confirm.getStringExtra("userName"));
        assertNotNull(TestSupport.lastCode("+919876543212"));
        // A code different from before proves the login resent it.
        assertTrue(!TestSupport.lastCode("+919876543212").equals(before));
    }

    @Test
    public void forcedNewPasswordThenSignedIn() {
        // This account has a temporary password, so login asks for a new one.
        LoginActivity login = login("9876543213", "Temp@1234");
        ShadowActivity.IntentForResult asked = next(login);
        NewPasswordActivity newPassword = start(NewPasswordActivity.class, asked.intent);
        type(newPassword, R.id.et_name, "Kiran Rao");
        type(newPassword, R.id.et_password, "Kiran@1234");
        type(newPassword, R.id.et_confirm_password, "Kiran@1234");
        newPassword.findViewById(R.id.btn_verify).performClick();
        // Submitting valid fields finishes the new-password screen with its result.
        assertTrue(newPassword.isFinishing());
        // Robolectric does not deliver results between activities, so the result is passed to
        // login by hand.
        shadowOf(login).receiveResult(asked.intent, shadowOf(newPassword).getResultCode(),
                shadowOf(newPassword).getResultIntent());

        assertEquals(Loadingscreen.class.getName(), next(login).intent.getComponent().getClassName());
        // The name typed on the new-password screen reaches the stored profile.
        assertEquals("Kiran Rao", AppPreference.getUserProfile().getName());
    }

    @Test
    public void recoveredPasswordSignsInFromThePrefilledField() {
        String national = freshNational();
        // Creates an already confirmed user with a known password.
        ProfileTest.signUpConfirmed("+91" + national, "Old@12345");
        LoginActivity login = start(LoginActivity.class, null);
        type(login, R.id.et_email_id, national);
        // Forgot-password is opened with the number already typed into the login field.
        login.findViewById(R.id.forgot_password).performClick();
        ShadowActivity.IntentForResult recoverStart = next(login);
        PasswordRecoverActivity recover = start(PasswordRecoverActivity.class, recoverStart.intent);
        recover.findViewById(R.id.btn_verify).performClick();

        ShadowActivity.IntentForResult verifyStart = next(recover);
        ForgotPasswordVerification verify = start(ForgotPasswordVerification.class, verifyStart.intent);
        type(verify, R.id.et_conf_code, TestSupport.lastCode("+91" + national));
        type(verify, R.id.et_password, "New@12345");
        verify.findViewById(R.id.btn_verify).performClick();
        // The verification result is handed back to the recovery screen by hand.
        shadowOf(recover).receiveResult(verifyStart.intent, shadowOf(verify).getResultCode(),
                shadowOf(verify).getResultIntent());
        // The recovery screen finishes only after its background reset completes.
        TestSupport.waitFor(recover::isFinishing);
        shadowOf(login).receiveResult(recoverStart.intent, shadowOf(recover).getResultCode(),
                shadowOf(recover).getResultIntent());

        // The login field is filled from the recovery result with the national number.
        assertEquals(national, ((TextView) login.findViewById(R.id.et_email_id)).getText().toString());
        type(login, R.id.et_passwaord, "New@12345");
        login.findViewById(R.id.btn_login).performClick();
        assertEquals(Loadingscreen.class.getName(), next(login).intent.getComponent().getClassName());
    }

    /** The recovery screen is recreated (e.g. rotated) while the code is typed on the next one. */
    @Test
    public void recoveryRecreatedMeanwhileStillSetsThePassword() {
        String national = freshNational();
        ProfileTest.signUpConfirmed("+91" + national, "Old@12345");
        // Built with a user name extra, as login would send it.
        ActivityController<PasswordRecoverActivity> recover = Robolectric.buildActivity(PasswordRecoverActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), PasswordRecoverActivity.class).putExtra("userName", national)).setup();
        recover.get().findViewById(R.id.btn_verify).performClick();
        ShadowActivity.IntentForResult verifyStart = next(recover.get());

        // recreate destroys the screen and builds a new instance while the verification screen is
        // still open.
        PasswordRecoverActivity recreated = recover.recreate().get();
        // The code and new password arrive as result extras on the new instance only.
        shadowOf(recreated).receiveResult(verifyStart.intent, Activity.RESULT_OK, new Intent()
                .putExtra("code", TestSupport.lastCode("+91" + national)).putExtra("newPass", "New@12345"));
        assertTrue(TestSupport.waitFor(recreated::isFinishing));
        // The recreated screen still finishes with the user name, and the new password then signs
        // in.
        assertEquals(national, shadowOf(recreated).getResultIntent().getStringExtra("userName"));
        assertEquals(Loadingscreen.class.getName(), next(login(national, "New@12345")).intent.getComponent().getClassName());
    }

    /** Opened without a user name, as its own message invites: the typed code is sent, the pool refuses. */
    @Test
    public void confirmWithoutUserNameReportsTheRefusal() {
        start(LoginActivity.class, null);
        // A null intent means no user name extra.
        confirmSignUp confirm = start(confirmSignUp.class, null);
        type(confirm, R.id.et_conf_code, "123456");
        // Reset so the toast checked below can only come from this click.
        ShadowToast.reset();
        confirm.findViewById(R.id.btn_confirm_code).performClick();
        assertTrue(TestSupport.waitFor(() -> ShadowToast.getTextOfLatestToast() != null));
        // After the refusal the confirm screen stays open.
        assertFalse(confirm.isFinishing());
    }

    @Test
    public void signOutClearsTheSignInAndReturnsToLogin() {
        // Signs in first so there is a stored token to clear.
        next(login("9876543210", "Survey@123"));
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        // Seeds both lists so HomeActivity has data to build from and the test can check they are
        // removed.
        prefs.edit().putString("surveyList", "[]").putString("companiesList", "{}").commit();
        HomeActivity home = start(HomeActivity.class, new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class));
        ((NavigationView) home.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_logout, 0);
        // Confirms the logout dialog.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        assertEquals(LoginActivity.class.getName(), next(home).intent.getComponent().getClassName());
        assertNull(AppPreference.getCognitoUserToken());
        // Sign-out also removes the cached survey and company lists.
        assertFalse(prefs.contains("surveyList") || prefs.contains("companiesList"));
    }
}
