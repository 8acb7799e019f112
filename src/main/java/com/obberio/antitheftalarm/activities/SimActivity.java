/*
 * Loads the saved owner, numbers and emails into their fields and hides the extra rows for
 * non-premium users. It shows the SIM details only once every permission in PERMISSIONS is
 * granted, asking for them otherwise. Contact buttons start the system picker with the row number
 * as request code, and onActivityResult writes the picked number into that row. Save checks the
 * emails, writes every field trimmed into AppPreferences along with the serial read by
 * showSimDetails, then closes. The test button builds its SMS from saved values, not from unsaved
 * edits in the fields.
 */
package com.obberio.antitheftalarm.activities;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.crashlytics.android.Crashlytics;
import com.obberio.antitheftalarm.R;
import com.obberio.antitheftalarm.alarm.AlarmController;
import com.obberio.antitheftalarm.alarm.AppPreferences;

/**
 * SIM change alert: the owner's name, the phone numbers and the emails that SimChangeMonitor
 * alerts when another SIM is found at boot. Saving stores them with the current SIM's serial,
 * which arms that check. Free users get one number and one email, premium users three each.
 */
public class SimActivity extends AppCompatActivity implements View.OnClickListener {

    static final String TAG = "SimActivity";

    // The permissions SimChangeMonitor needs to find and report a changed SIM
    static final String[] PERMISSIONS = {
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.GET_ACCOUNTS,
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.SEND_SMS};

    /**
     * The second and third phone and email fields stay bound even when hidden, so save always
     * writes all three of each.
     */
    @BindView(R.id.toolbar_sim)
    Toolbar toolbar;
    @BindView(R.id.rl_sim_smart_banner)
    RelativeLayout mRlSmartBanner;
    @BindView(R.id.et_sim_owner)
    EditText mEtOwner;
    @BindView(R.id.et_sim_contact_1)
    EditText mEtPhone1;
    @BindView(R.id.et_sim_contact_2)
    EditText mEtPhone2;
    @BindView(R.id.et_sim_contact_3)
    EditText mEtPhone3;
    @BindView(R.id.btn_sim_contact_1)
    Button pick1;
    @BindView(R.id.btn_sim_contact_2)
    Button pick2;
    @BindView(R.id.btn_sim_contact_3)
    Button pick3;
    @BindView(R.id.et_sim_email_1)
    EditText mEtMail1;
    @BindView(R.id.et_sim_email_2)
    EditText mEtMail2;
    @BindView(R.id.et_sim_email_3)
    EditText mEtMail3;
    @BindView(R.id.btn_sim_test)
    Button test;
    @BindView(R.id.btn_sim_save)
    Button mSave;
    @BindView(R.id.tv_sim_serial)
    TextView mTvSIMSerial;
    @BindView(R.id.tv_sim_operator)
    TextView mTvOperatorName;
    @BindView(R.id.tv_sim_country_code)
    TextView mTvCountryISOCode;
    @BindView(R.id.tv_sim_imei)
    TextView mTvIMEIDetails;
    @BindView(R.id.rl_sim_contact_2)
    RelativeLayout mRlContact2;
    @BindView(R.id.rl_sim_contact_3)
    RelativeLayout mRlContact3;
    @BindView(R.id.ll_sim_add_contacts)
    LinearLayout mLlAddContacts;
    @BindView(R.id.ll_sim_add_email)
    LinearLayout mLlAddEmail;
    @BindView(R.id.view_sim_ad_border)
    View mViewAdBorder;

