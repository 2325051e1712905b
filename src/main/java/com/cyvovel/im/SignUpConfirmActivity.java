/*
 * Confirms a new account with a received code, can resend that code, and may sign the user
 * straight in. Intent extras preset the email and, when both are given, the delivery destination
 * and medium, which also locks the email field. Confirm and resend each validate the email field,
 * enter the wait state and hand a handler field to the SDK. A successful confirmation shows a
 * dialog, or signs in through authenticationHandler if the extras carried an email and password,
 * then returns RESULT_OK.
 */
package com.cyvovel.im;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.amazonaws.mobileconnectors.cognitoidentityprovider.CognitoDevice;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.CognitoUser;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.CognitoUserCodeDeliveryDetails;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.CognitoUserSession;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.continuations.AuthenticationContinuation;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.continuations.AuthenticationDetails;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.continuations.ChallengeContinuation;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.continuations.MultiFactorAuthenticationContinuation;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.handlers.AuthenticationHandler;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.handlers.GenericHandler;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.handlers.VerificationHandler;
import com.cyvovel.im.utils.AWSHelper;
import com.cyvovel.im.utils.Util;

public class SignUpConfirmActivity extends AppCompatActivity {
    /**
     * Extra keys read in onCreate; destination and medium are only used together, and email plus
     * password enable automatic sign-in after confirmation.
     */
    public static final String EXTRA_DESTINATION = "extra_destination";
    public static final String EXTRA_MEDIUM = "extra_medium";
    public static final String EXTRA_PASSWORD = "extra_password";
    public static final String EXTRA_EMAIL = "extra_email";

    /**
     * Request code for callers starting this screen for a result: RESULT_OK follows an automatic
     * sign-in, RESULT_CANCELED the later button.
     */
    public static final int REQUEST_CODE = 10;
    /**
     * Taken when the activity is constructed; its init(this) call in onCreate runs before any
     * click can reach getUserPool.
     */
    private final AWSHelper awsHelper = AWSHelper.getInstance();

    private EditText editTextEmail;
    private EditText editTextCode;
    private Button buttonConfirm;
    private ProgressBar progressBar;

