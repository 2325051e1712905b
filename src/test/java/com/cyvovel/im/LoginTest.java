/*
 * Robolectric tests of LoginActivity. They cover a good log-in and the silent resume that follows
 * it, the errors for empty fields, a wrong password and an unconfirmed account, the show-password
 * toggle, and the buttons that lead to other screens. logIn signs out first, so each log-in here
 * starts without a session unless a test keeps one on purpose.
 */
package com.cyvovel.im;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.text.method.PasswordTransformationMethod;
import android.widget.EditText;

import com.cyvovel.im.utils.AWSHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LoginTest extends AppTest {

    @Test
    public void rightPasswordLogsInAndIsResumedSilently() {
        String email = newEmail();
        createAccount(email);

        LoginActivity login = logIn(email, PASSWORD);
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        assertTrue(login.isFinishing());
        assertEquals(email, AWSHelper.getUser());
        assertNotNull(AWSHelper.getCurrentSession());

        // Only the app's remembered user is cleared; the pool session stays signed in, so the new
        // screen fills in the email and returns RESULT_OK without a password being typed.
        AWSHelper.setUser(null);
        LoginActivity again = Robolectric.setupActivity(LoginActivity.class);
        assertEquals(email, ((EditText) again.findViewById(R.id.editTextEmail)).getText().toString());
        assertEquals(Activity.RESULT_OK, shadowOf(again).getResultCode());
        assertEquals(email, AWSHelper.getUser());
        registerBeforeResumeAnswers();
    }

    /** Leaves for Register while the silent resume runs; its answer must not crash. */
    private static void registerBeforeResumeAnswers() {
        // Only create() runs before Register is tapped and the screen destroyed; idling the looper
        // afterwards delivers the pending session answer to a destroyed screen.
        ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class).create();
        login.get().findViewById(R.id.buttonRegister).performClick();
        login.destroy();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void failedLogInsShowWhy() {
        // With no user signed in and both fields empty, each field gets the required-field error.
        LoginActivity empty = logIn("", "");
        assertEquals("This field is required", error(empty, R.id.editTextEmail).toString());
        assertEquals("This field is required", error(empty, R.id.editTextPassword).toString());

        String email = newEmail();
        createAccount(email);
        LoginActivity wrong = logIn(email, "wrong-password");
        assertEquals("Sign in Failed", dialogTitle());
        assertFalse(wrong.isFinishing());

        String unconfirmed = newEmail();
        signUp(unconfirmed, PASSWORD);
        // An account that signed up but never confirmed is refused with the same dialog as a wrong
        // password.
        assertFalse(logsIn(unconfirmed, PASSWORD));
        assertEquals("Sign in Failed", dialogTitle());

        // After a sign-out the last user is filled in, and the password is asked for.
        LoginActivity resumed = Robolectric.setupActivity(LoginActivity.class);
        // The email filled in is the account that last signed in, not the unconfirmed one just
        // tried, because a failed sign-in leaves the pool's current user unchanged.
        assertEquals(email, ((EditText) resumed.findViewById(R.id.editTextEmail)).getText().toString());
        assertEquals("This field is required", error(resumed, R.id.editTextPassword).toString());
        assertFalse(resumed.isFinishing());
        registerBeforeResumeAnswers();
    }

    @Test
    public void eyeShowsAndHidesThePassword() {
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        EditText password = (EditText) login.findViewById(R.id.editTextPassword);
        // The field starts masked; each tap on the eye switches between the mask and no
        // transformation at all.
        assertTrue(password.getTransformationMethod() instanceof PasswordTransformationMethod);
        tap(login, R.id.im_imageViewShowPassword);
        assertNull(password.getTransformationMethod());
        tap(login, R.id.im_imageViewShowPassword);
        assertTrue(password.getTransformationMethod() instanceof PasswordTransformationMethod);
    }

    @Test
    public void buttonsOpenTheOtherScreens() {
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        // Forgot-password needs an email: with the field empty it shows an error and no screen
        // starts.
        type(login, R.id.editTextEmail, "");
        tap(login, R.id.buttonForgotPassword);
        assertEquals("This field is required", error(login, R.id.editTextEmail).toString());
        assertNull(shadowOf(login).getNextStartedActivity());

        // Verify opens SignUpConfirmActivity even with the email field empty.
        tap(login, R.id.buttonEmailVerify);
        assertEquals(SignUpConfirmActivity.class.getName(),
                shadowOf(login).getNextStartedActivity().getComponent().getClassName());

        // Register replaces the log-in screen rather than stacking on it, so the log-in screen
        // finishes.
        tap(login, R.id.buttonRegister);
        Intent register = shadowOf(login).getNextStartedActivity();
        assertEquals(RegisterActivity.class.getName(), register.getComponent().getClassName());
        assertTrue(login.isFinishing());
    }
}
