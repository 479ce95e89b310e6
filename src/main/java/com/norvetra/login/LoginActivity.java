/*
 * Concrete login screen with all of BaseLoginActivity's behaviour and its default layout.
 */
package com.norvetra.login;

import android.os.Bundle;

public class LoginActivity extends BaseLoginActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
