/*
 * Stand-in for the Cognito user pool of the AWS Android SDK: no server of it can be reached here.
 * Only the members that the app calls; see CognitoUserPool for what it does.
 */
package com.amazonaws.mobileconnectors.cognitoidentityprovider;

public class CognitoUserDetails {
    private final CognitoUserAttributes attributes;

    CognitoUserDetails(CognitoUserAttributes attributes) {
        this.attributes = attributes;
    }

    public CognitoUserAttributes getAttributes() {
        return attributes;
    }
}
