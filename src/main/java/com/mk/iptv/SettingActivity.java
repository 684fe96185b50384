/*
 * Shows the settings menu as a four-row list and routes each tap by row position. The first row
 * opens either the screen that creates a lock password or the one that changes it, depending on
 * whether one is stored. The second opens the credential change screen, and the last two show info
 * dialogs. The username and expiry date used in the account dialog are read once from shared
 * preferences when the screen is created. Later changes to them appear only after the activity is
 * recreated.
 */
package com.mk.iptv;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.app.AlertDialog;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Locale;

public class SettingActivity extends ActionBarActivity{

    TinyDB tinyDB;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings_layout);
        tinyDB = new TinyDB(getApplicationContext());

        //Action Bar Set Up
        ActionBar actionBar = getSupportActionBar();
        actionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.h1));
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayShowTitleEnabled(false);

        // Language Resources
        Resources res = getResources();
        DisplayMetrics dm = res.getDisplayMetrics();
        Configuration conf = res.getConfiguration();
        conf.locale = new Locale("en");
        res.updateConfiguration(conf, dm);

        ListView lv = (ListView) findViewById(R.id.settings);

        // The order of these items fixes the positions checked in the click listener, so inserting
        // or reordering rows needs matching changes there.
        ArrayList<SettingItem> list = new ArrayList<>();
        list.add(new SettingItem("Change Lock Password",R.drawable.lock));
        list.add(new SettingItem("Change Username/Password",R.drawable.ac));
        list.add(new SettingItem("Account Info",R.drawable.ic_info_black_24dp));
        list.add(new SettingItem("About",R.drawable.ac_info));

        // Both values fall back to an empty string when absent, and the account dialog then shows
        // blank fields.
        final String username = getSharedPreferences("com.mk.iptv", MODE_PRIVATE).getString("username", "");
        final String expDate = getSharedPreferences("com.mk.iptv", MODE_PRIVATE).getString("exp_date", "");

        SettingsAdapter adapter = new SettingsAdapter(SettingActivity.this, list);
        lv.setAdapter(adapter);

        lv.setOnItemClickListener( new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                if(position==0) {

                    //Setting Lock Password

                    if(tinyDB.getString("lockPassword").isEmpty()){
                        Intent intent = new Intent(SettingActivity.this, AddChannelLock.class);
                        startActivity(intent);
                    }else{
                        Intent intent = new Intent(SettingActivity.this, ChangeLockPassword.class);
                        startActivity(intent);
                    }
                }
                if(position==1) {

                    //Change username / password

                    Intent intent = new Intent(SettingActivity.this, ChnageUsernamePasswordActivity.class);
                    startActivity(intent);
                }
                if(position==2) {

                    //ShowUsername and Expiry Date

                    showInfo("Account Info", "Username: " + username +
                                    "\nAccount Expiry Date: " + expDate);
                }
                if(position==3) {

                    //Show App Name and Version from the manifest

                    String version = "";
                    try {
                        // versionName comes from the installed package; if the lookup throws, the
                        // empty catch leaves version as "" and the dialog shows a blank version.
                        version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
                    } catch (PackageManager.NameNotFoundException e) {
                    }
                    // loadLabel gives the application's display label, which is concatenated with
                    // the version text.
                    showInfo("About", getApplicationInfo().loadLabel(getPackageManager()) +
                                    "\nVersion: " + version);
                }

            }
            });

    }

    /**
     * Shows a title and a message with one positive button whose listener is empty, so tapping it
     * only closes the dialog.
     */
    private void showInfo(String title, String message) {
        new AlertDialog.Builder(SettingActivity.this)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                    }
                })
                .setIcon(android.R.drawable.ic_dialog_info)
                .show();
    }


}
