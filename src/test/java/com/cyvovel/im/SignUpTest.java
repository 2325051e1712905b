/*
 * Robolectric tests of sign-up. They cover RegisterActivity's form checks and the intent it hands
 * to SignUpConfirmActivity, confirmation with a wrong, a resent and a right code, the Later
 * button, and the confirm screen opened with no extras. Robolectric only records started
 * activities, so the tests build the confirm screen from the captured intent and feed its result
 * back to Register with receiveResult.
 */
package com.cyvovel.im;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.cyvovel.im.utils.AWSHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SignUpTest extends AppTest {

    @Test
    public void signUpThenConfirmReturnsOk() {
        String email = newEmail();
        RegisterActivity register = signUp(email, PASSWORD);
        // Register waits for a result under the confirm screen's REQUEST_CODE; the email and
        // password extras let the confirm screen sign in once the code is accepted, as the session
        // checked below shows.
        ShadowActivity.IntentForResult started = shadowOf(register).getNextStartedActivityForResult();
        assertEquals(SignUpConfirmActivity.REQUEST_CODE, started.requestCode);
        Intent intent = started.intent;
        assertEquals(SignUpConfirmActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(email, intent.getStringExtra(SignUpConfirmActivity.EXTRA_DESTINATION));
        assertEquals("EMAIL", intent.getStringExtra(SignUpConfirmActivity.EXTRA_MEDIUM));
        assertEquals(email, intent.getStringExtra(SignUpConfirmActivity.EXTRA_EMAIL));
        assertEquals(PASSWORD, intent.getStringExtra(SignUpConfirmActivity.EXTRA_PASSWORD));

        SignUpConfirmActivity confirm = confirm(intent);
        assertEquals(Activity.RESULT_OK, shadowOf(confirm).getResultCode());
        assertEquals(email, AWSHelper.getUser());
        assertNotNull(AWSHelper.getCurrentSession());

        // The result is passed back by hand; RESULT_OK from the confirm screen makes Register
        // finish with RESULT_OK too.
        shadowOf(register).receiveResult(intent, Activity.RESULT_OK, null);
        assertEquals(Activity.RESULT_OK, shadowOf(register).getResultCode());
        assertTrue(register.isFinishing());
    }

    @Test
    public void badFormsAndTakenEmailsAreRefused() {
        RegisterActivity empty = Robolectric.setupActivity(RegisterActivity.class);
        // With every field empty, the email reports an invalid address rather than a missing one,
        // while the four other fields report the required-field error.
        tap(empty, R.id.buttonRegister);
        for (int id : new int[]{R.id.editTextFirstName, R.id.editTextLastName, R.id.editTextPhone, R.id.editTextPassword}) {
            assertEquals("This field is required", error(empty, id).toString());
        }
        assertEquals("Enter a valid email address", error(empty, R.id.editTextEmail).toString());

        // signUp fills the other fields validly, so only the email is faulted and no screen
        // starts.
        RegisterActivity malformed = signUp("not-an-email", PASSWORD);
        assertEquals("Enter a valid email address", error(malformed, R.id.editTextEmail).toString());
        assertNull(shadowOf(malformed).getNextStartedActivity());

        String email = newEmail();
        // The first sign-up with this email starts the confirm screen; the second is refused by
        // the pool, shows a failure dialog and starts nothing.
        assertNotNull(shadowOf(signUp(email, PASSWORD)).getNextStartedActivity());
        RegisterActivity taken = signUp(email, PASSWORD);
        assertEquals("Sign up Failed", dialogTitle());
        assertNull(shadowOf(taken).getNextStartedActivity());
    }

    @Test
    public void wrongCodeFailsAndResentCodeConfirms() {
        String email = newEmail();
        Intent intent = shadowOf(signUp(email, PASSWORD)).getNextStartedActivity();
        SignUpConfirmActivity confirm = Robolectric.buildActivity(SignUpConfirmActivity.class, intent).setup().get();
        // wrongCode always differs from the code sent: "000000" gives "111111", and any other code
        // gives "000000".
        String sent = lastCode();
        type(confirm, R.id.editTextCode, wrongCode(sent));
        tap(confirm, R.id.buttonConfirm);
        assertEquals("Confirm code failed", dialogTitle());

        // Resend replaces the stored code, so the code read next is the one that confirms.
        tap(confirm, R.id.buttonResend);
        assertEquals("Resend code success", dialogTitle());
        TextView message = (TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertTrue(message.getText().toString().contains(email));
        type(confirm, R.id.editTextCode, lastCode());
        tap(confirm, R.id.buttonConfirm);
        assertEquals(Activity.RESULT_OK, shadowOf(confirm).getResultCode());

        // A second confirm screen built from the same intent checks Later, which finishes it with
        // RESULT_CANCELED.
        SignUpConfirmActivity later = Robolectric.buildActivity(SignUpConfirmActivity.class, intent).setup().get();
        tap(later, R.id.buttonLater);
        assertEquals(Activity.RESULT_CANCELED, shadowOf(later).getResultCode());
        assertTrue(later.isFinishing());
    }

    @Test
    public void verifyScreenConfirmsATypedEmail() {
        String email = newEmail();
        signUp(email, PASSWORD);
        // Opened with no extras, as the log-in screen's verify button does, so the email field is
        // editable and is typed in by hand.
        SignUpConfirmActivity confirm = Robolectric.setupActivity(SignUpConfirmActivity.class);
        assertTrue(confirm.findViewById(R.id.editTextEmail).isEnabled());
        type(confirm, R.id.editTextEmail, email);
        type(confirm, R.id.editTextCode, lastCode());
        tap(confirm, R.id.buttonConfirm);
        // On this path success shows a dialog and the screen stays open, and the confirmed account
        // can then log in with its password.
        assertEquals("Confirm code success", dialogTitle());
        assertFalse(confirm.isFinishing());
        assertTrue(logsIn(email, PASSWORD));
    }
}
