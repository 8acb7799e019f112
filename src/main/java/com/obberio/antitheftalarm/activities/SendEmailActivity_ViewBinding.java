package com.obberio.antitheftalarm.activities;

import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import butterknife.Unbinder;
import butterknife.b.Utils;

import com.obberio.antitheftalarm.R;

/**
 * Assigns SendEmailActivity's view fields from a root view, pairing each field with one layout id.
 */
public class SendEmailActivity_ViewBinding implements Unbinder {
  /**
   * Each call passes the layout id, the quoted name of the field it fills, and that field's view
   * type.
   */
  public SendEmailActivity_ViewBinding(SendEmailActivity target, View source) {
    target.mLinearLayout = Utils.b(source, R.id.ll_send_email, "field 'mLinearLayout'", LinearLayout.class);
    target.toolbar = Utils.b(source, R.id.toolbar_send_email, "field 'toolbar'", Toolbar.class);
    target.mClSendEmail = Utils.b(source, R.id.cl_send_email, "field 'mClSendEmail'", CoordinatorLayout.class);
  }
}
