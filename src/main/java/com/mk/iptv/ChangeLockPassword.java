/*
 * Screen that lets the user replace the lock password stored through TinyDB under the key
 * "lockPassword". onCreate forces the English locale, styles the action bar and wires up the save
 * button. Each tap checks the old entry, then the new and confirm fields, shows a red or green
 * message, and hides the soft keyboard.
 */
package com.mk.iptv;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import java.util.Locale;

public class ChangeLockPassword extends AppCompatActivity {

    TinyDB tinyDB;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_lock_password);
        Resources res = getResources();
        DisplayMetrics dm = res.getDisplayMetrics();
        Configuration conf = res.getConfiguration();
        // Sets the English locale on the shared resources. It is applied after setContentView, so
        // it affects resources looked up from here on, not the layout that was already inflated.
        conf.locale = new Locale("en");
        res.updateConfiguration(conf, dm);
        ActionBar actionBar = getSupportActionBar();
        // getSupportActionBar returns null when the theme provides no action bar, so this screen
        // needs a theme that has one.
        actionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.h1));
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayShowTitleEnabled(false);
        tinyDB = new TinyDB(getApplicationContext());

        Button save=(Button)findViewById(R.id.save);
        final EditText oldpassword=(EditText)findViewById(R.id.oldpassword);
        final EditText newpassword=(EditText)findViewById(R.id.newpassword);
        final EditText confirmpassword=(EditText)findViewById(R.id.confirmpassword);
        final TextView message=(TextView)findViewById(R.id.lblLoginMessage);
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The old entry must equal the stored value exactly. The new value is saved only
                // when it is not empty and both new fields agree.
                if(oldpassword.getText().toString().equals(tinyDB.getString("lockPassword"))){
                    // Only the new field is checked for emptiness. A non-empty new value with an
                    // empty confirm field falls through to the mismatch branch.
                    if(newpassword.getText().toString().isEmpty()) {
                        message.setTextColor(Color.RED);
                        message.setText("Password cannot be empty. . . .");
                        message.setVisibility(View.VISIBLE);
                    }else if(newpassword.getText().toString().equals(confirmpassword.getText().toString())) {
                        // This is the only branch that writes; every other outcome leaves the
                        // stored value unchanged.
                        tinyDB.putString("lockPassword",newpassword.getText().toString());
                        message.setTextColor(Color.GREEN);
                        message.setText("Password changed successfully. . . .");
                        message.setVisibility(View.VISIBLE);
                    }else{
                        message.setTextColor(Color.RED);
                        message.setText("Passwords do not match. . . .");
                        message.setVisibility(View.VISIBLE);
                    }
                }else{
                    message.setTextColor(Color.RED);
                    message.setText("Old Password is not correct. . . .");
                    message.setVisibility(View.VISIBLE);
                }
                // Runs after every outcome, so the keyboard is dismissed whether or not the change
                // succeeded.
                InputMethodManager imm = (InputMethodManager)getBaseContext().getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(oldpassword.getWindowToken(),0);

            }
        });
    }
}
