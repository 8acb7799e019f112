/*
 * Assigns PasswordChangeActivity's three view fields from an inflated layout and clears them again
 * on unbind. Each required lookup also checks the widget type, so a missing or mismatched id fails
 * during construction. The target reference lasts from construction until the first unbind.
 */
package com.obberio.antitheftalarm.activities;

import android.support.annotation.CallSuper;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.obberio.antitheftalarm.R;

public class PasswordChangeActivity_ViewBinding implements Unbinder {
    private PasswordChangeActivity target;

    public PasswordChangeActivity_ViewBinding(PasswordChangeActivity target, View source) {
        this.target = target;

        target.llPattern = Utils.findRequiredViewAsType(source, R.id.ll_choose_pattern, "field 'llPattern'", LinearLayout.class);
        target.llPin = Utils.findRequiredViewAsType(source, R.id.ll_choose_pin, "field 'llPin'", LinearLayout.class);
        target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar_pass_change, "field 'toolbar'", Toolbar.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        PasswordChangeActivity target = this.target;
        // Only the first unbind succeeds; any later call throws because target has already been
        // set to null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.llPattern = null;
        target.llPin = null;
        target.toolbar = null;
    }
}