    private AppPreferences prefs;
    /**
     * Stays empty unless showSimDetails reads it, so saving without the permissions stores an
     * empty serial. The read may also yield null, which save turns into an empty string.
     */
    private String simSerial = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sim);

        ButterKnife.bind(this);
        setSupportActionBar(toolbar);

        prefs = new AppPreferences(this);

        pick1.setOnClickListener(this);
        pick2.setOnClickListener(this);
        pick3.setOnClickListener(this);
        test.setOnClickListener(this);
        mSave.setOnClickListener(this);

        // The fields show the saved values, so saving without edits writes them back, only
        // trimmed.
        mEtOwner.setText(prefs.getUserName());
        mEtPhone1.setText(prefs.getPhoneNo1());
        mEtPhone2.setText(prefs.getPhoneNo2());
        mEtPhone3.setText(prefs.getPhoneNo3());
        mEtMail1.setText(prefs.getEmail1());
        mEtMail2.setText(prefs.getEmail2());
        mEtMail3.setText(prefs.getEmail3());

        // SimChangeMonitor alerts three numbers only for premium users
        if (!prefs.getAtaInAppBilling()) {
            mRlContact2.setVisibility(View.GONE);
            mRlContact3.setVisibility(View.GONE);
            mLlAddContacts.setVisibility(View.GONE);
            mLlAddEmail.setVisibility(View.GONE);
        }

        AlarmController.showBannerAd(this, mRlSmartBanner, mViewAdBorder);

        if (hasPermissions()) {
            showSimDetails();
        } else {
            ActivityCompat.requestPermissions(this, PERMISSIONS, 38614);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Every permission is checked again instead of reading grantResults, so a partial grant
        // leaves the SIM details blank.
        if (hasPermissions()) {
            showSimDetails();
        }
    }

    @SuppressLint({"MissingPermission", "HardwareIds"})
    private void showSimDetails() {
        // A missing telephony service leaves the details blank and simSerial unchanged.
        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        if (telephonyManager == null) return;
        // Each getter may throw, and the steps before the failing one have already taken effect.
        // For example, a failure on the device id still leaves simSerial set and the operator
        // shown.
        try {
            simSerial = telephonyManager.getSimSerialNumber();
            mTvSIMSerial.setText(getString(R.string.sim_serial_no) + " " + simSerial);
            mTvOperatorName.setText(getString(R.string.sim_operator_name) + " " + telephonyManager.getSimOperatorName());
            mTvCountryISOCode.setText(getString(R.string.sim_country_iso_code) + " " + telephonyManager.getSimCountryIso());
            mTvIMEIDetails.setText(getString(R.string.sim_device_imei_no) + " " + telephonyManager.getDeviceId());
        } catch (SecurityException e) {
            // Newer Android versions keep the SIM serial and device id from apps
            Crashlytics.logException(e);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_sim_contact_1:
                pickContact(1);
                break;
            case R.id.btn_sim_contact_2:
                pickContact(2);
                break;
            case R.id.btn_sim_contact_3:
                pickContact(3);
                break;
            case R.id.btn_sim_test:
                sendTestAlert();
                break;
            case R.id.btn_sim_save:
                save();
                break;
            default:
                break;
        }
    }

    private void pickContact(int row) {
        // The row number is the request code that onActivityResult uses to choose the field. The
        // phone content URI makes the picker return a phone data row.
        startActivityForResult(new Intent(Intent.ACTION_PICK,
                ContactsContract.CommonDataKinds.Phone.CONTENT_URI), row);
    }

    /**
     * The picked contact's number goes to the row whose button was pressed
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick or an empty result changes nothing.
        if (resultCode != RESULT_OK || data == null || data.getData() == null) return;
        Cursor cursor = getContentResolver().query(data.getData(),
                new String[]{ContactsContract.CommonDataKinds.Phone.NUMBER}, null, null, null);
        if (cursor == null) return;
        // Only the first row is read, and index 0 is the NUMBER column of the projection.
        if (cursor.moveToFirst()) {
            String number = cursor.getString(0);
            // Codes other than 1 to 3 match none of these, but the cursor is still closed.
            if (requestCode == 1) mEtPhone1.setText(number);
            if (requestCode == 2) mEtPhone2.setText(number);
            if (requestCode == 3) mEtPhone3.setText(number);
        }
        cursor.close();
    }

    private boolean hasPermissions() {
        // Returns false at the first permission not granted, so all four must be held.
        for (String permission : PERMISSIONS) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * Every email that is filled in must be valid
     */
    private boolean emailsValid() {
        // The loop does not stop at the first failure, so every invalid field gets its error in
        // one pass.
        boolean valid = true;
        for (EditText field : new EditText[]{mEtMail1, mEtMail2, mEtMail3}) {
            // Trimmed before the test, matching what save stores.
            String email = field.getText().toString().trim();
            if (!TextUtils.isEmpty(email) && !Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
                field.setError(getString(R.string.sim_email_error));
                valid = false;
            }
        }
        return valid;
    }

    private void save() {
        // Nothing is stored if any email fails, so a save never writes only some of the fields.
        if (!emailsValid()) return;
        prefs.setUserName(mEtOwner.getText().toString().trim());
        prefs.setPhoneNo1(mEtPhone1.getText().toString().trim());
        prefs.setPhoneNo2(mEtPhone2.getText().toString().trim());
        prefs.setPhoneNo3(mEtPhone3.getText().toString().trim());
        prefs.setEmail1(mEtMail1.getText().toString().trim());
        prefs.setEmail2(mEtMail2.getText().toString().trim());
        prefs.setEmail3(mEtMail3.getText().toString().trim());
        // The serial the SIM check at boot compares with
        prefs.setSimDetails(simSerial == null ? "" : simSerial);
        // The screen closes only after a successful save; an invalid email keeps it open.
        Toast.makeText(this, R.string.sim_saved, Toast.LENGTH_SHORT).show();
        finish();
    }

    /**
     * Sends the alert's text to the saved numbers, as SimChangeMonitor would after a SIM change
     */
    private void sendTestAlert() {
        // Without the permissions, they are requested again and nothing is sent, so the user must
        // press test once more.
        if (!hasPermissions()) {
            ActivityCompat.requestPermissions(this, PERMISSIONS, 38614);
            return;
        }
        // The text has three lines: the test notice, the change notice and the owner's saved name.
        String message = getString(R.string.sim_test_message) + "\n" + getString(R.string.sim_change_detected) + "\n"
                + getString(R.string.sim_contact_owner) + " " + prefs.getUserName();
        SmsManager smsManager = SmsManager.getDefault();
        // Free users reach only the first number, matching the rows hidden in onCreate.
        String[] numbers = prefs.getAtaInAppBilling()
                ? new String[]{prefs.getPhoneNo1(), prefs.getPhoneNo2(), prefs.getPhoneNo3()}
                : new String[]{prefs.getPhoneNo1()};
        for (String number : numbers) {
            // Numbers of four characters or fewer, including empty ones, are skipped. For example,
            // "1234" gets nothing and "12345" gets the message.
            if (number.length() > 4) {
                smsManager.sendTextMessage(number, null, message, null, null);
            }
        }
        // Recorded even when no number qualified and nothing was sent.
        prefs.setTestDoneBefore(true);
        Toast.makeText(this, R.string.sim_test_sent, Toast.LENGTH_SHORT).show();
    }
}
