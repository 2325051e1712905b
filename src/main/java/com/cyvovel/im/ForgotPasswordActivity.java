/*
 * Resets a forgotten password in two steps driven by the handler field. onCreate looks up the user
 * named by the EXTRA_EMAIL extra and at once requests a reset code. The SDK then calls
 * getResetCode, which shows where the code was sent and only then gives the change button a
 * listener that submits the code and new password through the supplied continuation. The final
 * onSuccess or onFailure shows a dialog, and success signs the user out and opens the login
 * screen.
 */
package com.cyvovel.im;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.amazonaws.mobileconnectors.cognitoidentityprovider.CognitoUser;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.continuations.ForgotPasswordContinuation;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.handlers.ForgotPasswordHandler;
import com.cyvovel.im.utils.AWSHelper;
import com.cyvovel.im.utils.Util;

public class ForgotPasswordActivity extends AppCompatActivity {
    /**
     * Intent extra key carrying the username whose password is reset; onCreate takes the user from
     * this extra alone.
     */
    public static final String EXTRA_EMAIL = "extra_email";

    private CognitoUser user;
    private AlertDialog userDialog;

    private EditText editTextVerification;
    private EditText editTextNew;
    private Button buttonChange;
    private TextView textViewDestination;
    private ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.im_activity_forgot_password);

        editTextVerification = findViewById(R.id.editTextVerification);
        editTextNew = findViewById(R.id.editTextNew);
        buttonChange = findViewById(R.id.buttonChangePassword);
        textViewDestination = findViewById(R.id.textViewDestinationInfo);
        progressBar = findViewById(R.id.progressBar);
        Button buttonBack = findViewById(R.id.buttonBack);
        buttonBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        ImageView imageViewShowPassword = findViewById(R.id.im_imageViewShowPassword);
        imageViewShowPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A non-null transformation means the text is masked, so a tap clears it to show
                // the password and the next tap puts the masking back.
                if (editTextNew.getTransformationMethod() != null) {
                    editTextNew.setTransformationMethod(null);
                } else {
                    editTextNew.setTransformationMethod(new PasswordTransformationMethod());
                }
            }
        });
        AWSHelper awsHelper = AWSHelper.getInstance();
        awsHelper.init(this);
        String username = getIntent().getStringExtra(EXTRA_EMAIL);
        user = awsHelper.getUserPool().getUser(username);

        // The button is hidden before the request starts and stays hidden until a callback ends
        // the wait, so it cannot be pressed before getResetCode attaches its click listener.
        showWaitDialog();
        user.forgotPasswordInBackground(forgotPasswordHandler);
    }

    //
    // Forgot password success / failure callback
    // Three callbacks supported:
    //      public void onSuccess();
    //      public void onFailure(Exception e);
    //      public void getResetCode(ForgotPasswordContinuation forgotPasswordContinuation);
    //

    private final ForgotPasswordHandler forgotPasswordHandler = new ForgotPasswordHandler() {
        @Override
        public void onSuccess() {
            // Called once the code and new password submitted through the continuation are
            // accepted.
            hideWaitDialog();
            showSuccessDialogMessage();
        }

        @Override
        public void getResetCode(final ForgotPasswordContinuation forgotPasswordContinuation) {
            // The wait ends here so the button is visible again and the user can enter the
            // received code.
            hideWaitDialog();

            //
            // User has a valid way to be contacted
            //
            final String destination = forgotPasswordContinuation.getParameters().getDestination();
            final String medium = forgotPasswordContinuation.getParameters().getDeliveryMedium();
            textViewDestination.setText(getString(R.string.im_forgot_password_sub_title, destination, medium));
            // Setting the listener here lets it capture this continuation; a later call would
            // replace it with a listener bound to the newer continuation.
            buttonChange.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    editTextVerification.setError(null);
                    editTextNew.setError(null);
                    // Both fields are validated in one pass so every empty one shows its error;
                    // only zero-length text fails.
                    boolean isErrorFree = true;
                    if (editTextVerification.getText().toString().length() < 1) {
                        isErrorFree = false;
                        editTextVerification.setError(getString(R.string.im_error_required));
                    }
                    if (editTextNew.getText().toString().length() < 1) {
                        isErrorFree = false;
                        editTextNew.setError(getString(R.string.im_error_required));
                    }
                    if (isErrorFree) {
                        showWaitDialog();
                        forgotPasswordContinuation.setVerificationCode(editTextVerification.getText().toString());
                        forgotPasswordContinuation.setPassword(editTextNew.getText().toString());
                        // The code and password must be set on the continuation before
                        // continueTask, which sends them and leads to onSuccess or onFailure.
                        forgotPasswordContinuation.continueTask();
                    }
                }
            });
        }

        @Override
        public void onFailure(Exception e) {
            hideWaitDialog();
            // Failures of both the first request and the submitted code arrive here; after a
            // failed submission the button reappears with the listener from getResetCode still
            // attached.
            showDialogMessage(Util.formatException(e));
        }
    };

    //
    // Helper methods
    //

    private void showWaitDialog() {
        // The progress bar replaces the button rather than opening a dialog.
        progressBar.setVisibility(View.VISIBLE);
        buttonChange.setVisibility(View.GONE);
    }

    private void hideWaitDialog() {
        progressBar.setVisibility(View.GONE);
        buttonChange.setVisibility(View.VISIBLE);
    }

    private void showDialogMessage(final String body) {
        AlertDialog.Builder builder = new AlertDialog.Builder(ForgotPasswordActivity.this);
        builder.setTitle("Change Password failed")
                .setMessage(body)
                .setNeutralButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // Dismisses the dialog stored in userDialog, which is assigned right after
                        // create and before show.
                        userDialog.dismiss();
                    }
                });
        userDialog = builder.create();
        userDialog.show();
    }

    private void showSuccessDialogMessage() {
        AlertDialog.Builder builder = new AlertDialog.Builder(ForgotPasswordActivity.this);
        builder.setTitle("Change Password Successfully")
                .setMessage("Please login again with your new password")
                .setNeutralButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // Signing out and finishing before the login screen opens means the new
                        // password is needed to get back in, and back does not return here.
                        user.signOut();
                        startActivity(new Intent(ForgotPasswordActivity.this, LoginActivity.class));
                        finish();
                    }
                });
        userDialog = builder.create();
        userDialog.show();
    }
}
