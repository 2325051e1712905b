/*
 * Stand-in for the Cognito user pool of the AWS Android SDK: no server of it can be reached here.
 * Only the members that the app calls; see CognitoUserPool for what it does.
 */
package com.amazonaws.mobileconnectors.cognitoidentityprovider;

import com.amazonaws.mobileconnectors.cognitoidentityprovider.CognitoUserPool.Account;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.continuations.AuthenticationContinuation;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.continuations.AuthenticationDetails;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.continuations.ForgotPasswordContinuation;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.handlers.AuthenticationHandler;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.handlers.ForgotPasswordHandler;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.handlers.GenericHandler;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.handlers.GetDetailsHandler;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.handlers.VerificationHandler;

public class CognitoUser {
    /**
     * The minimum is fixed at 8 characters and checked here on reset and change; a real user pool
     * applies its own configured password policy on the service side.
     */
    static final int MIN_PASSWORD_LENGTH = 8;
    static final String PASSWORD_TOO_SHORT = "Password must be at least 8 characters long.";
    private static final String WRONG_PASSWORD = "Incorrect username or password.";
    private static final String WRONG_CODE = "Invalid verification code provided, please try again.";

    private final String userId;

    CognitoUser(String userId) {
        this.userId = userId;
    }

    public String getUserId() {
        return userId;
    }

    /** Succeeds at once for a signed-in user; otherwise asks for the details to sign in with. */
    public void getSessionInBackground(final AuthenticationHandler handler) {
        CognitoUserPool.later(() -> {
            Account account = CognitoUserPool.find(userId);
            if (account != null && account.signedIn) {
                handler.onSuccess(new CognitoUserSession(), null);
                return;
            }
            handler.getAuthenticationDetails(new AuthenticationContinuation() {
                @Override
                public void continueTask() {
                    // Here the password is compared with the stored one in memory; in the SDK,
                    // continueTask runs the SRP sign-in against the service.
                    signIn(authenticationDetails, handler);
                }
            }, userId);
        });
    }

    private static void signIn(AuthenticationDetails details, AuthenticationHandler handler) {
        Account account = CognitoUserPool.find(details.getUserId());
        if (account == null) {
            handler.onFailure(new Exception(CognitoUserPool.USER_NOT_FOUND));
        } else if (!account.confirmed) {
            handler.onFailure(new Exception("User is not confirmed."));
        } else if (!account.password.equals(details.getPassword())) {
            handler.onFailure(new Exception(WRONG_PASSWORD));
        } else {
            account.signedIn = true;
            CognitoUserPool.currentUserId = details.getUserId();
            handler.onSuccess(new CognitoUserSession(), null);
        }
    }

    /**
     * forcedAliasCreation is ignored here; the SDK sends it along with the confirm request.
     */
    public void confirmSignUpInBackground(String confirmationCode, boolean forcedAliasCreation,
                                          GenericHandler handler) {
        CognitoUserPool.later(() -> {
            Account account = CognitoUserPool.find(userId);
            if (account == null) {
                handler.onFailure(new Exception(CognitoUserPool.USER_NOT_FOUND));
            } else if (!confirmationCode.equals(account.confirmationCode)) {
                handler.onFailure(new Exception(WRONG_CODE));
            } else {
                account.confirmed = true;
                account.confirmationCode = null;
                handler.onSuccess();
            }
        });
    }

    public void resendConfirmationCodeInBackground(VerificationHandler handler) {
        CognitoUserPool.later(() -> {
            Account account = CognitoUserPool.find(userId);
            if (account == null) {
                handler.onFailure(new Exception(CognitoUserPool.USER_NOT_FOUND));
            } else if (account.confirmed) {
                handler.onFailure(new Exception("User is already confirmed."));
            } else {
                account.confirmationCode = account.sendCode("Confirmation");
                handler.onSuccess(account.delivery());
            }
        });
    }

    /** Sends a reset code; the continuation sets the new password when that code is given. */
    public void forgotPasswordInBackground(final ForgotPasswordHandler handler) {
        CognitoUserPool.later(() -> {
            final Account account = CognitoUserPool.find(userId);
            if (account == null) {
                handler.onFailure(new Exception(CognitoUserPool.USER_NOT_FOUND));
                return;
            }
            account.resetCode = account.sendCode("Password reset");
            handler.getResetCode(new ForgotPasswordContinuation(account.delivery()) {
                @Override
                public void continueTask() {
                    if (!verificationCode.equals(account.resetCode)) {
                        handler.onFailure(new Exception(WRONG_CODE));
                    } else if (password.length() < MIN_PASSWORD_LENGTH) {
                        handler.onFailure(new Exception(PASSWORD_TOO_SHORT));
                    } else {
                        account.password = password;
                        account.resetCode = null;
                        handler.onSuccess();
                    }
                }
            });
        });
    }

    public void changePasswordInBackground(String oldUserPassword, String newUserPassword,
                                           GenericHandler handler) {
        CognitoUserPool.later(() -> {
            Account account = CognitoUserPool.find(userId);
            if (account == null) {
                handler.onFailure(new Exception(CognitoUserPool.USER_NOT_FOUND));
            } else if (!account.password.equals(oldUserPassword)) {
                handler.onFailure(new Exception(WRONG_PASSWORD));
            } else if (newUserPassword.length() < MIN_PASSWORD_LENGTH) {
                handler.onFailure(new Exception(PASSWORD_TOO_SHORT));
            } else {
                account.password = newUserPassword;
                handler.onSuccess();
            }
        });
    }

    public void getDetailsInBackground(GetDetailsHandler handler) {
        CognitoUserPool.later(() -> {
            Account account = CognitoUserPool.find(userId);
            if (account == null) {
                handler.onFailure(new Exception(CognitoUserPool.USER_NOT_FOUND));
            } else {
                handler.onSuccess(new CognitoUserDetails(account.attributes));
            }
        });
    }

    public void deleteUserInBackground(GenericHandler handler) {
        CognitoUserPool.later(() -> {
            Account account = CognitoUserPool.find(userId);
            if (account == null) {
                handler.onFailure(new Exception(CognitoUserPool.USER_NOT_FOUND));
            } else if (!account.signedIn) {
                handler.onFailure(new Exception("User is not authenticated."));
            } else {
                CognitoUserPool.delete(userId);
                handler.onSuccess();
            }
        });
    }

    /** Ends this user's session; the pool keeps the user as its current one. */
    public void signOut() {
        Account account = CognitoUserPool.find(userId);
        if (account != null) {
            account.signedIn = false;
        }
    }
}
