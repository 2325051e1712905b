package com.cyvovel.im;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.cyvovel.im.utils.AWSHelper;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Drives the screens as a person does: types into fields and taps buttons. The Cognito stand-in
 * keeps its accounts for the whole run, so each test signs up with a new email.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected static final String PASSWORD = "first-password";

    @Before
    public void signOutLastUser() {
        AWSHelper.getInstance().init(RuntimeEnvironment.getApplication());
        AWSHelper.getInstance().getUserPool().getCurrentUser().signOut();
        AWSHelper.setUser(null);
    }

    protected static String newEmail() {
        return "user" + System.nanoTime() + "@example.com";
    }

    /** The last code the pool mailed, read from the log it is written to. */
    protected static String lastCode() {
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("CognitoUserPool");
        String message = logs.get(logs.size() - 1).msg;
        return message.substring(message.length() - 6);
    }

    /** A code that is not the one sent. */
    protected static String wrongCode(String sent) {
        return sent.equals("000000") ? "111111" : "000000";
    }

    protected static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    protected static CharSequence error(Activity activity, int id) {
        return ((EditText) activity.findViewById(id)).getError();
    }

    protected static void tap(Activity activity, int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static String dialogTitle() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return ((TextView) dialog.findViewById(android.support.v7.appcompat.R.id.alertTitle)).getText().toString();
    }

    /** Fills the sign-up form and taps Sign up; returns the screen, which waits for confirmation. */
    protected static RegisterActivity signUp(String email, String password) {
        RegisterActivity register = Robolectric.setupActivity(RegisterActivity.class);
        type(register, R.id.editTextFirstName, "Ada");
        type(register, R.id.editTextLastName, "Lovelace");
        type(register, R.id.editTextEmail, email);
        type(register, R.id.editTextPhone, "+15555550100");
        type(register, R.id.editTextPassword, password);
        tap(register, R.id.buttonRegister);
        return register;
    }

    /** Opens the confirmation screen with the intent sign-up started, and types the mailed code. */
    protected static SignUpConfirmActivity confirm(Intent intent) {
        SignUpConfirmActivity confirm = Robolectric.buildActivity(SignUpConfirmActivity.class, intent).setup().get();
        type(confirm, R.id.editTextCode, lastCode());
        tap(confirm, R.id.buttonConfirm);
        return confirm;
    }

    /** An account signed up and confirmed on the screens, then signed out. */
    protected static void createAccount(String email) {
        RegisterActivity register = signUp(email, PASSWORD);
        Intent intent = shadowOf(register).getNextStartedActivity();
        assertEquals(Activity.RESULT_OK, shadowOf(confirm(intent)).getResultCode());
        AWSHelper.getInstance().getUserPool().getCurrentUser().signOut();
    }

    /** Logs in on the log-in screen, with no user signed in; returns the screen. */
    protected static LoginActivity logIn(String email, String password) {
        AWSHelper.getInstance().getUserPool().getCurrentUser().signOut();
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        type(login, R.id.editTextEmail, email);
        type(login, R.id.editTextPassword, password);
        tap(login, R.id.buttonLogin);
        return login;
    }

    protected static boolean logsIn(String email, String password) {
        return shadowOf(logIn(email, password)).getResultCode() == Activity.RESULT_OK;
    }
}
