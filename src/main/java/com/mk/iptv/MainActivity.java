/*
 * Launcher screen that sets up the action bar, fills JsonData's map and offers Live TV and Movies.
 * When the "com.mk.iptv" preferences hold no token under "username", the token screen is started
 * on top, and the launcher still wires both buttons behind it. Each button starts
 * CategoriesActivity with the "stream_type" extra set to "live" or "movies".
 */
package com.mk.iptv;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.mk.iptv.bo.JsonData;

/**
 * Launcher: Live TV or Movies. Asks for the token first when none is stored.
 */
public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        //Add ActionBar
        ActionBar actionBar = getSupportActionBar();
        actionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.h1));
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayShowTitleEnabled(false);

        JsonData.FillMap();

        // The "" default makes a missing key and a stored empty token the same case.
        if (getSharedPreferences("com.mk.iptv", MODE_PRIVATE).getString("username", "").isEmpty())
            startActivity(new Intent(this, ChnageUsernamePasswordActivity.class));

        findViewById(R.id.liveTv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openCategories("live");
            }
        });
        findViewById(R.id.movies).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openCategories("movies");
            }
        });
    }

    private void openCategories(String streamType) {
        Intent intent = new Intent(this, CategoriesActivity.class);
        // The tests expect the categories screen's streamType to equal this extra.
        intent.putExtra("stream_type", streamType);
        startActivity(intent);
    }
}
