/*
 * Checks the launcher: the token screen opens when no token is stored and saves the token under
 * both "username" and "password", each button opens categories of its stream type, and a token
 * changed in Settings is used by the next categories screen.
 */
package com.mk.iptv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;

import java.util.Arrays;

public class LauncherTest extends AppScreens {

    @Test
    public void withoutTokenTheTokenScreenOpensAndSavesTheToken() throws Exception {
        // With a null token nothing is stored, so onCreate starts the token screen.
        ChnageUsernamePasswordActivity token = follow(launcher(null));
        TextView message = (TextView) token.findViewById(R.id.lblLoginMessage);

        // Saving an empty token shows a message and stores nothing.
        token.findViewById(R.id.save).performClick();
        assertEquals("Token cannot be empty. . . .", message.getText().toString());
        assertTrue(prefs().getString("username", "").isEmpty());

        ((EditText) token.findViewById(R.id.password)).setText("demo");
        token.findViewById(R.id.save).performClick();
        assertEquals("Token changed successfully. . . .", message.getText().toString());
        assertEquals("demo", prefs().getString("username", ""));
        assertEquals("demo", prefs().getString("password", ""));
    }

    @Test
    public void liveTvAndMoviesOpenTheCategoriesOfTheirType() throws Exception {
        CategoriesActivity live = categories("live");
        assertEquals("live", live.streamType);
        assertEquals(View.VISIBLE, live.lv.getVisibility());
        // Five live rows: two fixed ones plus the panel's three categories; Movies gives four.
        assertEquals(5, live.lv.getAdapter().getCount());

        CategoriesActivity movies = categories("movies");
        assertEquals("movies", movies.streamType);
        assertEquals(4, movies.lv.getAdapter().getCount());
    }

    @Test
    public void aChangedTokenIsUsedByTheNextCategoriesScreen() throws Exception {
        SettingActivity settings = settings();
        tapSetting(settings, 1);
        ChnageUsernamePasswordActivity token = follow(settings);
        // The "nobody" token gets an answer without categories, so only the two fixed rows show.
        type(token, R.id.password, "nobody");
        token.findViewById(R.id.save).performClick();

        // launcher(null) stores nothing, so the token saved in Settings is used.
        CategoriesActivity live = categories(launcher(null), "live");
        assertEquals(Arrays.asList("Favourite Channels", "All Channels"), CategoriesTest.names(live.lv.getAdapter()));
    }
}
