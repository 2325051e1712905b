/*
 * Stand-in for the Cognito user pool of the AWS Android SDK: no server of it can be reached here.
 * Only the members that the app calls; see CognitoUserPool for what it does.
 */
package com.amazonaws.mobileconnectors.cognitoidentityprovider;

/** Where a code was sent and by which medium. */
public class CognitoUserCodeDeliveryDetails {
    private final String destination;
    private final String deliveryMedium;

    public CognitoUserCodeDeliveryDetails(String destination, String deliveryMedium) {
        this.destination = destination;
        this.deliveryMedium = deliveryMedium;
    }

    public String getDestination() {
        return destination;
    }

    public String getDeliveryMedium() {
        return deliveryMedium;
    }
}
