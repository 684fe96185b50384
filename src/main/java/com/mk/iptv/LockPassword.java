/*
 * Gates access to the categories screen behind a stored lock password and lets the user have that
 * password emailed. The OK handler compares the typed text with the value kept under
 * "lockPassword" in TinyDB. On a match it starts CategoriesActivity with an isLocked extra;
 * otherwise it shows a red error. The forgot button runs EmailSender, an AsyncTask that shows the
 * progress bar, sends the stored password to the stored "email" address off the main thread, then
 * hides the bar and reports the outcome in a dialog.
 */
package com.mk.iptv;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.Locale;

public class LockPassword extends AppCompatActivity  {
    ProgressBar progressBar;
    TinyDB tinyDB;

    /**
     * Account used to sign in for the outgoing mail; both fields are read inside EmailSender on
     * its worker thread.
     */
    private String senderEmail = "sender@mail.example";
    private String senderPassword = "YOUR_SENDER_PASSWORD";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lock_password);

        // Language Resources
        Resources res = getResources();
        DisplayMetrics dm = res.getDisplayMetrics();
        Configuration conf = res.getConfiguration();
        // Switches resource lookups to English for what is loaded after this point; the layout
        // above was inflated before the change.
        conf.locale = new Locale("en");
        res.updateConfiguration(conf, dm);

        //Custom Action Bar
        ActionBar actionBar = getSupportActionBar();
        actionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.h1));
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayShowTitleEnabled(false);

        tinyDB = new TinyDB(getApplicationContext());
        final EditText password = (EditText) findViewById(R.id.password);
        final Button ok = (Button) findViewById(R.id.save);
        progressBar = (ProgressBar) findViewById(R.id.loginProgress);
        Button forgotPassword = (Button) findViewById(R.id.forgotPassword);
        final TextView message = (TextView) findViewById(R.id.lblLoginMessage);

        //OK Button Click Listener
        ok.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no lock password stored, the tap does nothing beyond hiding the keyboard.
                if(!tinyDB.getString("lockPassword").isEmpty()) {
                    // Exact, case-sensitive string match: for example, a stored "1234" and a typed
                    // "1234 " do not match because of the trailing space.
                    if (password.getText().toString().equals(tinyDB.getString("lockPassword"))) {

                        //Go to Categories Activity
                        Intent intent = new Intent(LockPassword.this, CategoriesActivity.class);
                        // This activity is not finished, so pressing back from the categories
                        // screen returns here.
                        intent.putExtra("isLocked",true);
                        startActivity(intent);

                    } else {
                        message.setText("Incorrect Password. . . . ");
                        message.setTextColor(Color.RED);
                        message.setVisibility(View.VISIBLE);
                    }
                }
               //Hide Keyboard
                InputMethodManager imm = (InputMethodManager) getBaseContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(password.getWindowToken(), 0);
            }
        });

        forgotPassword.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                EmailSender sender = new EmailSender();
                // execute() is called with no arguments, so params is empty and doInBackground
                // takes its else branch.
                sender.execute();
            }
        });
    }

    /**
     * Inner, non-static task that reaches the activity's progressBar, tinyDB and dialog context
     * through the enclosing instance.
     */
    public class  EmailSender extends AsyncTask<String,Void,String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(String... params) {
            String msg = "";
            try {

                // With an argument, params[0] is passed to sendMail as the fourth argument and msg
                // stays "", which onPostExecute reports as sent.
                if(params.length>0) {
                    GmailSender sender = new GmailSender(senderEmail, senderPassword);
                    sender.sendMail("Orbit TV | Password",
                            "Dear User,\n\nYour password for category lock is below:\n" + tinyDB.getString("lockPassword") + "\n Thanks,\n Orbit Support ",
                            tinyDB.getString("email"),
                            params[0]);
                }else{
                    GmailSender sender = new GmailSender(senderEmail, senderPassword);
                    // msg takes whatever sendMail returns, and a null return is shown as a
                    // failure.
                    msg = sender.sendMail("Orbit TV | Password",
                            "Dear User,\n\nYour password for category lock is below:\n" + tinyDB.getString("lockPassword") + "\n Thanks,\n Orbit Support ",
                            tinyDB.getString("email"),
                            null);

                }
            } catch (Exception e) {
                // Any exception is logged and mapped to null, the single failure signal read by
                // onPostExecute.
                Log.e("SendMail", e.getMessage(), e);
                msg = null;
            }
            return msg;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // Runs on the main thread, so updating the progress bar and building the dialog here
            // is allowed.
            progressBar.setVisibility(View.INVISIBLE);

            // Only null means failure; any other string, even an empty one, selects the success
            // title, message and info icon.
            new AlertDialog.Builder(LockPassword.this)
                    .setTitle(s == null ? "Email Not Sent" : "Email Sent")
                    .setMessage((s == null ? "The email containing your password could not be sent to " : "An email containing your password is sent on ") + tinyDB.getString("email"))
                    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    })
                    .setIcon(s == null ? android.R.drawable.ic_dialog_alert : android.R.drawable.ic_dialog_info)
                    .show();

        }
    }


}
