/*
 * Chooses the sign-in screen from the first-launch flag kept by PrefManager and starts it for a
 * result. The screen then decides everything: onActivityResult either puts MainFragment into
 * R.id.container or closes the launcher.
 */
package com.cyvovel.demo;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.cyvovel.im.LoginActivity;
import com.cyvovel.im.R;
import com.cyvovel.im.RegisterActivity;
import com.cyvovel.im.fragments.MainFragment;

/**
 * Launcher. Opens sign-up on the first launch and log-in after it, and shows the home screen once
 * either returns RESULT_OK.
 */
public class MainActivity extends AppCompatActivity {
    private static final int REQUEST_SIGN_IN = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Skipped when state is restored, so a recreated launcher does not start the sign-in
        // screen a second time; a fragment added earlier comes back through the fragment manager.
        if (savedInstanceState == null) {
            PrefManager prefManager = new PrefManager(this);
            Class<?> start = prefManager.isFirstTimeLaunch() ? RegisterActivity.class : LoginActivity.class;
            // The flag is cleared before any result arrives, so a sign-up that is cancelled still
            // leads to log-in on the next launch.
            prefManager.setFirstTimeLaunch(false);
            startActivityForResult(new Intent(this, start), REQUEST_SIGN_IN);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // requestCode is not checked; any other result, such as the RESULT_CANCELED a back press
        // gives, finishes the launcher.
        if (resultCode == RESULT_OK) {
            getSupportFragmentManager().beginTransaction().replace(R.id.container, new MainFragment()).commit();
        } else {
            finish();
        }
    }
}
