/*
 * Collects first name, last name, email, phone and password, validates them and signs up through
 * the user pool. The trimmed email is used as the user name, and the fields are sent as
 * given_name, family_name, email and phone_number attributes. signUpCallback handles the result: a
 * confirmed user finishes the activity with RESULT_OK. An unconfirmed one opens the confirmation
 * screen with the code delivery details and credentials, and onActivityResult passes that screen's
 * result on to the hosting activity. The email field is also checked whenever it loses focus.
 */
package com.cyvovel.im.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.amazonaws.mobileconnectors.cognitoidentityprovider.CognitoUser;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.CognitoUserAttributes;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.CognitoUserCodeDeliveryDetails;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.handlers.SignUpHandler;
import com.cyvovel.im.LoginActivity;
import com.cyvovel.im.R;
import com.cyvovel.im.SignUpConfirmActivity;
import com.cyvovel.im.utils.AWSHelper;
import com.cyvovel.im.utils.Util;

public class RegisterFragment extends Fragment {
    private EditText editTextFirstName;
    private EditText editTextLastName;
    private EditText editTextEmail;
    private EditText editTextPhone;
    private EditText editTextPassword;
    private ProgressBar progressBar;
    private Button buttonRegister;

    /**
     * This tag is used when a sign-up call throws directly instead of reporting through
     * signUpCallback.
     */
    private final String LOG_TAG = "RegisterFragment";

