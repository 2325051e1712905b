/*
 * Builds the sign-in screen: it checks that the email and password fields are not empty, then asks
 * the user pool for a session through MyAuthenticationHandler. On creation it also tries to resume
 * the pool's current user. If a user id is remembered, it fills the email field and requests a
 * session whose failures are not shown. The handler gives the SDK the typed credentials when
 * asked, stores the session and user name in AWSHelper on success, and finishes the hosting
 * activity with RESULT_OK. Other buttons open the email confirmation, password reset and
 * registration screens, while showWaitDialog and hideWaitDialog swap the login button for the
 * progress bar during a request.
 */
package com.cyvovel.im.fragments;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.amazonaws.mobileconnectors.cognitoidentityprovider.CognitoDevice;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.CognitoUser;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.CognitoUserSession;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.continuations.AuthenticationContinuation;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.continuations.AuthenticationDetails;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.continuations.ChallengeContinuation;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.continuations.MultiFactorAuthenticationContinuation;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.handlers.AuthenticationHandler;
import com.cyvovel.im.ForgotPasswordActivity;
import com.cyvovel.im.R;
import com.cyvovel.im.RegisterActivity;
import com.cyvovel.im.SignUpConfirmActivity;
import com.cyvovel.im.utils.AWSHelper;
import com.cyvovel.im.utils.Util;

public class LoginFragment extends Fragment {

    private EditText editTextEmail;
    private EditText editTextPassword;
    private ProgressBar progressBar;
    private Button buttonLogin;

