/*
 * Sends an alert email about a SIM change through the device's Google account over SMTP. onCreate
 * reads the recipients and message body from the launching intent, then constructs
 * AccountTokenFetcher, which picks a Google account and asks AccountManager for an OAuth2 token
 * with mail access. AuthCallback receives the token and starts SendMailTask, whose background
 * thread calls sendMail; sendMail opens an authenticated SMTPTransport via openTransport and sends
 * a plain-text message. The fetcher's email, authToken and session fields carry state between
 * these steps, so each must be set before the next step reads it.
 */
package com.obberio.antitheftalarm.activities;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.accounts.AuthenticatorException;
import android.accounts.OperationCanceledException;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.widget.LinearLayout;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.crashlytics.android.Crashlytics;
import com.obberio.antitheftalarm.R;
import com.sun.mail.smtp.SMTPTransport;
import com.sun.mail.util.BASE64EncoderStream;

import java.io.IOException;
import java.util.Properties;

import javax.activation.DataHandler;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;
import javax.mail.util.ByteArrayDataSource;

public class SendEmailActivity extends AppCompatActivity {

    static final String TAG = "SendEmailActivity";

    @BindView(R.id.ll_send_email)
    LinearLayout mLinearLayout;

    @BindView(R.id.toolbar_send_email)
    Toolbar toolbar;

    @BindView(R.id.cl_send_email)
    CoordinatorLayout mClSendEmail;

    /**
     * Recipient string from the intent; it may hold one address or a comma-separated list, which
     * sendMail tells apart.
     */
    String emailIds;
    String messageDetail;

    /**
     * Stays null when the account permission is missing, which skips the account search.
     */
    Account[] accounts;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_send_email);
        ButterKnife.bind(this);

        emailIds = getIntent().getStringExtra("EMAIL_IDS");
        messageDetail = getIntent().getStringExtra("MESSAGE_DETAIL");

        // The constructor starts the token request itself, so no reference is kept; the callback
        // chain carries the work on.
        new AccountTokenFetcher(this);

        // The activity closes at once and shows no screen of its own; the token request and the
        // send continue through the callbacks started above.
        finish();
    }

    private class AccountTokenFetcher {
        String email;
        String authToken;

        private final Activity activity;
        private final AccountManager accountManager;
        private Account googleAccount = null;
        Session session;

        AccountTokenFetcher(Activity activity) {
            this.activity = activity;
            accountManager = AccountManager.get(this.activity);

            // Before Android M the permission is granted at install time, so only newer versions
            // need the runtime check.
            if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M || ActivityCompat.checkSelfPermission(SendEmailActivity.this, Manifest.permission.GET_ACCOUNTS) == PackageManager.PERMISSION_GRANTED) {
                accounts = accountManager.getAccounts();
            }

            if (accounts != null) {
                // Each Google-type account overwrites the previous match, so the last one wins:
                // for accounts [Google A, other B, Google C], C becomes the sender.
                for (Account a : accounts) {
                    if ("com.google".equalsIgnoreCase(a.type)) {
                        googleAccount = a;
                        email = a.name;
                    }
                }
            }

            // Without a Google account no token is requested and no mail is sent. The activity
            // argument lets AccountManager show a consent prompt if the user must approve access.
            if (googleAccount != null) {
                accountManager.getAuthToken(googleAccount, "oauth2:https://mail.google.com/", null, activity, new AuthCallback(), null);
            }
        }

        class AuthCallback implements AccountManagerCallback<Bundle> {
            @Override
            public void run(AccountManagerFuture<Bundle> accountManagerFuture) {
                Bundle b = null;
                try {
                    // getResult blocks until the request finishes and throws if the user cancelled
                    // or the authenticator failed; those cases are only logged and no mail goes
                    // out.
                    b = accountManagerFuture.getResult();
                    authToken = b.getString(AccountManager.KEY_AUTHTOKEN);
                    new SendMailTask().execute();
                } catch (OperationCanceledException | AuthenticatorException | IOException e) {
                    Crashlytics.logException(e);
                }
            }

            SMTPTransport openTransport(String hostname, int port, String username, String password, boolean isSSL) throws Exception {
                Properties props = new Properties();
                props.put("", "true");
                props.put("mail.smtp.auth", "false");
                props.put("mail.smtp.starttls.enable", "true");
                props.put("mail.smtp.starttls.required", "true");
                props.put("mail.smtp.sasl.enable", "false");
                // Stored on the fetcher so sendMail builds its MimeMessage on the same session the
                // transport uses; openTransport must run first.
                session = Session.getInstance(props);
                session.setDebug(isSSL);

                SMTPTransport transport = new SMTPTransport(session, null);
                transport.connect(hostname, port, username, null);

                // Authenticate with the OAuth token, expecting reply code 235
                byte[] response = BASE64EncoderStream.encode(String.format("", username, password).getBytes());
                // issueCommand throws if the reply code is not 235, so a rejected token surfaces
                // as an exception in sendMail's catch blocks.
                transport.issueCommand("" + new String(response), 235);

                return transport;
            }

            /**
             * Runs on the AsyncTask worker thread, which is why the toasts in the catch blocks are
             * posted with runOnUiThread.
             */
            synchronized void sendMail(String subject, String body, String user, String oauthToken, String destinationEmail) {
                SMTPTransport transport = null;
                try {

                    transport = openTransport("", 587, user, oauthToken, false);

                    final MimeMessage mimeMessage = new MimeMessage(session);
                    DataHandler handler = new DataHandler(new ByteArrayDataSource(body
                            .getBytes(), "text/plain"));
                    mimeMessage.setSender(new InternetAddress(user));
                    mimeMessage.setSubject(subject);
                    mimeMessage.setText(body);
                    // The data handler set last supplies the message content as the text/plain
                    // bytes of body.
                    mimeMessage.setDataHandler(handler);
                    if (destinationEmail.indexOf(',') >= 1) {
                        mimeMessage.setRecipients(Message.RecipientType.TO,
                                InternetAddress.parse(destinationEmail));
                    } else {
                        mimeMessage.setRecipient(Message.RecipientType.TO,
                                new InternetAddress(destinationEmail));
                    }
                    if (transport != null)
                        transport.sendMessage(mimeMessage, mimeMessage.getAllRecipients());
                } catch (AddressException e) {
                    runOnUiThread(() -> Toast.makeText(SendEmailActivity.this, R.string.invalid_email_address, Toast.LENGTH_LONG).show());
                    Crashlytics.logException(e);
                } catch (MessagingException e) {
                    runOnUiThread(() -> Toast.makeText(SendEmailActivity.this, R.string.invalid_email_address, Toast.LENGTH_LONG).show());
                    Crashlytics.logException(e);
                } catch (Exception e) {
                    runOnUiThread(() -> Toast.makeText(SendEmailActivity.this, R.string.invalid_email_address, Toast.LENGTH_LONG).show());
                    Crashlytics.logException(e);
                }
            }

            class SendMailTask extends AsyncTask<Void, Void, Void> {
                Void sendEmail(Void... args) {
                    // The subject joins two string resources with a space; the sender is the
                    // Google account name chosen in the constructor.
                    sendMail(getString(R.string.sim_change_detected) + " " + getString(R.string.app_name),
                            messageDetail,
                            email,
                            authToken,
                            emailIds);
                    return null;
                }

                @Override
                protected Void doInBackground(Void... params) {
                    // Delegating from doInBackground keeps the network work off the main thread.
                    return sendEmail(params);
                }

            }
        }

    }


}