    private AlertDialog userDialog;
    /**
     * Both hold the intent values, not later edits of the email field, and drive the automatic
     * sign-in.
     */
    private String password;
    private String email;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.im_activity_sign_up_confirm);

        TextView textViewInfo = findViewById(R.id.textViewDestinationInfo);
        Button buttonResend = findViewById(R.id.buttonResend);
        Button buttonLater = findViewById(R.id.buttonLater);
        buttonConfirm = findViewById(R.id.buttonConfirm);
        editTextEmail = findViewById(R.id.editTextEmail);
        editTextCode = findViewById(R.id.editTextCode);
        progressBar = findViewById(R.id.progressBar);
        String destination = getIntent().getStringExtra(EXTRA_DESTINATION);
        String medium = getIntent().getStringExtra(EXTRA_MEDIUM);
        password = getIntent().getStringExtra(EXTRA_PASSWORD);
        email = getIntent().getStringExtra(EXTRA_EMAIL);
        // Only when both extras exist is the delivery info shown and the email field disabled;
        // otherwise the user may type the address.
        if (destination != null && medium != null) {
            textViewInfo.setText(getString(R.string.im_confirm_destination, destination, medium));
            editTextEmail.setEnabled(false);
            editTextEmail.setClickable(false);
        }
        editTextEmail.setText(email);
        awsHelper.init(this);
        buttonConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                boolean isErrorFree = true;
                editTextEmail.setError(null);
                editTextCode.setError(null);
                if (editTextEmail.getText().toString().length() < 1) {
                    isErrorFree = false;
                    editTextEmail.setError(getString(R.string.im_error_required));
                }
                if (editTextCode.getText().toString().length() < 1) {
                    isErrorFree = false;
                    editTextCode.setError(getString(R.string.im_error_required));
                }
                // The account is looked up by the field's current text, which can differ from the
                // email extra when the field is editable; true is the SDK's forced alias creation
                // flag.
                if (isErrorFree) {
                    showWaitDialog();
                    awsHelper.getUserPool().getUser(editTextEmail.getText().toString())
                            .confirmSignUpInBackground(editTextCode.getText().toString(), true, confHandler);
                }
            }
        });
        buttonResend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Resend needs only the email, so the code field's error is left unchanged.
                boolean isErrorFree = true;
                editTextEmail.setError(null);
                if (editTextEmail.getText().toString().length() < 1) {
                    isErrorFree = false;
                    editTextEmail.setError(getString(R.string.im_error_required));
                }
                if (isErrorFree) {
                    showWaitDialog();
                    awsHelper.getUserPool().getUser(editTextEmail.getText().toString()).resendConfirmationCodeInBackground(resendConfCodeHandler);
                }
            }
        });
        buttonLater.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Leaving without confirming reports RESULT_CANCELED to the caller.
                setResult(RESULT_CANCELED);
                finish();
            }
        });
    }

    //
    // Confirm user success / failure handles
    // This confirm user is a generic call back. Since we are using
    // a generic call back for confirm user, we need to define one.
    // Data type following the definition of generic handler:
    //      void onSuccess() // No special information is required from indicating confirmation
    //      void onFailure(Exception) // Generic exception for showing the error message.
    //

    private final GenericHandler confHandler = new GenericHandler() {
        @Override
        public void onSuccess() {
            //
            // If user has set's his / her password during the process
            // We can login the user straight away
            //

            if (email != null && password != null) {
                // getUser is called with no name, while the credentials come from the email and
                // password extras; the wait state stays on until authenticationHandler finishes.
                CognitoUser cognitoUser = awsHelper.getUserPool().getUser();
                cognitoUser.getSessionInBackground(authenticationHandler);
            } else {
                //
                // Verification success, client will let user to log in
                //
                hideWaitDialog();
                // Without both extras the user is told to sign in separately, and the screen stays
                // open.
                showDialogMessage("Confirm code success", "You can now login using this email");
            }
        }

        @Override
        public void onFailure(Exception exception) {
            hideWaitDialog();
            showDialogMessage("Confirm code failed", Util.formatException(exception));
        }
    };

    //
    // Confirmation code sender success / failure handlers
    // After confirm process, there are a couple reasons you might want to
    // re-send the code.  Response for the following handlers are
    //      public void onSuccess(CognitoUserCodeDeliveryDetails cognitoUserCodeDeliveryDetails);
    //      public void onFailure(Exception)
    //

    private final VerificationHandler resendConfCodeHandler = new VerificationHandler() {
        @Override
        public void onSuccess(CognitoUserCodeDeliveryDetails destination) {
            // Reports where the new code was sent, using the delivery details the SDK returns.
            hideWaitDialog();
            showDialogMessage("Resend code success", getString(R.string.im_resend_destination,
                    destination.getDestination(), destination.getDeliveryMedium()));
        }

        @Override
        public void onFailure(Exception exception) {
            hideWaitDialog();
            showDialogMessage("Resend code failed", Util.formatException(exception));
        }
    };

    /**
     * Drives the sign-in started after confirmation: the SDK asks for credentials in
     * getAuthenticationDetails, then reports onSuccess or onFailure.
     */
    private final AuthenticationHandler authenticationHandler = new AuthenticationHandler() {
        @Override
        public void onSuccess(CognitoUserSession userSession, CognitoDevice newDevice) {
            hideWaitDialog();
            // Stores the email and session in the helper's static state, which
            // ChangePasswordActivity reads back through getUser, then returns RESULT_OK and
            // closes.
            AWSHelper.setUser(email);
            AWSHelper.setCurrentSession(userSession);
            setResult(RESULT_OK);
            finish();
        }

        @Override
        public void getAuthenticationDetails(AuthenticationContinuation authenticationContinuation, String userId) {
            // The credentials come from the intent extras; the third argument, validation data, is
            // null.
            AuthenticationDetails authenticationDetails = new AuthenticationDetails(email, password, null);
            // Now allow the authentication
            authenticationContinuation.setAuthenticationDetails(authenticationDetails);
            // Allow the sign in to continue
            authenticationContinuation.continueTask();
        }

        @Override
        public void getMFACode(MultiFactorAuthenticationContinuation continuation) {
        }

        @Override
        public void authenticationChallenge(ChallengeContinuation continuation) {
        }

        @Override
        public void onFailure(Exception exception) {
            hideWaitDialog();
            // This failure comes after a successful confirmation, so only the sign-in is reported
            // as failed.
            showDialogMessage("Login failed", Util.formatException(exception));
        }
    };

    //
    // Helper methods
    //

    private void showWaitDialog() {
        progressBar.setVisibility(View.VISIBLE);
        // Only the confirm button is hidden; resend and later stay visible while a request runs.
        buttonConfirm.setVisibility(View.GONE);
    }

    private void hideWaitDialog() {
        progressBar.setVisibility(View.GONE);
        buttonConfirm.setVisibility(View.VISIBLE);
    }

    private void showDialogMessage(final String title, final String body) {
        AlertDialog.Builder builder = new AlertDialog.Builder(SignUpConfirmActivity.this);
        builder.setTitle(title)
                .setMessage(body)
                .setNeutralButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // Dismisses the dialog created last, since userDialog is reassigned on
                        // each call.
                        userDialog.dismiss();
                    }
                });
        userDialog = builder.create();
        userDialog.show();
    }
}
