/*
 * Screen for storing a username and password in the private "com.mk.iptv" shared preferences.
 * onCreate forces the English locale, styles the action bar and fills the password field with the
 * stored value. Save writes both values only when both fields are non-empty, then clears
 * JsonData.json and shows a green message; otherwise it shows a red one.
 */
package com.mk.iptv;

import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.mk.iptv.bo.JsonData;

import java.util.Locale;

public class ChnageUsernamePasswordActivity extends AppCompatActivity {

    EditText username,password;
    TextView loginMessage;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chnage_username_password);

        Resources res = getResources();
        DisplayMetrics dm = res.getDisplayMetrics();
        Configuration conf = res.getConfiguration();
        // Forces the English locale on the shared resources. Because this comes after
        // setContentView, it applies only to resources looked up from here on.
        conf.locale = new Locale("en");
        res.updateConfiguration(conf, dm);

        username=(EditText)findViewById(R.id.password);
        password=(EditText)findViewById(R.id.password);
        Button save=(Button)findViewById(R.id.save);
        // getSupportActionBar returns null when the theme has no action bar, so the calls below
        // need a theme that provides one.
        ActionBar actionBar = getSupportActionBar();
        actionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.h1));
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayShowTitleEnabled(false);
       final SharedPreferences sharedPreferences=getSharedPreferences("com.mk.iptv",MODE_PRIVATE);
        // When nothing has been stored yet, the default "" leaves the field empty.
        String pass=sharedPreferences.getString("password","");
        password.setText(pass);
        loginMessage=(TextView)findViewById(R.id.lblLoginMessage);
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isEmpty rejects only zero-length text; a field holding just spaces is accepted
                // and saved.
                if(!username.getText().toString().isEmpty()&&!password.getText().toString().isEmpty()) {
                    // Each value goes through its own editor and apply call, which updates memory
                    // at once and writes to disk in the background.
                    sharedPreferences.edit().putString("username", username.getText().toString()).apply();
                    sharedPreferences.edit().putString("password", password.getText().toString()).apply();
                    // Cleared at the same time as the new values are saved, so code that reads
                    // JsonData.json sees null until something fills it again.
                    JsonData.json = null;
                    loginMessage.setTextColor(Color.GREEN);
                    loginMessage.setVisibility(View.VISIBLE);
                    loginMessage.setText("Token changed successfully. . . .");
                }else{
                    loginMessage.setTextColor(Color.RED);
                    loginMessage.setVisibility(View.VISIBLE);
                    loginMessage.setText("Token cannot be empty. . . .");
                }
            }
        });
    }
}
