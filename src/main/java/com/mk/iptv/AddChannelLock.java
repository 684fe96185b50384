/*
 * Lets the user set the lock password that guards locked categories, together with an email
 * address, after checking the input. On Save, the email must fully match Android's
 * Patterns.EMAIL_ADDRESS, the first password must not be empty, and both password fields must be
 * equal. Only then are "lockPassword" and "email" written to TinyDB and a green confirmation
 * shown. Any other case shows a red message and stores nothing.
 */
package com.mk.iptv;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.util.Patterns;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import java.util.Locale;

public class AddChannelLock extends AppCompatActivity {

	TinyDB tinyDb;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_channel_lock);

		//Change Language to English
		Resources res = getResources();
		DisplayMetrics dm = res.getDisplayMetrics();
		android.content.res.Configuration conf = res.getConfiguration();
		// Overwrites the locale in the shared Resources configuration, so resource lookups from
		// here on resolve against English resources whatever the device language is.
		conf.locale = new Locale("en");
		res.updateConfiguration(conf, dm);

		//Add ActionBar
		ActionBar actionBar = getSupportActionBar();
		actionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.h1));
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setDisplayShowTitleEnabled(false);

		tinyDb = new TinyDB(getApplicationContext());

		//Field Declaration
		final Button save = (Button) findViewById(R.id.save);
		final EditText email = (EditText) findViewById(R.id.email);
		final EditText password = (EditText) findViewById(R.id.newpassword);
		final EditText password1 = (EditText) findViewById(R.id.confirmpassword);
		final TextView message = (TextView) findViewById(R.id.lblLoginMessage);

		save.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The label is shown before branching, so every outcome leaves visible feedback.
				message.setVisibility(View.VISIBLE);
				if(isValidEmail(email.getText().toString())){
					if(password.getText().toString().isEmpty()){
						message.setTextColor(Color.RED);
						message.setText("Password cannot be empty.");
					}else if(password.getText().toString().equals(password1.getText().toString())){
						// CategoriesActivity reads this key and opens this screen when it is
						// empty. Any existing password is overwritten without asking for the old
						// one.
						tinyDb.putString("lockPassword",password.getText().toString());
						tinyDb.putString("email",email.getText().toString());
						message.setTextColor(Color.GREEN);
						message.setText("Password added successfully.");
						message.setVisibility(View.VISIBLE);
					}else{
						message.setTextColor(Color.RED);
						message.setText("Passwords do not match.");
						message.setVisibility(View.VISIBLE);
					}
				}else{
					message.setTextColor(Color.RED);
					message.setText("Email Address is not valid.");
					message.setVisibility(View.VISIBLE);
				}

				InputMethodManager imm = (InputMethodManager) getBaseContext().getSystemService(
						Context.INPUT_METHOD_SERVICE);
				// Uses the password field's window token and runs after every press, valid or not.
				imm.hideSoftInputFromWindow(password.getWindowToken(), 0);
			}
		});
	}

	//Email Format Validator
	boolean isValidEmail(String email) {
		// matches() needs the whole string to fit the pattern, so an empty field fails and reports
		// an invalid address.
		return Patterns.EMAIL_ADDRESS.matcher(email).matches();
	}
}
