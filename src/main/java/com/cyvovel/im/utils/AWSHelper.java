/*
 * Holds one shared Cognito user pool plus process-wide login state. getInstance lazily creates the
 * single helper, and init must run before getUserPool returns anything but null. The user name,
 * session and user details are static fields that other code writes through the setters and reads
 * back later.
 */
package com.cyvovel.im.utils;

import android.content.Context;

import com.amazonaws.mobileconnectors.cognitoidentityprovider.CognitoUserDetails;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.CognitoUserPool;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.CognitoUserSession;
import com.amazonaws.regions.Regions;
import com.cyvovel.im.R;

/**
 * AWS Helper Class
 *
 * @see CognitoUserPool
 * @see CognitoUserSession
 */
public class AWSHelper {

    /**
     * Created on the first getInstance call and returned on every later call.
     */
    private static AWSHelper awsHelper;

    /**
     * Null until setUser is called, as are the session and details below.
     */
    private static String user;

    private static CognitoUserSession currentSession;

    private static CognitoUserDetails userDetails;

    /**
     * Null until init runs.
     */
    private CognitoUserPool userPool;

    private AWSHelper() {

    }

    public static AWSHelper getInstance() {
        if (awsHelper == null) {
            awsHelper = new AWSHelper();
        }
        return awsHelper;
    }

    public void init(Context context) {
        // Builds the pool only once, from string resources in the US East 1 region; later calls do
        // nothing, even with another context.
        if (userPool == null) {
            userPool = new CognitoUserPool(context, context.getString(R.string.im_user_pool_id), context.getString(R.string.im_client_id), context.getString(R.string.im_client_secret), Regions.US_EAST_1);
        }
    }

    public CognitoUserPool getUserPool() {
        return this.userPool;
    }

    public static String getUser() {
        return user;
    }

    public static void setUser(String user) {
        AWSHelper.user = user;
    }

    public static CognitoUserSession getCurrentSession() {
        return currentSession;
    }

    public static void setCurrentSession(CognitoUserSession currentSession) {
        AWSHelper.currentSession = currentSession;
    }

    public static CognitoUserDetails getUserDetails() {
        return userDetails;
    }

    public static void setUserDetails(CognitoUserDetails userDetails) {
        AWSHelper.userDetails = userDetails;
    }
}
