/*
 * Robolectric tests of both ways to set a new password: the forgot-password flow begun on the
 * log-in screen with a mailed code, and the change-password screen that needs the current
 * password. Each flow first fails with a wrong code or password, then succeeds on the same screen.
 * okOpens dismisses the success dialog and reports where it leads, and logsIn shows which password
 * the pool now holds.
 */
package com.cyvovel.im;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.cyvovel.im.utils.AWSHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PasswordTest extends AppTest {
    private static final String NEW_PASSWORD = "second-password";

    /** Taps OK on the success dialog; returns the class of the screen it opens. */
    private static String okOpens(android.app.Activity activity) {
        // The dialog is the AppCompat AlertDialog, so it is cast to that class; BUTTON_NEUTRAL is
        // the same DialogInterface constant in both classes.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((android.support.v7.app.AlertDialog) dialog).getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        // Idling lets the button's click handler finish before the screen is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void forgotPasswordSetsANewOne() {
        String email = newEmail();
        createAccount(email);
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        type(login, R.id.editTextEmail, email);
        tap(login, R.id.buttonForgotPassword);
        Intent intent = shadowOf(login).getNextStartedActivity();

        ForgotPasswordActivity forgot = Robolectric.buildActivity(ForgotPasswordActivity.class, intent).setup().get();
        // Opening the screen already sent the reset code, so lastCode can read it from the log,
        // and the destination text names the email it went to.
        String destination = ((TextView) forgot.findViewById(R.id.textViewDestinationInfo)).getText().toString();
        assertTrue(destination.contains(email));
        String code = lastCode();
        // A wrong code is refused before the new password's length is looked at.
        type(forgot, R.id.editTextVerification, wrongCode(code));
        type(forgot, R.id.editTextNew, NEW_PASSWORD);
        tap(forgot, R.id.buttonChangePassword);
        assertEquals("Change Password failed", dialogTitle());

        // The same screen is reused with the right code; "second-password" has 15 characters,
        // above the minimum of 8.
        type(forgot, R.id.editTextVerification, code);
        tap(forgot, R.id.buttonChangePassword);
        assertEquals("Change Password Successfully", dialogTitle());
        assertEquals(LoginActivity.class.getName(), okOpens(forgot));
        // After the reset the old password fails and only the new one logs in.
        assertFalse(logsIn(email, PASSWORD));
        assertTrue(logsIn(email, NEW_PASSWORD));
    }

    @Test
    public void changePasswordNeedsTheCurrentOne() {
        String email = newEmail();
        createAccount(email);
        // No log-in ran here, so the user is set on AWSHelper directly before the screen opens.
        AWSHelper.setUser(email);
        ChangePasswordActivity change = Robolectric.setupActivity(ChangePasswordActivity.class);
        tap(change, R.id.buttonChangePassword);
        assertEquals("This field is required", error(change, R.id.editTextCurrent).toString());
        assertEquals("This field is required", error(change, R.id.editTextNew).toString());

        // The wrong current password fails even though the new one is long enough.
        type(change, R.id.editTextCurrent, "wrong-password");
        type(change, R.id.editTextNew, NEW_PASSWORD);
        tap(change, R.id.buttonChangePassword);
        assertEquals("Change Password failed", dialogTitle());

        type(change, R.id.editTextCurrent, PASSWORD);
        tap(change, R.id.buttonChangePassword);
        assertEquals("Change Password Successfully", dialogTitle());
        assertEquals(LoginActivity.class.getName(), okOpens(change));
        assertTrue(logsIn(email, NEW_PASSWORD));
    }
}
