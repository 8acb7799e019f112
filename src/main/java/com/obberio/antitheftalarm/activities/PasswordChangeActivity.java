/*
 * Lets the user choose between a pattern and a PIN as the lock method. onCreate binds the views,
 * shows an up button in the toolbar and reads a "pass not set" flag from the starting intent. Each
 * choice opens the matching CREATE action, passes the flag on only when it is true, and then
 * finishes this screen.
 */
package com.obberio.antitheftalarm.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.obberio.antitheftalarm.R;

public class PasswordChangeActivity extends AppCompatActivity {
    @BindView(R.id.ll_choose_pattern)
    LinearLayout llPattern;

    @BindView(R.id.ll_choose_pin)
    LinearLayout llPin;

    @BindView(R.id.toolbar_pass_change)
    Toolbar toolbar;

    /**
     * Set once in onCreate and read only by the two click listeners.
     */
    boolean passNotSet;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_password_change);
        ButterKnife.bind(this);

        setSupportActionBar(toolbar);
        android.support.v7.app.ActionBar actionbar = getSupportActionBar();
        if (actionbar != null) {
            actionbar.setDisplayHomeAsUpEnabled(true);
        }

        // The extra defaults to false when it is absent, so callers that do not send it get the
        // plain change flow.
        passNotSet = getIntent().getBooleanExtra(getString(R.string.put_extra_from_home_to_sim_pass_not_set),false);

        llPattern.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent("com.obberio.antitheftalarm.action.PatternActivity.CREATE_PATTERN", null, PasswordChangeActivity.this,
                        PatternActivity.class);
                // The extra is added only when the flag is true, so the next screen sees the same
                // false default when it is absent.
                if(passNotSet)
                {
                    intent.putExtra(getString(R.string.put_extra_from_home_to_sim_pass_not_set),true);
                }
                startActivity(intent);
                // Finishing here means pressing back on the creation screen does not return to
                // this chooser.
                finish();
            }
        });

        llPin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent("com.obberio.antitheftalarm.action.PinActivity.CREATE_PIN", null, PasswordChangeActivity.this,
                        PinActivity.class);
                if(passNotSet)
                {
                    intent.putExtra(getString(R.string.put_extra_from_home_to_sim_pass_not_set),true);
                }
                startActivity(intent);
                finish();
            }
        });
    }
}