    private AlertDialog userDialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.im_fragment_login, container, false);

        editTextEmail = rootView.findViewById(R.id.editTextEmail);
        editTextPassword = rootView.findViewById(R.id.editTextPassword);
        progressBar = rootView.findViewById(R.id.progressBar);
        buttonLogin = rootView.findViewById(R.id.buttonLogin);
        Button buttonEmailVerify = rootView.findViewById(R.id.buttonEmailVerify);
        Button buttonForgotPassword = rootView.findViewById(R.id.buttonForgotPassword);
        // The helper gets the activity through init before any getUserPool call, both here and in
        // the login listener.
        final AWSHelper awsHelper = AWSHelper.getInstance();
        awsHelper.init(getActivity());

        final CognitoUser user = awsHelper.getUserPool().getCurrentUser();
        String username = user.getUserId();
        // A null id means the pool has no remembered user, so nothing is resumed and the screen
        // waits for a manual login.
        if(username != null) {
            AWSHelper.setUser(username);
            editTextEmail.setText(user.getUserId());
            // true marks a start-up attempt, so onFailure shows no dialog. If the SDK asks for
            // credentials and the password field is empty then, getAuthenticationDetails only
            // marks the field as required.
            user.getSessionInBackground(new MyAuthenticationHandler(true));
        }

        ImageView imageViewShowPassword = rootView.findViewById(R.id.im_imageViewShowPassword);

        // A non-null transformation method means the password is masked. Setting null shows plain
        // text, and the next tap installs a new PasswordTransformationMethod to mask it again.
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

        buttonEmailVerify.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent signUpConfirm = new Intent(getActivity(), SignUpConfirmActivity.class);
                startActivity(signUpConfirm);
            }
        });

        buttonForgotPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editTextEmail.setError(null);
                editTextPassword.setError(null);
                // The reset screen needs the address, so an empty field stops here. The text is
                // sent as EXTRA_EMAIL.
                if(editTextEmail.getText().toString().length() < 1){
                    editTextEmail.setError(getString(R.string.im_error_required));
                }else{
                    Intent forgot = new Intent(getActivity(), ForgotPasswordActivity.class);
                    forgot.putExtra(ForgotPasswordActivity.EXTRA_EMAIL, editTextEmail.getText().toString());
                    startActivity(forgot);
                }
            }
        });

        buttonLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editTextEmail.setError(null);
                editTextPassword.setError(null);

                // Both fields are checked before returning, so an empty email and an empty
                // password get their error marks together.
                boolean isErrorFree = true;
                if(editTextEmail.getText().toString().length() < 1){
                    isErrorFree = false;
                    editTextEmail.setError(getString(R.string.im_error_required));
                }
                if(editTextPassword.getText().toString().length() < 1){
                    isErrorFree = false;
                    editTextPassword.setError(getString(R.string.im_error_required));
                }

                if(isErrorFree) {
                    showWaitDialog();
                    // No user id is passed here. The typed email reaches the SDK only when
                    // getAuthenticationDetails builds AuthenticationDetails from the fields.
                    final CognitoUser cognitoUser = awsHelper.getUserPool().getUser();

                    // false means this attempt came from the button, so onFailure will show the
                    // error dialog.
                    cognitoUser.getSessionInBackground(new MyAuthenticationHandler(false));
                }
            }
        });


        Button buttonRegister = rootView.findViewById(R.id.buttonRegister);
        buttonRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent register = new Intent(getActivity(), RegisterActivity.class);
                startActivity(register);
                // Finishing removes this screen from the back stack, so going back from
                // registration does not return to the login form.
                getActivity().finish();
            }
        });
        return rootView;
    }

    /**
     * With the login button GONE while the bar is visible, it cannot be tapped again until
     * hideWaitDialog restores it.
     */
    private void showWaitDialog() {
        progressBar.setVisibility(View.VISIBLE);
        buttonLogin.setVisibility(View.GONE);

    }

    private void hideWaitDialog() {
        progressBar.setVisibility(View.GONE);
        buttonLogin.setVisibility(View.VISIBLE);
    }

    /**
     * The built dialog is kept in userDialog so that its OK listener can dismiss it. Each call
     * replaces the previous reference.
     */
    private void showDialogMessage(String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("Sign in Failed")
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
     * Receives the SDK callbacks for one getSessionInBackground request. onStartCheck records
     * whether the request came from start-up (true) or from the login button (false).
     */
    private class MyAuthenticationHandler implements AuthenticationHandler {
        boolean onStartCheck = false;

        public MyAuthenticationHandler(boolean onStart){
            onStartCheck = onStart;
        }

        @Override
        public void onSuccess(CognitoUserSession userSession, CognitoDevice newDevice) {
            hideWaitDialog();
            AWSHelper.setCurrentSession(userSession);
            // The user name comes from the email field. On a start-up resume, that field was
            // filled from getUserId in onCreateView.
            AWSHelper.setUser(editTextEmail.getText().toString());
            // The user may have left this screen, for Register, while the request ran.
            if(!isAdded()) return;
            getActivity().setResult(Activity.RESULT_OK);
            getActivity().finish();
        }

        @Override
        public void getAuthenticationDetails(AuthenticationContinuation authenticationContinuation, String userId) {
            if(!isAdded()) return;
            // The credentials are read when the SDK asks for them, not when the button was tapped,
            // so later edits to the fields are used.
            if(editTextPassword.getText().toString().length() > 0) {
                AuthenticationDetails authenticationDetails = new AuthenticationDetails(editTextEmail.getText().toString(), editTextPassword.getText().toString(), null);
                authenticationContinuation.setAuthenticationDetails(authenticationDetails);
                // continueTask hands the details back to the SDK. The result then arrives in
                // onSuccess or onFailure.
                authenticationContinuation.continueTask();
            }else{
                editTextPassword.setError(getString(R.string.im_error_required));
                // Without a password the continuation is never continued, so the progress bar is
                // hidden here to give the button back.
                hideWaitDialog();
            }
        }

        @Override
        public void getMFACode(MultiFactorAuthenticationContinuation continuation) {

        }

        @Override
        public void authenticationChallenge(ChallengeContinuation continuation) {

        }

        @Override
        public void onFailure(Exception exception) {
            // The progress bar is hidden for both kinds of attempt before deciding whether to show
            // anything.
            hideWaitDialog();
            // Failures are shown only for attempts the user started with the login button, and
            // only while this screen is still shown.
            if(!onStartCheck && isAdded()){
                showDialogMessage(Util.formatException(exception));
            }
        }
    }
}
