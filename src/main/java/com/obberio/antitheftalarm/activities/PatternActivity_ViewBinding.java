/*
 * Links PatternActivity's seven bound fields to the views with matching ids in the source view,
 * throwing when a required view is missing or has another type. unbind nulls the same fields
 * again. It may run only once: a second call throws IllegalStateException.
 */
package com.obberio.antitheftalarm.activities;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.obberio.antitheftalarm.R;
import com.obberio.antitheftalarm.views.LockPatternView;

public class PatternActivity_ViewBinding implements Unbinder {
  private PatternActivity target;

  public PatternActivity_ViewBinding(PatternActivity target, View source) {
    this.target = target;

    // The quoted field name appears in the exception message when the view is missing or of the
    // wrong type.
    target.lockPattern = Utils.findRequiredViewAsType(source, R.id.lpv_pattern, "field 'lockPattern'", LockPatternView.class);
    target.mLlPatternButtons = Utils.findRequiredViewAsType(source, R.id.ll_pattern_buttons, "field 'mLlPatternButtons'", LinearLayout.class);
    target.mRlPattern = Utils.findRequiredViewAsType(source, R.id.rl_pattern, "field 'mRlPattern'", RelativeLayout.class);
    target.mTvPatternTitle = Utils.findRequiredViewAsType(source, R.id.tv_pattern_title, "field 'mTvPatternTitle'", TextView.class);
    target.buttonLeft = Utils.findRequiredViewAsType(source, R.id.btn_pattern_left, "field 'buttonLeft'", Button.class);
    target.buttonRight = Utils.findRequiredViewAsType(source, R.id.btn_pattern_right, "field 'buttonRight'", Button.class);
    target.mForgotPattern = Utils.findRequiredViewAsType(source, R.id.btn_pattern_forgot, "field 'mForgotPattern'", Button.class);
  }

  @Override
  public void unbind() {
    PatternActivity target = this.target;
    // target doubles as the bound marker, so null means unbind has already run.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.lockPattern = null;
    target.mLlPatternButtons = null;
    target.mRlPattern = null;
    target.mTvPatternTitle = null;
    target.buttonLeft = null;
    target.buttonRight = null;
    target.mForgotPattern = null;
  }
}
