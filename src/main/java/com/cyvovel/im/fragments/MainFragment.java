/*
 * Shows the signed-in user's page. It looks up the user named by AWSHelper.getUser(), fetches that
 * user's attributes in the background and writes the given and family names into the info text.
 * The sign-out, change-password and delete buttons all act on the same CognitoUser kept in the
 * user field. detailsHandler and deleteHandler receive the background results. Each hides the
 * progress bar first, then either updates the screen or navigates away, and shows an error dialog
 * on failure. Deletion is only requested after the user answers Yes in a confirmation dialog.
 */
package com.cyvovel.im.fragments;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.amazonaws.mobileconnectors.cognitoidentityprovider.CognitoUser;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.CognitoUserDetails;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.handlers.GenericHandler;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.handlers.GetDetailsHandler;
import com.cyvovel.im.ChangePasswordActivity;
import com.cyvovel.im.LoginActivity;
import com.cyvovel.im.R;
import com.cyvovel.im.RegisterActivity;
import com.cyvovel.im.utils.AWSHelper;
import com.cyvovel.im.utils.Util;

import java.util.Map;

public class MainFragment extends Fragment {

    private AlertDialog userDialog;
    private ProgressBar progressBar;
    private TextView textViewInfo;
    /**
     * This is the pool user looked up in onCreateView. The button listeners and deleteHandler all
     * use it.
     */
    private CognitoUser user;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.im_fragment_main, container, false);

        progressBar = rootView.findViewById(R.id.progressBar);
        textViewInfo = rootView.findViewById(R.id.textSignInInfo);

        Button buttonSignout = rootView.findViewById(R.id.buttonSignOut);
        Button buttonDeleteUser = rootView.findViewById(R.id.buttonDeleteUser);
        Button buttonChangePassword = rootView.findViewById(R.id.buttonChangePassword);
        AWSHelper awsHelper = AWSHelper.getInstance();
        awsHelper.init(getActivity());

        // LoginFragment stores this name through AWSHelper.setUser when a sign-in succeeds.
        String username = AWSHelper.getUser();
        user =  awsHelper.getUserPool().getUser(username);

        // The spinner is shown before the request starts. detailsHandler hides it on both success
        // and failure.
        showWaitDialog();
        user.getDetailsInBackground(detailsHandler);

        buttonSignout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The session is signed out and the stored name cleared before the login screen
                // opens. Finishing keeps the back button from returning to this page.
                user.signOut();
                AWSHelper.setUser(null);
                Intent start = new Intent(getActivity(), LoginActivity.class);
                startActivity(start);
                getActivity().finish();
            }
        });

        buttonChangePassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent change = new Intent(getActivity(), ChangePasswordActivity.class);
                startActivity(change);
            }
        });

        buttonDeleteUser.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDeleteDialogMessage();
            }
        });
        return rootView;
    }

    // region Helper functions
    private void showWaitDialog() {
        // Only the progress bar is toggled here, because this screen has no single action button
        // to hide.
        progressBar.setVisibility(View.VISIBLE);
    }

    private void hideWaitDialog() {
        progressBar.setVisibility(View.GONE);
    }

    private void showDialogMessage(String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // userDialog also holds the delete confirmation dialog, so each OK or No listener
        // dismisses whichever dialog was built last.
        builder.setTitle("Sign info Failed")
                .setMessage(message)
                .setNeutralButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        userDialog.dismiss();
                    }
                });
        userDialog = builder.create();
        userDialog.show();
    }

    /**
     * Builds a Yes/No dialog. Only Yes starts the deletion, and No just dismisses the dialog.
     */
    private void showDeleteDialogMessage() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("Alert")
                .setMessage("Are you sure you want to delete user?")
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // Order used here: close the dialog, show the spinner, then request
                        // deletion while still signed in. The outcome arrives in deleteHandler,
                        // which signs out once the user is deleted.
                        userDialog.dismiss();
                        showWaitDialog();
                        user.deleteUserInBackground(deleteHandler);
                    }
                })
                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        userDialog.dismiss();
                    }
               });
        userDialog = builder.create();
        userDialog.show();
    }
    // endregion


    // region Cognito Handlers
    private final GetDetailsHandler detailsHandler = new GetDetailsHandler() {
        @Override
        public void onSuccess(CognitoUserDetails cognitoUserDetails) {
            hideWaitDialog();
            AWSHelper.setUserDetails(cognitoUserDetails);
            // The names start as empty strings, so a missing attribute shows as blank text rather
            // than null.
            String givenName = "";
            String familyName = "";
            // The attribute map is scanned by key. Keys other than given_name and family_name are
            // ignored.
            for(Map.Entry<String, String> attr : cognitoUserDetails.getAttributes().getAttributes().entrySet()){
                if(attr.getKey().equals("given_name")) givenName = attr.getValue();
                if(attr.getKey().equals("family_name")) familyName = attr.getValue();
            }
            // im_sign_in_info is formatted with two arguments, the given name first and the family
            // name second.
            textViewInfo.setText(getString(R.string.im_sign_in_info, givenName, familyName));
        }

        @Override
        public void onFailure(Exception exception) {
            hideWaitDialog();
            // A fixed prefix is placed before the formatted exception so the dialog says which
            // request failed.
            showDialogMessage("Could not fetch user details! " + Util.formatException(exception));
        }
    };

    // Callback handler for the delete user request
    private final GenericHandler deleteHandler = new GenericHandler() {
        @Override
        public void onSuccess() {
            hideWaitDialog();
            // After a successful delete, the local session is signed out and the app moves to
            // registration. Finishing keeps this page off the back stack.
            user.signOut();
            Intent register = new Intent(getActivity(), RegisterActivity.class);
            startActivity(register);
            getActivity().finish();
        }

        @Override
        public void onFailure(Exception exception) {
            hideWaitDialog();
            // The raw exception text goes to the log, while the dialog shows the formatted text.
            Log.e("message",exception.toString());
            showDialogMessage(Util.formatException(exception));
        }
    };
    // endregion
}
