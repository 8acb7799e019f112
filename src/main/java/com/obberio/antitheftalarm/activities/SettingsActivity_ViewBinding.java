/*
 * Binds the settings screen's views to fields of a SettingsActivity. The constructor looks up each
 * view by id under the given root and assigns it, and unbind clears those same fields again. The
 * only state is the target reference: it is set on construction and nulled by the first unbind, so
 * each instance can unbind once. Every lookup is required, so a layout that lacks one of these
 * ids, or holds the wrong view class for one, fails at construction with an error that names the
 * field.
 */
package com.obberio.antitheftalarm.activities;

import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.obberio.antitheftalarm.R;

public class SettingsActivity_ViewBinding implements Unbinder {
    /**
     * Non-null only between construction and the first unbind. Its null state is how a repeated
     * unbind is detected.
     */
    private SettingsActivity target;

    /**
     * Binding is eager and in the listed order. If a lookup throws partway, the earlier fields are
     * already set and the later ones are left untouched.
     */
    public SettingsActivity_ViewBinding(SettingsActivity target, View source) {
        this.target = target;

        // The quoted string only appears in the error raised when the id is missing or the view is
        // not the requested class, for example a CheckBox field that finds a TextView.
        target.mRlSmartBanner = Utils.findRequiredViewAsType(source, R.id.rl_settings_smart_banner, "field 'mRlSmartBanner'", RelativeLayout.class);
        target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar_settings, "field 'toolbar'", Toolbar.class);
        target.changePassword = Utils.findRequiredViewAsType(source, R.id.ll_settings_change_password, "field 'changePassword'", LinearLayout.class);
        target.translate = Utils.findRequiredViewAsType(source, R.id.ll_settings_translate, "field 'translate'", LinearLayout.class);
        target.privacy = Utils.findRequiredViewAsType(source, R.id.ll_settings_privacy, "field 'privacy'", LinearLayout.class);
        target.faq = Utils.findRequiredViewAsType(source, R.id.ll_settings_faq, "field 'faq'", LinearLayout.class);
        target.mCbNotifyCharger = Utils.findRequiredViewAsType(source, R.id.cbox_settings_notify_charger, "field 'mCbNotifyCharger'", CheckBox.class);
        target.mCbAutoCharger = Utils.findRequiredViewAsType(source, R.id.cbox_settings_auto_charger, "field 'mCbAutoCharger'", CheckBox.class);
        target.mCbVibrate = Utils.findRequiredViewAsType(source, R.id.cbox_settings_phone_vibrate, "field 'mCbVibrate'", CheckBox.class);
        target.mCbFlashScreen = Utils.findRequiredViewAsType(source, R.id.cbox_settings_flashing_screen, "field 'mCbFlashScreen'", CheckBox.class);
        target.changeAlarmTone = Utils.findRequiredViewAsType(source, R.id.ll_settings_alarm_tone, "field 'changeAlarmTone'", LinearLayout.class);
        target.mSelectedAlarm = Utils.findRequiredViewAsType(source, R.id.tv_settings_alarm_tone, "field 'mSelectedAlarm'", TextView.class);
        target.mAlarmGrace = Utils.findRequiredViewAsType(source, R.id.ll_settings_alarm_grace, "field 'mAlarmGrace'", LinearLayout.class);
        target.mModeGrace = Utils.findRequiredViewAsType(source, R.id.ll_settings_mode_grace, "field 'mModeGrace'", LinearLayout.class);
        target.mTextAlarmGrace = Utils.findRequiredViewAsType(source, R.id.tv_settings_alarm_grace, "field 'mTextAlarmGrace'", TextView.class);
        target.mTextModeGrace = Utils.findRequiredViewAsType(source, R.id.tv_settings_mode_grace, "field 'mTextModeGrace'", TextView.class);
        target.changeSensitivity = Utils.findRequiredViewAsType(source, R.id.ll_settings_sensitivity, "field 'changeSensitivity'", LinearLayout.class);
        target.mSelectedSensitivity = Utils.findRequiredViewAsType(source, R.id.tv_settings_sensitivity, "field 'mSelectedSensitivity'", TextView.class);
        target.mLlPurchaseBanner = Utils.findRequiredViewAsType(source, R.id.ll_settings_purchase_banner, "field 'mLlPurchaseBanner'", LinearLayout.class);
        target.contactDevelopers = Utils.findRequiredViewAsType(source, R.id.ll_settings_contact_dev, "field 'contactDevelopers'", LinearLayout.class);
        // This is the untyped lookup, so the border is assigned as a plain View with no class
        // check.
        target.mViewAdBorder = Utils.findRequiredView(source, R.id.view_settings_ad_border, "field 'mViewAdBorder'");
    }

    @Override
    public void unbind() {
        SettingsActivity target = this.target;
        // A second call finds target already null and throws instead of clearing silently.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Nulled before the fields so the binding drops its own reference to the activity. The
        // fields are then cleared through the local copy.
        this.target = null;

        // After this the activity's view fields are all null, so any later use of them through the
        // activity sees null.
        target.mRlSmartBanner = null;
        target.toolbar = null;
        target.changePassword = null;
        target.translate = null;
        target.privacy = null;
        target.faq = null;
        target.mCbNotifyCharger = null;
        target.mCbAutoCharger = null;
        target.mCbVibrate = null;
        target.mCbFlashScreen = null;
        target.changeAlarmTone = null;
        target.mSelectedAlarm = null;
        target.mAlarmGrace = null;
        target.mModeGrace = null;
        target.mTextAlarmGrace = null;
        target.mTextModeGrace = null;
        target.changeSensitivity = null;
        target.mSelectedSensitivity = null;
        target.mLlPurchaseBanner = null;
        target.contactDevelopers = null;
        target.mViewAdBorder = null;
    }
}
