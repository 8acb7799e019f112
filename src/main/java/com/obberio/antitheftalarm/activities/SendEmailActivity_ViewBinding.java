/*
 * Looks up three views of the send-email screen by id under the given root and stores them in the
 * activity's fields, type-checked on lookup. unbind later nulls those fields and drops the target
 * so the activity's views can be released.
 */
package com.obberio.antitheftalarm.activities;

import android.support.design.widget.CoordinatorLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.obberio.antitheftalarm.R;

public class SendEmailActivity_ViewBinding implements Unbinder {
  private SendEmailActivity target;

  public SendEmailActivity_ViewBinding(SendEmailActivity target, View source) {
    this.target = target;

    // Each lookup is required, so a missing or mistyped view throws instead of leaving a null
    // field.
    target.mLinearLayout = Utils.findRequiredViewAsType(source, R.id.ll_send_email, "field 'mLinearLayout'", LinearLayout.class);
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar_send_email, "field 'toolbar'", Toolbar.class);
    target.mClSendEmail = Utils.findRequiredViewAsType(source, R.id.cl_send_email, "field 'mClSendEmail'", CoordinatorLayout.class);
  }

  @Override
  public void unbind() {
    SendEmailActivity target = this.target;
    // A null target means unbind already ran, so a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mLinearLayout = null;
    target.toolbar = null;
    target.mClSendEmail = null;
  }
}
