/*
 * Stand-in for the Cognito user pool of the AWS Android SDK: no server of it can be reached here.
 * Only the members that the app calls; see CognitoUserPool for what it does.
 */
package com.amazonaws.mobileconnectors.cognitoidentityprovider.continuations;

import com.amazonaws.mobileconnectors.cognitoidentityprovider.CognitoUserCodeDeliveryDetails;

/**
 * Handed to getResetCode; continueTask sets the new password when the code is right. It may be
 * tried again after a failure.
 */
public abstract class ForgotPasswordContinuation {
    private final CognitoUserCodeDeliveryDetails parameters;
    protected String verificationCode;
    protected String password;

    protected ForgotPasswordContinuation(CognitoUserCodeDeliveryDetails parameters) {
        this.parameters = parameters;
    }

    public CognitoUserCodeDeliveryDetails getParameters() {
        return parameters;
    }

    public void setVerificationCode(String verificationCode) {
        this.verificationCode = verificationCode;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public abstract void continueTask();
}
