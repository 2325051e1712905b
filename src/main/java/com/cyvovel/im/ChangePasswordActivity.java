/*
 * Lets the signed-in user change their password. onCreate resolves the Cognito user from the
 * helper's stored username, the button validates both fields and starts an asynchronous change,
 * and the callback field reports the outcome. While the request runs the progress bar replaces the
 * button. Success signs the user out and opens the login screen; failure shows an error dialog and
 * leaves the form usable.
 */
package com.cyvovel.im;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;

import com.amazonaws.mobileconnectors.cognitoidentityprovider.CognitoUser;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.handlers.GenericHandler;
import com.cyvovel.im.utils.AWSHelper;
import com.cyvovel.im.utils.Util;

public class ChangePasswordActivity extends AppCompatActivity {
    private EditText editTextCurrent;
    private EditText editTextNew;
    private Button buttonChange;
    private ProgressBar progressBar;

    private CognitoUser user;
    private AlertDialog userDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.im_activity_change_password);

        editTextCurrent = findViewById(R.id.editTextCurrent);
        editTextNew = findViewById(R.id.editTextNew);
        buttonChange = findViewById(R.id.buttonChangePassword);
        progressBar = findViewById(R.id.progressBar);

        final AWSHelper awsHelper = AWSHelper.getInstance();
        // The helper is initialised with this context before its user pool is read on the next
        // lines.
        awsHelper.init(this);
        String username = AWSHelper.getUser();
        user = awsHelper.getUserPool().getUser(username);
        buttonChange.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                editTextCurrent.setError(null);
                editTextNew.setError(null);
                // Both fields are checked without stopping at the first error, so two empty fields
                // are flagged together; whitespace-only text passes because only zero length is
                // rejected.
                boolean isErrorFree = true;
                if (editTextCurrent.getText().toString().length() < 1) {
                    isErrorFree = false;
                    editTextCurrent.setError(getString(R.string.im_error_required));
                }
                if (editTextNew.getText().toString().length() < 1) {
                    isErrorFree = false;
                    editTextNew.setError(getString(R.string.im_error_required));
                }
                if (isErrorFree) {
                    showWaitDialog();
                    // The SDK runs this in the background and reports to callback; the button
                    // stays hidden until callback ends the wait state.
                    user.changePasswordInBackground(editTextCurrent.getText().toString(),
                            editTextNew.getText().toString(), callback);
                }
            }
        });
    }

    //
    // Change Password Callback
    // Basic callback with onSuccess and onFailure
    //

    private final GenericHandler callback = new GenericHandler() {
        // callback is a field initialiser, so it exists as soon as the activity is constructed,
        // before onCreate's click listener passes it to the SDK.
        @Override
        public void onSuccess() {
            hideWaitDialog();
            showSuccessDialogMessage();
        }

        @Override
        public void onFailure(Exception exception) {
            hideWaitDialog();
            // Util.formatException supplies the dialog text, while the raw exception string is
            // logged under the tag message.
            showDialogMessage(Util.formatException(exception));

            Log.e("message", exception.toString());
        }
    };

    //
    // Helper methods
    //
    private void showWaitDialog() {
        // No dialog is shown: the progress bar takes the button's place, which blocks repeat
        // submissions while a request is pending.
        progressBar.setVisibility(View.VISIBLE);
        buttonChange.setVisibility(View.GONE);
    }
    private void hideWaitDialog() {
        progressBar.setVisibility(View.GONE);
        buttonChange.setVisibility(View.VISIBLE);
    }

    private void showDialogMessage(final String body) {
        AlertDialog.Builder builder = new AlertDialog.Builder(ChangePasswordActivity.this);
        builder.setTitle("Change Password failed")
                .setMessage(body)
                .setNeutralButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // userDialog holds the dialog created last; it is assigned right after
                        // create and before show, so it is set by the time OK can be pressed.
                        userDialog.dismiss();
                    }
                });
        userDialog = builder.create();
        userDialog.show();
    }

    private void showSuccessDialogMessage() {
        AlertDialog.Builder builder = new AlertDialog.Builder(ChangePasswordActivity.this);
        builder.setTitle("Change Password Successfully")
                .setMessage("Please login again with your new password")
                .setNeutralButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // Signing out before opening the login screen forces a fresh sign-in with
                        // the new password, and finish keeps back from returning here.
                        user.signOut();
                        startActivity(new Intent(ChangePasswordActivity.this, LoginActivity.class));
                        finish();
                    }
                });
        userDialog = builder.create();
        userDialog.show();
    }
}
