/*
 * Binds the SIM screen's views to fields of a SimActivity: the owner box, three phone boxes each
 * with its own pick button, three email boxes, SIM detail labels, and the add-contact and
 * add-email rows. The constructor resolves every view by id from the given root, and unbind nulls
 * each field once and then refuses to run again. Each id must resolve to the stated class, or
 * construction fails with an error naming the field.
 */
package com.obberio.antitheftalarm.activities;

import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.obberio.antitheftalarm.R;

public class SimActivity_ViewBinding implements Unbinder {
    /**
     * Set by the constructor and nulled by unbind; a null here marks the binding as already
     * released.
     */
    private SimActivity target;

    /**
     * The source root must contain every id below. A single missing or mistyped view stops the
     * constructor, and fields already assigned stay assigned.
     */
    public SimActivity_ViewBinding(SimActivity target, View source) {
        this.target = target;

        target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar_sim, "field 'toolbar'", Toolbar.class);
        target.mRlSmartBanner = Utils.findRequiredViewAsType(source, R.id.rl_sim_smart_banner, "field 'mRlSmartBanner'", RelativeLayout.class);
        // Phone box N pairs with pick button N (for example et_sim_contact_2 with
        // btn_sim_contact_2), and email box N has the same numbering.
        target.mEtOwner = Utils.findRequiredViewAsType(source, R.id.et_sim_owner, "field 'mEtOwner'", EditText.class);
        target.mEtPhone1 = Utils.findRequiredViewAsType(source, R.id.et_sim_contact_1, "field 'mEtPhone1'", EditText.class);
        target.mEtPhone2 = Utils.findRequiredViewAsType(source, R.id.et_sim_contact_2, "field 'mEtPhone2'", EditText.class);
        target.mEtPhone3 = Utils.findRequiredViewAsType(source, R.id.et_sim_contact_3, "field 'mEtPhone3'", EditText.class);
        target.pick1 = Utils.findRequiredViewAsType(source, R.id.btn_sim_contact_1, "field 'pick1'", Button.class);
        target.pick2 = Utils.findRequiredViewAsType(source, R.id.btn_sim_contact_2, "field 'pick2'", Button.class);
        target.pick3 = Utils.findRequiredViewAsType(source, R.id.btn_sim_contact_3, "field 'pick3'", Button.class);
        target.mEtMail1 = Utils.findRequiredViewAsType(source, R.id.et_sim_email_1, "field 'mEtMail1'", EditText.class);
        target.mEtMail2 = Utils.findRequiredViewAsType(source, R.id.et_sim_email_2, "field 'mEtMail2'", EditText.class);
        target.mEtMail3 = Utils.findRequiredViewAsType(source, R.id.et_sim_email_3, "field 'mEtMail3'", EditText.class);
        target.test = Utils.findRequiredViewAsType(source, R.id.btn_sim_test, "field 'test'", Button.class);
        target.mSave = Utils.findRequiredViewAsType(source, R.id.btn_sim_save, "field 'mSave'", Button.class);
        target.mTvSIMSerial = Utils.findRequiredViewAsType(source, R.id.tv_sim_serial, "field 'mTvSIMSerial'", TextView.class);
        target.mTvOperatorName = Utils.findRequiredViewAsType(source, R.id.tv_sim_operator, "field 'mTvOperatorName'", TextView.class);
        target.mTvCountryISOCode = Utils.findRequiredViewAsType(source, R.id.tv_sim_country_code, "field 'mTvCountryISOCode'", TextView.class);
        target.mTvIMEIDetails = Utils.findRequiredViewAsType(source, R.id.tv_sim_imei, "field 'mTvIMEIDetails'", TextView.class);
        // The second and third contact rows are bound as whole RelativeLayouts, separate from
        // their EditText and Button children.
        target.mRlContact2 = Utils.findRequiredViewAsType(source, R.id.rl_sim_contact_2, "field 'mRlContact2'", RelativeLayout.class);
        target.mRlContact3 = Utils.findRequiredViewAsType(source, R.id.rl_sim_contact_3, "field 'mRlContact3'", RelativeLayout.class);
        target.mLlAddContacts = Utils.findRequiredViewAsType(source, R.id.ll_sim_add_contacts, "field 'mLlAddContacts'", LinearLayout.class);
        target.mLlAddEmail = Utils.findRequiredViewAsType(source, R.id.ll_sim_add_email, "field 'mLlAddEmail'", LinearLayout.class);
        // The only untyped lookup here, so the ad border is kept as a plain View without a class
        // check.
        target.mViewAdBorder = Utils.findRequiredView(source, R.id.view_sim_ad_border, "field 'mViewAdBorder'");
    }

    @Override
    public void unbind() {
        SimActivity target = this.target;
        // Guards against a double unbind by throwing, because the first call already nulled
        // target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // The binding's own reference is cleared first. The local copy is still used to reach the
        // activity's fields.
        this.target = null;

        // Releases the activity's references to every bound view. Code running after unbind that
        // touches these fields gets null.
        target.toolbar = null;
        target.mRlSmartBanner = null;
        target.mEtOwner = null;
        target.mEtPhone1 = null;
        target.mEtPhone2 = null;
        target.mEtPhone3 = null;
        target.pick1 = null;
        target.pick2 = null;
        target.pick3 = null;
        target.mEtMail1 = null;
        target.mEtMail2 = null;
        target.mEtMail3 = null;
        target.test = null;
        target.mSave = null;
        target.mTvSIMSerial = null;
        target.mTvOperatorName = null;
        target.mTvCountryISOCode = null;
        target.mTvIMEIDetails = null;
        target.mRlContact2 = null;
        target.mRlContact3 = null;
        target.mLlAddContacts = null;
        target.mLlAddEmail = null;
        target.mViewAdBorder = null;
    }
}
