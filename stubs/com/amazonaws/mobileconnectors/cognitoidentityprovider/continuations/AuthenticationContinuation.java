/*
 * Stand-in for the Cognito user pool of the AWS Android SDK: no server of it can be reached here.
 * Only the members that the app calls; see CognitoUserPool for what it does.
 */
package com.amazonaws.mobileconnectors.cognitoidentityprovider.continuations;

/** Handed to getAuthenticationDetails; continueTask signs in with the details set on it. */
public abstract class AuthenticationContinuation {
    protected AuthenticationDetails authenticationDetails;

    public void setAuthenticationDetails(AuthenticationDetails authenticationDetails) {
        this.authenticationDetails = authenticationDetails;
    }

    public abstract void continueTask();
}
