/*
 * Checks the categories screen against the panel's answers: the list shown for each token and
 * stream type, icons, the list/grid switch, search, and locking categories behind the lock
 * password. Locked ids are stored under "lockedCategories" in TinyDB, and hidden categories appear
 * only after the right password.
 */
package com.mk.iptv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.support.v7.widget.SearchView;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ListAdapter;

import com.mk.iptv.bo.Category;
import com.mk.iptv.bo.JsonData;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class CategoriesTest extends AppScreens {

    /**
     * Reads the adapter's items, not the laid-out rows, so rows off screen count too.
     */
    static List<String> names(ListAdapter adapter) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++)
            names.add(((Category) adapter.getItem(i)).name);
        return names;
    }

    @Test
    public void listsThePanelsCategoriesLessTheLockedOnes() throws Exception {
        CategoriesActivity live = categories("live");
        // The two fixed rows come first, then the panel's three live categories.
        assertEquals(Arrays.asList("Favourite Channels", "All Channels", "Pakistan", "India", "Sports"), names(live.lv.getAdapter()));
        View pakistan = live.lv.getChildAt(row(live.lv, "Pakistan")).findViewById(R.id.icon);
        // Pakistan's icon is downloaded as a bitmap; the pixel at 16,16 carries the colour the
        // server draws.
        assertEquals(Color.rgb(86, 229, 45), ((BitmapDrawable) pakistan.getBackground()).getBitmap().getPixel(16, 16));
        View sports = live.lv.getChildAt(row(live.lv, "Sports")).findViewById(R.id.icon);
        // Sports gets no downloadable icon, so its background stays the default drawable.
        assertEquals(R.drawable.defaultimg, shadowOf(sports.getBackground()).getCreatedFromResId());

        // Locking ids "-20" and "51" cuts the movie list from the four rows LauncherTest sees to
        // two.
        tinyDb().putListString("lockedCategories", new ArrayList<>(Arrays.asList("-20", "51")));
        assertEquals(Arrays.asList("All Movies", "Action"), names(categories("movies").lv.getAdapter()));

        // Cleared so the "demo+tv" token fetches its own answer, which has only Pakistan.
        JsonData.json = null;
        assertEquals(Arrays.asList("Favourite Channels", "All Channels", "Pakistan"), names(categories(launcher("demo+tv"), "live").lv.getAdapter()));

        JsonData.json = null;
        // With no active network the screen shows a toast.
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        categories("live");
        assertNotNull(ShadowToast.getLatestToast());
    }

    @Test
    public void listGridSwitchIsRemembered() throws Exception {
        CategoriesActivity categories = categories("live");
        // Switching to the grid is stored under "isGrid" in TinyDB.
        categories.onOptionsItemSelected(menu(categories).findItem(R.id.list_grid));
        assertEquals(View.VISIBLE, categories.gv.getVisibility());
        assertEquals(View.GONE, categories.lv.getVisibility());

        // A new screen reads the stored flag and opens as a grid; switching back stores false.
        CategoriesActivity again = categories("live");
        assertEquals(View.VISIBLE, again.gv.getVisibility());
        again.onOptionsItemSelected(menu(again).findItem(R.id.list_grid));
        assertEquals(View.VISIBLE, again.lv.getVisibility());
        assertFalse(tinyDb().getBoolean("isGrid"));
    }

    @Test
    public void searchFindsANameTypedWithCapitals() throws Exception {
        final CategoriesActivity categories = categories("live");
        SearchView search = (SearchView) menu(categories).findItem(R.id.search).getActionView();
        search.setQuery("SPORTS", false);
        // Filtering finishes later, so the count is awaited; "SPORTS" still finds "Sports", so the
        // match ignores case.
        waitFor(() -> categories.lv.getAdapter().getCount() == 1);
        assertEquals(Arrays.asList("Sports"), names(categories.lv.getAdapter()));
    }

    @Test
    public void lockWithoutPasswordOpensAddChannelLock() throws Exception {
        CategoriesActivity categories = categories("live");
        // With no lock password stored, Lock starts AddChannelLock and hides nothing, leaving all
        // 5 rows.
        contextMenu(categories.lv, "Pakistan", "Lock");
        assertEquals(AddChannelLock.class.getName(), shadowOf(categories).getNextStartedActivity().getComponent().getClassName());
        assertEquals(5, categories.lv.getAdapter().getCount());
    }

    @Test
    public void lockedCategoriesShowBehindTheRightPasswordAndUnlock() throws Exception {
        addLock("owner@home.example", "s3cret");
        CategoriesActivity categories = categories("live");
        contextMenu(categories.lv, "Pakistan", "Lock");
        assertEquals(Arrays.asList("Favourite Channels", "All Channels", "India", "Sports"), names(categories.lv.getAdapter()));
        // Pakistan's category id, "4", is the only locked id stored.
        assertEquals(Arrays.asList("4"), tinyDb().getListString("lockedCategories"));

        // The lock action opens LockPassword; a wrong password only shows a message, the right one
        // opens a list of just the locked categories.
        categories.onOptionsItemSelected(menu(categories).findItem(R.id.action_lock));
        LockPassword lock = follow(categories);
        type(lock, R.id.password, "wrong");
        lock.findViewById(R.id.save).performClick();
        assertEquals("Incorrect Password. . . . ", message(lock));

        type(lock, R.id.password, "s3cret");
        lock.findViewById(R.id.save).performClick();
        CategoriesActivity locked = follow(lock);
        assertEquals(Arrays.asList("Pakistan"), names(locked.lv.getAdapter()));

        // Unlocking removes the row and its stored id, leaving the locked list and the stored list
        // both empty.
        contextMenu(locked.lv, "Pakistan", "Unlock");
        assertEquals(0, locked.lv.getAdapter().getCount());
        assertEquals(0, tinyDb().getListString("lockedCategories").size());
    }
}
