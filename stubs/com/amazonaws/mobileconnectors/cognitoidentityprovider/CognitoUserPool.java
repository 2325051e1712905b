/*
 * Stand-in for the Cognito user pool of the AWS Android SDK: no server of it can be reached here.
 * Only the members that the app calls. The accounts are kept in memory for the life of the
 * process, and a code is "mailed" by writing it to the log (tag CognitoUserPool) with the address
 * it goes to. As with the real service, each *InBackground call returns at once, and its work and
 * callbacks run later on the main thread.
 */
package com.amazonaws.mobileconnectors.cognitoidentityprovider;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.amazonaws.mobileconnectors.cognitoidentityprovider.handlers.SignUpHandler;
import com.amazonaws.regions.Regions;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class CognitoUserPool {
    static final String TAG = "CognitoUserPool";
    static final String USER_NOT_FOUND = "User does not exist.";

    private static final Map<String, Account> ACCOUNTS = new HashMap<>();
    private static final SecureRandom RANDOM = new SecureRandom();
    /** The last user who signed in; kept after sign-out, as the pool's current user. */
    static String currentUserId;

    public CognitoUserPool(Context context, String userPoolId, String clientId, String clientSecret,
                           Regions region) {
    }

    /** A user with no id: the id comes from the AuthenticationDetails of the sign-in. */
    public CognitoUser getUser() {
        return new CognitoUser(null);
    }

    public CognitoUser getUser(String userId) {
        return new CognitoUser(userId);
    }

    /** The last user who signed in, or a user with a null id when there is none. */
    public CognitoUser getCurrentUser() {
        return new CognitoUser(find(currentUserId) == null ? null : currentUserId);
    }

    public void signUpInBackground(String userId, String password, CognitoUserAttributes userAttributes,
                                   Map<String, String> validationData, SignUpHandler handler) {
        later(() -> {
            if (find(userId) != null) {
                handler.onFailure(new Exception("An account with the given email already exists."));
            } else if (password.length() < CognitoUser.MIN_PASSWORD_LENGTH) {
                handler.onFailure(new Exception(CognitoUser.PASSWORD_TOO_SHORT));
            } else {
                Account account = new Account(password, userAttributes);
                ACCOUNTS.put(userId, account);
                account.confirmationCode = account.sendCode("Confirmation");
                handler.onSuccess(getUser(userId), false, account.delivery());
            }
        });
    }

    /** Runs a request's work and callbacks after the current main-thread task. */
    static void later(Runnable work) {
        new Handler(Looper.getMainLooper()).post(work);
    }

    static Account find(String userId) {
        return userId == null ? null : ACCOUNTS.get(userId);
    }

    static void delete(String userId) {
        ACCOUNTS.remove(userId);
    }

    static final class Account {
        String password;
        final CognitoUserAttributes attributes;
        boolean confirmed;
        boolean signedIn;
        String confirmationCode;
        String resetCode;

        Account(String password, CognitoUserAttributes attributes) {
            this.password = password;
            this.attributes = attributes;
        }

        /** Sends a fresh 6-digit code to the account's email, and returns it. */
        String sendCode(String purpose) {
            String code = String.format(Locale.US, "%06d", RANDOM.nextInt(1000000));
            Log.i(TAG, purpose + " code for " + email() + ": " + code);
            return code;
        }

        CognitoUserCodeDeliveryDetails delivery() {
            return new CognitoUserCodeDeliveryDetails(email(), "EMAIL");
        }

        private String email() {
            return attributes.getAttributes().get("email");
        }
    }
}
