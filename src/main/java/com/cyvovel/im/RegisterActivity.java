/*
 * Displays the registration layout; onCreate does nothing beyond setting it.
 */
package com.cyvovel.im;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

public class RegisterActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.im_activity_register);
    }
}
