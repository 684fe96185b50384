/*
 * Checks the channels screen: which channels each category gives, handing a stream to an external
 * player or offering its install, favourites, icons, and the list/grid switch with search. Screens
 * are reached through the AppScreens helpers with the "demo" token, and favourites and locks live
 * in TinyDB.
 */
package com.mk.iptv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;

import com.mk.iptv.bo.Channel;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ChannelsTest extends AppScreens {

    /**
     * Reads channel names from the adapter's items, including rows off screen.
     */
    static List<String> names(ListAdapter adapter) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++)
            names.add(((Channel) adapter.getItem(i)).channelName);
        return names;
    }

    @Test
    public void channelsOfACategoryOfAllAndNoChannel() throws Exception {
        // With category 5 locked, All Channels lists only Pakistan's two channels; unlocked, as in
        // listGridSwitchAndSearch, it also holds Star Plus.
        tinyDb().putListString("lockedCategories", new ArrayList<>(Arrays.asList("5")));
        CategoriesActivity live = categories("live");
        assertEquals(Arrays.asList("Geo News", "Hum TV"), names(channels(live, "Pakistan").channelListView.getAdapter()));
        assertEquals(Arrays.asList("Geo News", "Hum TV"), names(channels(live, "All Channels").channelListView.getAdapter()));

        // Sports has no channels, so the screen shows the "No Channel" dialog.
        channels(live, "Sports");
        assertEquals("No Channel", dialogTitle());

        ListAdapter movies = channels(categories("movies"), "All Movies").channelListView.getAdapter();
        assertEquals(Arrays.asList("Fast Chase", "Long Laugh"), names(movies));
        // A movie URL is built on the panel's host as movie, the token twice, then stream id 201
        // with its extension.
        assertEquals("http://127.0.0.1:2500/movie/demo/demo/201.mkv", ((Channel) movies.getItem(0)).channelStramUrl);
    }

    @Test
    public void tapSendsTheStreamToThePlayerElseOffersTheInstall() throws Exception {
        ChannelsActivity channels = channels(categories("live"), "Pakistan");
        // A tap starts ACTION_VIEW on the stream URL, addressed to the free player's package.
        tap(channels.channelListView, "Geo News");
        Intent play = shadowOf(channels).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, play.getAction());
        assertEquals("http://127.0.0.1:2500/live/demo/demo/101.ts", play.getDataString());
        assertEquals("com.mxtech.videoplayer.ad", play.getPackage());

        // With activity checks on, an intent that no installed activity resolves fails to start;
        // registering the pro package makes it the one chosen.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        Intent proPlay = new Intent(play).setPackage("com.mxtech.videoplayer.pro");
        ResolveInfo pro = new ResolveInfo();
        pro.activityInfo = new ActivityInfo();
        pro.activityInfo.packageName = "com.mxtech.videoplayer.pro";
        pro.activityInfo.name = "Player";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(proPlay, pro);
        tap(channels.channelListView, "Geo News");
        assertEquals("com.mxtech.videoplayer.pro", shadowOf(channels).getNextStartedActivity().getPackage());

        // With pro removed and checks still on, neither player resolves, so the not-installed
        // dialog shows.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).removeResolveInfosForIntent(proPlay, "com.mxtech.videoplayer.pro");
        tap(channels.channelListView, "Geo News");
        assertEquals(channels.getString(R.string.dialog_mx_not_installed_title), dialogTitle());
        // Checks go off before the button so the store intent starts without a resolving activity.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(false);
        clickDialogButton(android.R.id.button1);
        // The positive button opens the store page of the free player.
        assertEquals("market://details?id=com.mxtech.videoplayer.ad", shadowOf(channels).getNextStartedActivity().getDataString());
    }

    @Test
    public void favouritesAreAddedShownAndRemoved() throws Exception {
        CategoriesActivity live = categories("live");
        contextMenu(channels(live, "Pakistan").channelListView, "Geo News", "Add to Favourite");
        // The channel's stream id, 101, is stored under "favouriteChannels".
        assertEquals(Arrays.asList("101"), tinyDb().getListString("favouriteChannels"));

        ChannelsActivity favourites = channels(live, "Favourite Channels");
        assertEquals(Arrays.asList("Geo News"), names(favourites.channelListView.getAdapter()));
        contextMenu(favourites.channelListView, "Geo News", "Remove from Favourite");
        // Removing from the Favourite Channels screen drops the row at once, and the stored list
        // empties too.
        assertEquals(0, favourites.channelListView.getAdapter().getCount());
        assertEquals(0, tinyDb().getListString("favouriteChannels").size());
    }

    static Bitmap bitmap(ImageView icon) {
        return ((BitmapDrawable) icon.getDrawable()).getBitmap();
    }

    @Test
    public void iconsComeFromTheirUrlsOnceElseTheDefault() throws Exception {
        final ChannelsActivity channels = channels(categories("live"), "Pakistan");
        final ImageView geo = (ImageView) channels.channelListView.getChildAt(row(channels.channelListView, "Geo News")).findViewById(R.id.icon);
        // Geo News's icon arrives as a 20-pixel-wide bitmap; loading is asynchronous, so it is
        // awaited.
        waitFor(() -> bitmap(geo).getWidth() == 20);
        assertEquals(Color.rgb(229, 57, 53), bitmap(geo).getPixel(5, 5));

        // A view built anew with no convertView gets the 20-pixel bitmap without waiting, because
        // ImageLoader keeps it in memory.
        View again = channels.listAdapter.getView(0, null, channels.channelListView);
        assertEquals(20, bitmap((ImageView) again.findViewById(R.id.icon)).getWidth());

        ImageView hum = (ImageView) channels.channelListView.getChildAt(row(channels.channelListView, "Hum TV")).findViewById(R.id.icon);
        // Hum TV's icon cannot be fetched; after half a second and a looper run it still shows the
        // default drawable.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(R.drawable.defaultimg, shadowOf(hum.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void listGridSwitchAndSearch() throws Exception {
        final ChannelsActivity channels = channels(categories("live"), "All Channels");
        // The channels screen stores its grid flag under its own key, "isGridChannels", apart from
        // the categories' "isGrid".
        channels.onOptionsItemSelected(menu(channels).findItem(R.id.list_grid));
        assertEquals(View.VISIBLE, channels.gv.getVisibility());
        assertTrue(tinyDb().getBoolean("isGridChannels"));

        SearchView search = (SearchView) menu(channels).findItem(R.id.search).getActionView();
        search.setQuery("Star", false);
        // Search filters the grid's adapter while the grid is shown, keeping the single match.
        waitFor(() -> channels.gv.getAdapter().getCount() == 1);
        assertEquals(Arrays.asList("Star Plus"), names(channels.gv.getAdapter()));
    }
}
