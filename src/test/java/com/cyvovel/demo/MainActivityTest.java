/*
 * Robolectric tests of the launcher: which screen it opens first, the home fragment it reaches
 * after a log-in, and that fragment's buttons. Robolectric only records started activities, so
 * home() plays both sides of the round trip by hand. It builds LoginActivity from the captured
 * intent, logs in on it, and passes its result code back with receiveResult. Accounts come from
 * AppTest.createAccount, each under a new email.
 */
package com.cyvovel.demo;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import com.cyvovel.im.AppTest;
import com.cyvovel.im.ChangePasswordActivity;
import com.cyvovel.im.LoginActivity;
import com.cyvovel.im.R;
import com.cyvovel.im.RegisterActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MainActivityTest extends AppTest {

    /**
     * Class name of a started intent, which getNextStartedActivity removes from the shadow's
     * record, so two calls in a row see different intents.
     */
    private static String started(Activity activity) {
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    /** A later launch, logged in on the screen it opens: the home screen shows. */
    private static MainActivity home(String email) {
        // With the flag cleared, MainActivity starts LoginActivity rather than RegisterActivity.
        new PrefManager(RuntimeEnvironment.getApplication()).setFirstTimeLaunch(false);
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        ShadowActivity.IntentForResult start = shadowOf(main).getNextStartedActivityForResult();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, start.intent).setup().get();
        type(login, R.id.editTextEmail, email);
        type(login, R.id.editTextPassword, PASSWORD);
        tap(login, R.id.buttonLogin);
        // On RESULT_OK onActivityResult commits MainFragment; a commit runs later on the main
        // looper, so idling it is what makes the greeting and buttons findable.
        shadowOf(main).receiveResult(start.intent, shadowOf(login).getResultCode(), null);
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    @Test
    public void firstLaunchSignsUpAndLaterLaunchesLogIn() {
        MainActivity first = Robolectric.setupActivity(MainActivity.class);
        // Robolectric gives each test fresh preferences, so this launch counts as the first.
        Intent register = shadowOf(first).getNextStartedActivityForResult().intent;
        assertEquals(RegisterActivity.class.getName(), register.getComponent().getClassName());
        assertFalse(new PrefManager(RuntimeEnvironment.getApplication()).isFirstTimeLaunch());
        // A cancelled sign-up finishes the launcher, yet the flag stays cleared, so the second
        // launch opens log-in.
        shadowOf(first).receiveResult(register, Activity.RESULT_CANCELED, null);
        assertTrue(first.isFinishing());

        MainActivity second = Robolectric.setupActivity(MainActivity.class);
        assertEquals(LoginActivity.class.getName(), started(second));
    }

    @Test
    public void homeGreetsAndLeadsOn() {
        String email = newEmail();
        createAccount(email);
        MainActivity main = home(email);
        // The name comes from the first and last names that AppTest.signUp typed.
        assertEquals("Welcome, Ada Lovelace", ((TextView) main.findViewById(R.id.textSignInInfo)).getText().toString());

        tap(main, R.id.buttonChangePassword);
        assertEquals(ChangePasswordActivity.class.getName(), started(main));
        tap(main, R.id.buttonSignOut);
        assertEquals(LoginActivity.class.getName(), started(main));
        assertTrue(main.isFinishing());
    }

    @Test
    public void deleteAsksFirst() {
        String email = newEmail();
        createAccount(email);
        MainActivity main = home(email);
        // Cancelling the confirmation dialog deletes nothing: the launcher stays open and the same
        // password still logs in.
        tap(main, R.id.buttonDeleteUser);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        assertFalse(main.isFinishing());
        assertTrue(logsIn(email, PASSWORD));

        tap(main, R.id.buttonDeleteUser);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The positive button starts the delete; idling lets its callback run, after which the
        // launcher opens sign-up and the account can no longer log in.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(RegisterActivity.class.getName(), started(main));
        assertFalse(logsIn(email, PASSWORD));
    }
}