    private AlertDialog userDialog;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.im_fragment_register, container, false);

        editTextFirstName = rootView.findViewById(R.id.editTextFirstName);
        editTextLastName = rootView.findViewById(R.id.editTextLastName);
        editTextEmail = rootView.findViewById(R.id.editTextEmail);
        editTextPhone = rootView.findViewById(R.id.editTextPhone);
        editTextPassword = rootView.findViewById(R.id.editTextPassword);
        editTextEmail.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // The check runs only when focus leaves the field. The old error is cleared, then
                // the format check runs, then the empty check. Because setError replaces the
                // earlier message, an empty field ends up showing the required message.
                if(!hasFocus){
                    editTextEmail.setError(null);
                    if(!Util.isValidEmail(editTextEmail.getText().toString().trim())){
                        editTextEmail.setError(getString(R.string.im_error_email));
                    }
                    if(editTextEmail.getText().toString().length()<1){
                        editTextEmail.setError(getString(R.string.im_error_required));
                    }

                }
            }
        });
        progressBar = rootView.findViewById(R.id.progressBar);

        final AWSHelper awsHelper = AWSHelper.getInstance();
        awsHelper.init(getActivity());

        ImageView imageViewShowPassword = rootView.findViewById(R.id.im_imageViewShowPassword);

        // A non-null transformation method means the password is masked. Tapping switches to plain
        // text, and the next tap masks it again.
        imageViewShowPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // toggle functionality
                if(editTextPassword.getTransformationMethod() != null){
                    editTextPassword.setTransformationMethod(null);
                }else{
                    editTextPassword.setTransformationMethod(new PasswordTransformationMethod());}
            }
        });
        buttonRegister = rootView.findViewById(R.id.buttonRegister);

        Button buttonLogIn = rootView.findViewById(R.id.buttonLogin);
        buttonLogIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent login = new Intent(getActivity(), LoginActivity.class);
                startActivity(login);
                // Finishing this activity keeps registration off the back stack once the login
                // screen is open.
                getActivity().finish();
            }
        });
        buttonRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // All errors are cleared first, so only problems found in this attempt are marked.
                editTextFirstName.setError(null);
                editTextLastName.setError(null);
                editTextEmail.setError(null);
                editTextPhone.setError(null);
                editTextPassword.setError(null);

                // Every check runs, so several fields can be marked at once. The required checks
                // use the untrimmed text, while the values sent below are trimmed.
                boolean isErrorFree = true;
                if(editTextFirstName.getText().toString().length() < 1){
                    isErrorFree = false;
                    editTextFirstName.setError(getString(R.string.im_error_required));
                }
                if(editTextLastName.getText().toString().length() < 1){
                    isErrorFree = false;
                    editTextLastName.setError(getString(R.string.im_error_required));
                }
                if(editTextEmail.getText().toString().length() < 1){
                    isErrorFree = false;
                    editTextEmail.setError(getString(R.string.im_error_required));
                }
                if(editTextPhone.getText().toString().length() < 1){
                    isErrorFree = false;
                    editTextPhone.setError(getString(R.string.im_error_required));
                }
                if(editTextPassword.getText().toString().length() < 1){
                    isErrorFree = false;
                    editTextPassword.setError(getString(R.string.im_error_required));
                }
                // This runs after the email required check. When both fail, the format message
                // replaces the required one.
                if(!Util.isValidEmail(editTextEmail.getText().toString().trim())){
                    isErrorFree = false;
                    editTextEmail.setError(getString(R.string.im_error_email));
                }

                if(isErrorFree) {
                    // The attribute names used here are the ones MainFragment later reads back
                    // (given_name and family_name) to show the user's name.
                    CognitoUserAttributes userAttributes = new CognitoUserAttributes();
                    userAttributes.addAttribute("given_name", editTextFirstName.getText().toString().trim());
                    userAttributes.addAttribute("family_name", editTextLastName.getText().toString().trim());
                    userAttributes.addAttribute("email", editTextEmail.getText().toString().trim());
                    userAttributes.addAttribute("phone_number", editTextPhone.getText().toString().trim());
                    // The spinner replaces the register button before the call, so the button
                    // cannot start a second sign-up. Every outcome path calls hideWaitDialog.
                    showWaitDialog();
                    // The catch covers only exceptions thrown while starting the request. Errors
                    // from the background request arrive in signUpCallback.onFailure.
                    try {
                        awsHelper.getUserPool().signUpInBackground(editTextEmail.getText().toString().trim(),
                                editTextPassword.getText().toString().trim(), userAttributes, null, signUpCallback);
                    } catch (Exception e) {
                        Log.e(LOG_TAG, Util.formatException(e));
                        e.printStackTrace();
                        hideWaitDialog();
                        showDialogMessage("Couldn't complete request. Please try again later");
                    }
                }
            }
        });
        return rootView;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // REQUEST_CODE is the one used when the confirmation screen is opened. Its result is passed
        // through as this activity's result before finishing.
        if(requestCode == SignUpConfirmActivity.REQUEST_CODE){
            // Any result code from the confirmation screen, OK or not, is passed on unchanged
            // before this activity finishes.
            getActivity().setResult(resultCode);
            getActivity().finish();
        }
    }

    /**
     * The progress bar replaces the register button while a request runs, and hideWaitDialog
     * reverses it.
     */
    private void showWaitDialog() {
        progressBar.setVisibility(View.VISIBLE);
        buttonRegister.setVisibility(View.GONE);
    }

    private void hideWaitDialog() {
        progressBar.setVisibility(View.GONE);
        buttonRegister.setVisibility(View.VISIBLE);
    }

    private void showDialogMessage(String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // The dialog is kept in userDialog so its OK listener can dismiss it. Each call overwrites
        // the reference.
        builder.setTitle("Sign up Failed")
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

    // Callback handler for the sign-up process
    private final SignUpHandler signUpCallback = new SignUpHandler() {
        @Override
        public void onSuccess(CognitoUser cognitoUser, boolean userConfirmed, CognitoUserCodeDeliveryDetails cognitoUserCodeDeliveryDetails) {
            hideWaitDialog();
            // An unconfirmed user must still enter a code. The delivery destination and medium
            // from the SDK tell the confirmation screen where that code was sent.
            if(!userConfirmed) {
                Intent intent = new Intent(getActivity(), SignUpConfirmActivity.class);
                intent.putExtra(SignUpConfirmActivity.EXTRA_DESTINATION, cognitoUserCodeDeliveryDetails.getDestination());
                intent.putExtra(SignUpConfirmActivity.EXTRA_MEDIUM, cognitoUserCodeDeliveryDetails.getDeliveryMedium());
                intent.putExtra(SignUpConfirmActivity.EXTRA_EMAIL, editTextEmail.getText().toString());
                intent.putExtra(SignUpConfirmActivity.EXTRA_PASSWORD, editTextPassword.getText().toString());
                // The confirmation result comes back through onActivityResult with REQUEST_CODE.
                startActivityForResult(intent, SignUpConfirmActivity.REQUEST_CODE);
            } else {
                // A user confirmed at sign-up needs no code, so registration ends at once with
                // RESULT_OK.
                getActivity().setResult(Activity.RESULT_OK);
                getActivity().finish();
            }
        }

        @Override
        public void onFailure(Exception exception) {
            hideWaitDialog();
            // The formatted exception is shown under the Sign up Failed title, and the button is
            // visible again so the user can retry.
            showDialogMessage(Util.formatException(exception));
        }
    };
}
