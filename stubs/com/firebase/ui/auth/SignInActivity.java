/*
 * Shows two buttons: the first signs in through FirebaseAuth and returns RESULT_OK with a true
 * response extra, while any other click finishes the screen as cancelled.
 */
package com.firebase.ui.auth;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.google.firebase.auth.FirebaseAuth;

/**
 * Stand-in for FirebaseUI Auth's sign-in screen (a sign-in service, not rebuilt here): a plain
 * screen whose first button signs in and whose second cancels.
 */
public class SignInActivity extends Activity implements View.OnClickListener {

    static final String ACTION_SIGN_IN = "com.firebase.ui.auth.SIGN_IN";

    private Button signIn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        signIn = new Button(this);
        signIn.setText("Sign in");
        signIn.setOnClickListener(this);
        Button cancel = new Button(this);
        cancel.setText("Cancel");
        cancel.setOnClickListener(this);
        layout.addView(signIn);
        layout.addView(cancel);
        setContentView(layout);
    }

    @Override
    public void onClick(View view) {
        if (view == signIn) {
            FirebaseAuth.getInstance().signIn();
            setResult(RESULT_OK, new Intent().putExtra(IdpResponse.EXTRA_RESPONSE, true));
        } else {
            setResult(RESULT_CANCELED);
        }
        finish();
    }
}
