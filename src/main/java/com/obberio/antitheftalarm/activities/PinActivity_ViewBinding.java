/*
 * Binds PinActivity's views for ButterKnife: the constructor looks up each view by id under source
 * and assigns it to the matching activity field, and unbind sets those fields back to null. It
 * writes the fields directly, so they must stay non-private.
 */
package com.obberio.antitheftalarm.activities;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.obberio.antitheftalarm.R;

public class PinActivity_ViewBinding implements Unbinder {
  private PinActivity target;

  /**
   * Each lookup fails with an exception naming the field if the id is missing from the layout or
   * the view has another type, so a layout change shows up as soon as binding runs.
   */
  public PinActivity_ViewBinding(PinActivity target, View source) {
    this.target = target;

    target.mTvPinTitle = Utils.findRequiredViewAsType(source, R.id.tv_pin_title, "field 'mTvPinTitle'", TextView.class);
    target.mRlPin = Utils.findRequiredViewAsType(source, R.id.rl_pin, "field 'mRlPin'", RelativeLayout.class);
    target.btn1 = Utils.findRequiredViewAsType(source, R.id.button_1, "field 'btn1'", Button.class);
    target.btn2 = Utils.findRequiredViewAsType(source, R.id.button_2, "field 'btn2'", Button.class);
    target.btn3 = Utils.findRequiredViewAsType(source, R.id.button_3, "field 'btn3'", Button.class);
    target.btn4 = Utils.findRequiredViewAsType(source, R.id.button_4, "field 'btn4'", Button.class);
    target.btn5 = Utils.findRequiredViewAsType(source, R.id.button_5, "field 'btn5'", Button.class);
    target.btn6 = Utils.findRequiredViewAsType(source, R.id.button_6, "field 'btn6'", Button.class);
    target.btn7 = Utils.findRequiredViewAsType(source, R.id.button_7, "field 'btn7'", Button.class);
    target.btn8 = Utils.findRequiredViewAsType(source, R.id.button_8, "field 'btn8'", Button.class);
    target.btn9 = Utils.findRequiredViewAsType(source, R.id.button_9, "field 'btn9'", Button.class);
    target.btn0 = Utils.findRequiredViewAsType(source, R.id.button_0, "field 'btn0'", Button.class);
    target.btnDelete = Utils.findRequiredViewAsType(source, R.id.ib_pin_delete, "field 'btnDelete'", ImageButton.class);
    target.btnDone = Utils.findRequiredViewAsType(source, R.id.ib_pin_done, "field 'btnDone'", ImageButton.class);
    target.mForgotPin = Utils.findRequiredViewAsType(source, R.id.btn_pin_forgot, "field 'mForgotPin'", Button.class);
    target.mEtPinPass = Utils.findRequiredViewAsType(source, R.id.et_pin_password, "field 'mEtPinPass'", EditText.class);
  }

  @Override
  public void unbind() {
    PinActivity target = this.target;
    // A second unbind throws, because the target is detached below; the local copy still lets this
    // call clear the fields.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTvPinTitle = null;
    target.mRlPin = null;
    target.btn1 = null;
    target.btn2 = null;
    target.btn3 = null;
    target.btn4 = null;
    target.btn5 = null;
    target.btn6 = null;
    target.btn7 = null;
    target.btn8 = null;
    target.btn9 = null;
    target.btn0 = null;
    target.btnDelete = null;
    target.btnDone = null;
    target.mForgotPin = null;
    target.mEtPinPass = null;
  }
}
