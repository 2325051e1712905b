/*
 * Stand-in for the Cognito user pool of the AWS Android SDK: no server of it can be reached here.
 * Only the members that the app calls; see CognitoUserPool for what it does.
 */
package com.amazonaws.mobileconnectors.cognitoidentityprovider;

/** The token of a signed-in user; it carries nothing that the app reads. */
public class CognitoUserSession {
}
