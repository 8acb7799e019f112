/*
 * Connects MainActivity's view fields to views in an inflated layout and later releases them. The
 * constructor looks up each id in source and assigns the result to the matching field on target;
 * unbind sets the same fields back to null. The binder holds target only between these two calls.
 * A second unbind throws instead of silently doing nothing.
 */
package com.obberio.antitheftalarm.activities;

import android.support.annotation.CallSuper;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.obberio.antitheftalarm.R;

public class MainActivity_ViewBinding implements Unbinder {
    /**
     * This is non-null from construction until the first unbind; that method uses null here as its
     * "already cleared" marker.
     */
    private MainActivity target;

    /**
     * Each lookup is required, so a layout missing any listed id fails here rather than leaving a
     * null field; the quoted field name is used in that failure message.
     */
    public MainActivity_ViewBinding(MainActivity target, View source) {
        this.target = target;

        // This field alone is bound as a plain View, with no cast to a concrete widget type.
        target.mViewAdBorder = Utils.findRequiredView(source, R.id.view_main_ad_border, "field 'mViewAdBorder'");
        // The typed lookups also check the view's class, so an id bound to a different widget type
        // fails at bind time.
        target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar_main, "field 'toolbar'", Toolbar.class);
        target.mLlSimMode = Utils.findRequiredViewAsType(source, R.id.ll_main_sim, "field 'mLlSimMode'", LinearLayout.class);
        target.mLlProximityMode = Utils.findRequiredViewAsType(source, R.id.ll_main_proximity, "field 'mLlProximityMode'", LinearLayout.class);
        target.mLlChargerMode = Utils.findRequiredViewAsType(source, R.id.ll_main_charger, "field 'mLlChargerMode'", LinearLayout.class);
        target.mLlMotionMode = Utils.findRequiredViewAsType(source, R.id.ll_main_motion, "field 'mLlMotionMode'", LinearLayout.class);
        target.mRlSmartBanner = Utils.findRequiredViewAsType(source, R.id.rl_main_smart_banner, "field 'mRlSmartBanner'", RelativeLayout.class);
        target.btnRateUs = Utils.findRequiredViewAsType(source, R.id.ib_rate, "field 'btnRateUs'", ImageButton.class);
        target.btnSettings = Utils.findRequiredViewAsType(source, R.id.ib_settings, "field 'btnSettings'", ImageButton.class);
        target.btnShare = Utils.findRequiredViewAsType(source, R.id.ib_invite, "field 'btnShare'", ImageButton.class);
        target.btnMore = Utils.findRequiredViewAsType(source, R.id.ib_social, "field 'btnMore'", ImageButton.class);
        target.btnSearchApps = Utils.findRequiredViewAsType(source, R.id.ib_apps, "field 'btnSearchApps'", ImageButton.class);
        target.mRlFrontCharger = Utils.findRequiredViewAsType(source, R.id.rl_main_front_charger, "field 'mRlFrontCharger'", RelativeLayout.class);
        target.mRlFrontMotion = Utils.findRequiredViewAsType(source, R.id.rl_main_front_motion, "field 'mRlFrontMotion'", RelativeLayout.class);
        target.mRlFrontProximity = Utils.findRequiredViewAsType(source, R.id.rl_main_front_proximity, "field 'mRlFrontProximity'", RelativeLayout.class);
        target.mLlBackCharger = Utils.findRequiredViewAsType(source, R.id.ll_main_back_charger, "field 'mLlBackCharger'", LinearLayout.class);
        target.mLlBackMotion = Utils.findRequiredViewAsType(source, R.id.ll_main_back_motion, "field 'mLlBackMotion'", LinearLayout.class);
        target.mLlBackProximity = Utils.findRequiredViewAsType(source, R.id.ll_main_back_proximity, "field 'mLlBackProximity'", LinearLayout.class);
    }

    /**
     * Subclasses that override this must call through, as the CallSuper annotation requires.
     */
    @Override
    @CallSuper
    public void unbind() {
        MainActivity target = this.target;
        // The reference is copied to a local before it is cleared so the field resets below can
        // still reach the activity.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Clearing before the resets means a second unbind call throws instead of running them
        // again.
        this.target = null;

        // Every field set in the constructor is reset here, so the activity keeps no references to
        // views from the released layout.
        target.mViewAdBorder = null;
        target.toolbar = null;
        target.mLlSimMode = null;
        target.mLlProximityMode = null;
        target.mLlChargerMode = null;
        target.mLlMotionMode = null;
        target.mRlSmartBanner = null;
        target.btnRateUs = null;
        target.btnSettings = null;
        target.btnShare = null;
        target.btnMore = null;
        target.btnSearchApps = null;
        target.mRlFrontCharger = null;
        target.mRlFrontMotion = null;
        target.mRlFrontProximity = null;
        target.mLlBackCharger = null;
        target.mLlBackMotion = null;
        target.mLlBackProximity = null;
    }
}
