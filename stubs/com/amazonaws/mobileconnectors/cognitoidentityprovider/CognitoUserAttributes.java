/*
 * Stand-in for the Cognito user pool of the AWS Android SDK: no server of it can be reached here.
 * Only the members that the app calls; see CognitoUserPool for what it does.
 */
package com.amazonaws.mobileconnectors.cognitoidentityprovider;

import java.util.HashMap;
import java.util.Map;

public class CognitoUserAttributes {
    private final Map<String, String> attributes = new HashMap<>();

    public void addAttribute(String name, String value) {
        attributes.put(name, value);
    }

    public Map<String, String> getAttributes() {
        return attributes;
    }
}
