/*
 * Shows the streams of one category, either live channels or movies, in a list or a grid, plays a
 * tapped stream in an external player, and lets the user mark favourites. onCreate reads the
 * stream type, category id and username from the intent. It then fills the shared items list in
 * one of two ways: from JSON already held in JsonData.json, or, when that is null or empty,
 * through a background GetChannelsDetails fetch. parseChannels does the filtering on both paths.
 * Both adapters wrap items, and the stored isGridChannels flag decides which view is visible,
 * which adapter the search box filters and which adapter the context menu reads. Favourite stream
 * ids live in TinyDB string lists that the context-menu handlers update.
 */
package com.mk.iptv;

import android.app.SearchManager;
import android.app.SearchableInfo;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.mk.iptv.bo.Channel;
import com.mk.iptv.bo.ChannelList;
import com.mk.iptv.bo.JsonData;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own query-text and close listener for the action-bar SearchView; setupSearchView
 * registers it.
 */
public class ChannelsActivity extends AppCompatActivity implements SearchView.OnQueryTextListener,SearchView.OnCloseListener{
    private SearchView mSearchView;
    /**
     * Only "live" and "movies" make parseChannels keep any records, and "movies" also drives the
     * grid column width. onCreate calls equals on it, so the launching intent must carry this
     * extra.
     */
    String streamType;
    /**
     * Compared with each record's category_id in parseChannels, unless it is one of the negative
     * selectors listed above that method. It is 0 when the extra is absent.
     */
    int categoryId;

    ProgressBar progressbar;
    /**
     * Base of the panel API URL and of every stream URL built in parseChannels. It can be replaced
     * through the iptv.panel system property.
     */
    private static String streamParentUrl = System.getProperty("iptv.panel", "http://iptv-panel.example:2500/");
    /**
     * Static, so it is computed once when the class loads; a later change to the property does not
     * reach it.
     */
    private static String parentUrl = streamParentUrl + "panel_api.php?";
    String username;
    /**
     * The single list that both adapters are built over. parseChannels appends to it, and the
     * favourite handlers flag or remove entries in it.
     */
    ChannelList items;
    ListView channelListView;
    GridView gv;

    /**
     * Holds the grid flag, the favourite id lists and the locked category ids. It is created in
     * onCreate before anything reads it, so all menu and search callbacks depend on onCreate
     * having run.
     */
    TinyDB tinyDb ;

     ChannelsListAdapter listAdapter;
     ChannelsGridAdapter gridAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_channels);

        Resources res = getResources();
        DisplayMetrics dm = res.getDisplayMetrics();
        Configuration conf = res.getConfiguration();
        // The English locale is applied after setContentView, so it affects resources resolved
        // later, such as the inflated menu and the dialog strings.
        conf.locale = new Locale("en");
        res.updateConfiguration(conf, dm);


        ActionBar actionBar = getSupportActionBar();

        // Default action-bar background; the search collapse handler restores this same drawable.
        actionBar.setBackgroundDrawable
                (getResources().getDrawable(R.drawable.h1));
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayShowTitleEnabled(false);



        // The launching intent supplies stream_type, category_id and username.
        streamType = getIntent().getStringExtra("stream_type");
        categoryId= getIntent().getIntExtra("category_id",0);
        // The encoded form is used everywhere the name appears, in the API query string and in
        // each stream URL path.
        username = Uri.encode(getIntent().getStringExtra("username"));

        channelListView = (ListView) findViewById(R.id.channelList);

        gv = (GridView) findViewById(R.id.channelGrid);
        // Refreshes dm with the real display metrics, which feed the diagonal estimate below.
        getWindowManager().getDefaultDisplay().getMetrics(dm);

        // Diagonal in inches by Pythagoras. For example, 1080x1920 pixels at 480 dpi both ways
        // gives 2.25 and 4 inches, so sqrt(5.0625 + 16) is about 4.59.
        double x = Math.pow(dm.widthPixels / dm.xdpi, 2);
        double y = Math.pow(dm.heightPixels / dm.ydpi, 2);
        double screenInches = Math.sqrt(x + y);

        int orientation = this.getResources().getConfiguration().orientation;
        if (orientation == Configuration.ORIENTATION_PORTRAIT && streamType.equals("movies")) {

            // Portrait movie grids get columns one 7.5th of the diagonal wide, converted from
            // inches to pixels. With 4.59 inches that is about 0.61 in, or about 293 px at 480 dpi
            // after the int cast.
            float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_IN, (float) (screenInches/7.5), this.getResources().getDisplayMetrics());
            gv.setColumnWidth((int) px);
        } else if (orientation == Configuration.ORIENTATION_LANDSCAPE && streamType.equals("movies")) {

            // Landscape divides by 5.5 instead, so the same 4.59-inch screen gets columns of about
            // 0.83 in, or about 400 px. Live streams keep the column width set in the layout.
            float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_IN, (float) (screenInches/5.5), this.getResources().getDisplayMetrics());
            gv.setColumnWidth((int) px);
        }




        // Shown while channels load, and hidden on every outcome of both loading paths, including
        // failures.
        progressbar = (ProgressBar) findViewById(R.id.channelListProgressbar);
        items = new ChannelList();

        tinyDb= new TinyDB(getApplicationContext());



        // The stored view choice picks which view to show. The other view is set to GONE so it
        // takes no layout space.
        Boolean isGrid = tinyDb.getBoolean("isGridChannels");
        if(isGrid){
            gv.setVisibility(View.VISIBLE);
            channelListView.setVisibility(View.GONE);
        }
        else {
            channelListView.setVisibility(View.VISIBLE);
            gv.setVisibility(View.GONE);
        }



        // Used only when no cached JSON exists and the background fetch is needed.
        String jsonUrl = parentUrl + "username=" + username + "&password=" + username;


        // When cached panel JSON exists, it is parsed on the main thread and no network request is
        // made.
        if(JsonData.json!=null && !JsonData.json.isEmpty()) {
            try {



                JSONObject object = new JSONObject(JsonData.json);
                // A missing available_channels key or malformed JSON lands in the catch below,
                // which hides the progress bar and leaves both adapters unset.
                JSONObject channels = object.getJSONObject("available_channels");
                parseChannels(channels);

                // An empty result after filtering only shows an informational dialog. The adapters
                // are still attached below, so search and the view toggle keep working.
                if(items.size()<=0){
                    new AlertDialog.Builder(this)
                            .setTitle("No Channel")
                            .setMessage("No Channels found for this category")
                            .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            })

                            .setIcon(android.R.drawable.ic_dialog_info)
                            .show();
                }
                // Both adapters are created over the same items, whichever view is visible, so
                // toggling views needs no rebuild.
                listAdapter = new ChannelsListAdapter(ChannelsActivity.this, items,streamType);
                channelListView.setAdapter(listAdapter);

                gridAdapter = new ChannelsGridAdapter(ChannelsActivity.this, items,streamType);
                gv.setAdapter(gridAdapter);


                progressbar.setVisibility(View.INVISIBLE);
            }
            catch (Exception ex){
                progressbar.setVisibility(View.INVISIBLE);

            }

        }
        else {
            GetChannelsDetails task = new GetChannelsDetails();
            task.execute(jsonUrl);
        }

        channelListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            // Opens the tapped stream's URL with the HLS playlist MIME type in the first player
            // package named. If that package is not installed, the ActivityNotFoundException leads
            // to the second package, and if that one is missing too, to the install dialog.
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {

                    Channel model = (Channel)parent.getItemAtPosition(position);
                    Uri videoUri = Uri.parse(model.channelStramUrl);
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setDataAndType(videoUri, "application/x-mpegURL");
                    intent.setPackage("com.mxtech.videoplayer.ad");
                    startActivity(intent);
                }
                catch (ActivityNotFoundException e) {
                    // Free MX Player is not installed; try the pro edition, else offer to install it.
                    try {
                        // The model and intent are rebuilt here because the first attempt's locals
                        // are scoped to its try block.
                        Channel model = (Channel)parent.getItemAtPosition(position);
                        Uri videoUri = Uri.parse(model.channelStramUrl);
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setDataAndType(videoUri, "application/x-mpegURL");
                        intent.setPackage("com.mxtech.videoplayer.pro");
                        startActivity(intent);
                    }
                    catch (ActivityNotFoundException e1) {
                        showMXPlayerNotFoundDialog();
                    }
                }

            }
        });

        gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                try {

                    Channel model = (Channel)parent.getItemAtPosition(position);
                    Uri videoUri = Uri.parse(model.channelStramUrl);
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setDataAndType(videoUri, "application/x-mpegURL");
                    intent.setPackage("com.mxtech.videoplayer.ad");
                    startActivity(intent);
                }
                catch (ActivityNotFoundException e) {
                    // Free MX Player is not installed; try the pro edition, else offer to install it.
                    try {
                        Channel model = (Channel)parent.getItemAtPosition(position);
                        Uri videoUri = Uri.parse(model.channelStramUrl);
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setDataAndType(videoUri, "application/x-mpegURL");
                        intent.setPackage("com.mxtech.videoplayer.pro");
                        startActivity(intent);
                    }
                    catch (ActivityNotFoundException e1) {
                        showMXPlayerNotFoundDialog();
                    }
                }
            }
        });

        // Both views are registered, so a long press on whichever one is visible builds the
        // favourite menu in onCreateContextMenu.
        registerForContextMenu(channelListView);
        registerForContextMenu(gv);

        //Get the intent, verify the action and get the query
        Intent intent = getIntent();
        // When the activity is started by a search, the submitted query is only shown as a toast;
        // filtering happens through the SearchView callbacks instead.
        if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
            String query = intent.getStringExtra(SearchManager.QUERY);
            Toast.makeText(this,query,Toast.LENGTH_LONG).show();
        }

    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        // Settings and lock each start their activity and return true. The view toggle breaks
        // instead, so its return value comes from the superclass call at the end.
        switch (id) {

            case R.id.action_settings:
                Intent intent = new Intent(this, SettingActivity.class);
                startActivity(intent);
                return true;


            case R.id.action_lock:

                Intent in = new Intent(this, LockPassword.class);
                startActivity(in);
                return true;

            case R.id.list_grid:
                // The toggle does nothing until the adapters exist, which happens only after a
                // load that did not throw. It flips the stored flag, swaps visibility and sets the
                // icon to match the view now shown.
                if(gridAdapter!=null){

                    Boolean isGrid = tinyDb.getBoolean("isGridChannels");
                    if(isGrid){
                        tinyDb.putBoolean("isGridChannels",false);

                        gv.setVisibility(View.GONE);
                        channelListView.setVisibility(View.VISIBLE);
                        item.setIcon(R.drawable.list);
                    }
                    else {
                        tinyDb.putBoolean("isGridChannels",true);
                        gv.setVisibility(View.VISIBLE);
                        channelListView.setVisibility(View.GONE);
                        item.setIcon(R.drawable.grid);
                    }

                }

                break;
            default:
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_channels, menu);

        // Get the SearchView and set the searchable configuration
        mSearchView = (SearchView) menu.findItem(R.id.search).getActionView();

        // Lets the expanded search field take the full action-bar width instead of the default
        // maximum.
        mSearchView.setMaxWidth(Integer.MAX_VALUE);


        MenuItem listGrid = menu.findItem(R.id.list_grid);

        // Sets the initial icon from the same stored flag, matching the icon the toggle sets
        // later.
        Boolean isGrid = tinyDb.getBoolean("isGridChannels");
        if(isGrid){

            listGrid.setIcon(R.drawable.grid);
        }
        else {

            listGrid.setIcon(R.drawable.list);
        }
        // Assumes current activity is the searchable activity
        setupSearchView();

        MenuItem  menuItem= menu.findItem(R.id.search);

        // Expanding the search swaps the action-bar background to h2 and collapsing restores h1.
        // Returning true from each lets the expand or collapse proceed.
        MenuItemCompat.setOnActionExpandListener(menuItem, new MenuItemCompat.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionCollapse(MenuItem item) {

                ActionBar actionBar = getSupportActionBar();

                actionBar.setBackgroundDrawable
                        (getResources().getDrawable(R.drawable.h1));
                return true;  // Return true to collapse action view
            }

            @Override
            public boolean onMenuItemActionExpand(MenuItem item) {
                ActionBar actionBar = getSupportActionBar();

                actionBar.setBackgroundDrawable
                        (getResources().getDrawable(R.drawable.h2));
                return true;  // Return true to expand action view
            }
        });
        return true;
    }

    /**
     * Starts from this activity's own searchable info, then replaces it with any global-search
     * provider whose suggest authority begins with "applications"; the last such match wins.
     * Without a SearchManager, no searchable info is set, but the listeners below are still
     * attached.
     */
    private void setupSearchView() {
        mSearchView.setIconifiedByDefault(true);
        SearchManager searchManager =
                (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        if (searchManager != null) {
            List<SearchableInfo> searchables =
                    searchManager.getSearchablesInGlobalSearch();

            // Try to use the "applications" global search provider
            SearchableInfo info = searchManager.getSearchableInfo(getComponentName());
            for (SearchableInfo inf : searchables) {
                if (inf.getSuggestAuthority() != null
                        && inf.getSuggestAuthority().startsWith("applications")) {
                    info = inf;
                }
            }
            mSearchView.setSearchableInfo(info);
        }
        mSearchView.setOnQueryTextListener(this);
        mSearchView.setOnCloseListener(this);
    }

    /**
     * Only the adapter of the visible view is filtered, chosen by the same stored flag. Returning
     * false leaves the SearchView's default submit handling in place.
     */
    @Override
    public boolean onQueryTextSubmit(String query) {

        Boolean isGrid = tinyDb.getBoolean("isGridChannels");
        if(isGrid){

            if(gridAdapter!=null)
                gridAdapter.getFilter().filter(query);
        }
        else {

            if(listAdapter!=null)
                listAdapter.getFilter().filter(query);
        }

        return false;
    }

    /**
     * Filters on every text change, so the visible view narrows as the user types. A null adapter
     * before loading finishes is skipped.
     */
    @Override
    public boolean onQueryTextChange(String newText) {

        Boolean isGrid = tinyDb.getBoolean("isGridChannels");
        if(isGrid){

            if(gridAdapter!=null)
                gridAdapter.getFilter().filter(newText);
        }
        else {

            if(listAdapter!=null)
                listAdapter.getFilter().filter(newText);
        }

        return false;
    }

    @Override
    public boolean onClose() {

        Toast.makeText(getBaseContext(), "Test", Toast.LENGTH_LONG).show();

        return false;
    }

    /**
     * True only when there is an active network that reports itself connected. doInBackground
     * checks it to skip the request entirely when offline.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }


    /**
     * Fetches the panel JSON off the main thread and parses it into items there. onPostExecute
     * then attaches the adapters on the UI thread. The returned string is the raw body on success,
     * "error" after any exception, and "null" when there was no network.
     */
    private class GetChannelsDetails extends AsyncTask<String, Integer, String> {


        protected String doInBackground(String... urls) {
            String result = null;
            InputStream is=null;

            if(isNetworkAvailable()) {
                try {
                    DefaultHttpClient httpclient = new DefaultHttpClient(new BasicHttpParams());
                    HttpPost httppost = new HttpPost(urls[0]);
                     // The request is a POST with a JSON content-type header but no body; the
                     // parameters travel in the URL query string.
                     httppost.setHeader("Content-type", "application/json");

                    HttpResponse response = httpclient.execute(httppost);   
                    HttpEntity entity = response.getEntity();
                     is = entity.getContent();
                    // readLine strips line terminators, so a newline is appended again to each
                    // line while rebuilding the body.
                    BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"), 8);
                    StringBuilder sb = new StringBuilder();

                    String line = null;
                    while ((line = reader.readLine()) != null) {
                        sb.append(line + "\n");
                    }
                    result = sb.toString();


                    // Parsing happens inside the same try, so a malformed body or a missing
                    // available_channels key also yields "error". items is filled here, before
                    // onPostExecute reads it.
                    JSONObject object = new JSONObject(result);
                    JSONObject channels = object.getJSONObject("available_channels");
                    parseChannels(channels);
                } catch (Exception e) {
                    result = "error";
                } finally {
                    // The content stream is closed whether or not reading succeeded, and failures
                    // while closing are ignored.
                    try {
                        if (is != null) {
                            is.close();
                        }
                    } catch (Exception squish) {
                    }
                }
            }

            // Concatenating with an empty string turns a null result into the text "null", so
            // onPostExecute never receives null.
            return result+"";
        }

        protected void onProgressUpdate(Integer... progress) {

        }

        /**
         * After the failure toast or the empty-category dialog, the adapters are still attached
         * over whatever items holds, so search and the view toggle keep working.
         */
        protected void onPostExecute(String result) {

            try {
                // "error" means the request or parsing threw, and "null" means no network was
                // available.
                if(result.equals("error") || result.equals("null")){
                    Toast.makeText(ChannelsActivity.this, "Channels could not be loaded", Toast.LENGTH_LONG).show();
                }
                else if(items.size()<=0){
                    new AlertDialog.Builder(ChannelsActivity.this)
                            .setTitle("No Channel")
                            .setMessage("No Channels found for this category")
                            .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            })

                            .setIcon(android.R.drawable.ic_dialog_info)
                            .show();
                }
                listAdapter = new ChannelsListAdapter(ChannelsActivity.this, items,streamType);
                channelListView.setAdapter(listAdapter);

                gridAdapter = new ChannelsGridAdapter(ChannelsActivity.this, items,streamType);
                gv.setAdapter(gridAdapter);

                progressbar.setVisibility(View.INVISIBLE);
            }
            catch (Exception ex){
                progressbar.setVisibility(View.INVISIBLE);

            }
        }
    }


    // Category ids: -1 / -10 = all unlocked live / movie categories, -2 / -20 = live / movie favourites
    public void parseChannels(JSONObject json) throws JSONException {
        // Each key of the object maps to one stream record. A record missing name, stream_id,
        // category_id, stream_icon or stream_type, or one whose ids are not integers, is skipped
        // by the per-record catch without stopping the loop.
        Iterator<String> keys = json.keys();

        while( keys.hasNext() ) {
            try {
                String key = keys.next();
                JSONObject value = json.getJSONObject(key);

                Channel ch = new Channel();
                ch.channelName = value.getString("name");
                ch.stream_id=value.getInt("stream_id");
                ch.category_id=value.getInt("category_id");



                // Both favourite lists are read from TinyDB for every record. Ids are stored as
                // decimal strings, hence the ""+stream_id conversions below.
                ArrayList<String> favoriteChannles = tinyDb.getListString("favouriteChannels");
                ArrayList<String> favouriteMovies = tinyDb.getListString("favouriteMovies");


                ch.iconUrl = value.getString("stream_icon");

                // Live mode keeps only records typed "live". Movie mode keeps only records typed
                // "movie", singular, unlike the "movies" value of streamType.
                if (streamType.equals("live")) {
                    if (value.getString("stream_type").equals("live")) {
                        ch.isFavourite = favoriteChannles.contains(""+ch.stream_id);
                        // With -1, every live record is kept unless its category is locked. For
                        // example, a record with category_id 7 is dropped when lockedCategories
                        // holds "7".
                        if (categoryId == -1) {

                            ArrayList<String> lockedCategories = tinyDb.getListString("lockedCategories");

                            if(!lockedCategories.contains("" + ch.category_id)) {
                                // For stream 1234 and username bob, this gives the base followed
                                // by "live/bob/bob/1234.ts".
                                ch.channelStramUrl = streamParentUrl + "live/" + username + "/" + username + "/" + value.getString("stream_id") + ".ts";
                                items.add(ch);
                            }
                        }

                        else if (ch.category_id == categoryId) {

                            ch.channelStramUrl = streamParentUrl + "live/" + username + "/" + username + "/" + value.getString("stream_id") + ".ts";
                            items.add(ch);

                        }

                        else if (categoryId == -2 && favoriteChannles.contains(""+ch.stream_id)){

                                ch.channelStramUrl = streamParentUrl + "live/" + username + "/" + username + "/" + value.getString("stream_id") + ".ts";
                                ch.isFavourite = true;

                                items.add(ch);

                        }

                    }
                }
                else if (streamType.equals("movies")) {
                    // The movie branch mirrors the live one with selectors -10 and -20 and the
                    // favouriteMovies list.
                    if (value.getString("stream_type").equals("movie")) {
                        ch.isFavourite = favouriteMovies.contains(""+ch.stream_id);

                        if (categoryId == -10) {

                            ArrayList<String> lockedCategories = tinyDb.getListString("lockedCategories");

                            if(!lockedCategories.contains("" + ch.category_id)) {
                                // Movie URLs end in the record's container_extension. For example,
                                // stream 55 with "mp4" and username bob gives the base followed by
                                // "movie/bob/bob/55.mp4".
                                ch.channelStramUrl = streamParentUrl + "movie/" + username + "/" + username + "/" + value.getString("stream_id") + "." + value.getString("container_extension");
                                items.add(ch);
                            }
                        }
                        else if (ch.category_id == categoryId) {

                            ch.channelStramUrl = streamParentUrl + "movie/" + username + "/" + username + "/" + value.getString("stream_id") + "." + value.getString("container_extension");
                            items.add(ch);

                        }
                        else if (categoryId == -20 && favouriteMovies.contains(""+ch.stream_id)){

                            ch.channelStramUrl = streamParentUrl + "movie/" + username + "/" + username + "/" + value.getString("stream_id") + "." + value.getString("container_extension");
                            items.add(ch);
                            ch.isFavourite = true;

                        }

                    }
                }

            } catch (Exception e) {

            }
        }
    }

    /**
     * Shows a dialog that cannot be cancelled. Install first tries the market: scheme, and if no
     * app handles that, opens the store's web listing. Cancel only dismisses.
     */
    public void showMXPlayerNotFoundDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.dialog_mx_not_installed_title);
        builder.setMessage(R.string.dialog_mx_not_installed_message);
        builder.setPositiveButton(R.string.dialog_button_install, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.mxtech.videoplayer.ad")));
                }
                catch (ActivityNotFoundException e) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.mxtech.videoplayer.ad&hl=en")));
                }
            }
        });
        builder.setNegativeButton(R.string.dialog_button_cancel, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        // Back and outside touches do not dismiss the dialog, so the user must pick one of the two
        // buttons.
        builder.setCancelable(false);
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    //region methods for open context menu

    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        // The header is the long-pressed item's name, and the single entry is titled from its
        // isFavourite flag. onContextItemSelected matches these exact titles, so both places must
        // change together.
        super.onCreateContextMenu(menu, v, menuInfo);

        // Get the info on which item was selected
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;

        // Retrieve the item that was clicked on
        int position =   info.position;
        // The adapter is picked by the stored flag. Only the visible view can be long-pressed, so
        // the position indexes that adapter's current, possibly filtered, items.
        Boolean isGrid = tinyDb.getBoolean("isGridChannels");

        if(isGrid){
            if(!((Channel)gridAdapter.getItem(position)).isFavourite) {


                menu.setHeaderTitle(((Channel) gridAdapter.getItem(position)).channelName);
                menu.add(Menu.NONE, v.getId(), 0, "Add to Favourite");
            }
            else {
                menu.setHeaderTitle(((Channel) gridAdapter.getItem(position)).channelName);
                menu.add(Menu.NONE, v.getId(), 0, "Remove from Favourite");
            }

        }
        else {
            if(!((Channel)listAdapter.getItem(position)).isFavourite) {
                menu.setHeaderTitle(((Channel) listAdapter.getItem(position)).channelName);
                menu.add(Menu.NONE, v.getId(), 0, "Add to Favourite");
            }
            else {

                menu.setHeaderTitle(((Channel) listAdapter.getItem(position)).channelName);
                menu.add(Menu.NONE, v.getId(), 0, "Remove from Favourite");
            }
        }
    }

    /**
     * Chooses the favourite list by streamType and the adapter by the grid flag. An id is added
     * only if absent and removed only if present, and the changed list is then written back to
     * TinyDB.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // Get the info on which item was selected
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        Boolean isGrid = tinyDb.getBoolean("isGridChannels");
        // Retrieve the item that was clicked on
      int  IndexSelected =   info.position;
        // Any streamType other than "live" falls into the movie branch below.
        if(streamType.equals("live")) {

            ArrayList<String> favoriteChannles = tinyDb.getListString("favouriteChannels");
            if(isGrid){
                Channel ch = (Channel) gridAdapter.getItem(IndexSelected);

                if(item.getTitle() == "Add to Favourite") {
                    if(!favoriteChannles.contains(""+ch.stream_id)) {
                        favoriteChannles.add(""+ch.stream_id);
                        // Marks the shared entry in items, so both views and later context menus
                        // see the new state.
                        items.get(items.indexOf(ch)).isFavourite = true;

                        gridAdapter.Favourite(ch,true);
                        tinyDb.putListString("favouriteChannels", favoriteChannles);
                    }}
                else if(item.getTitle() == "Remove from Favourite"){
                    if(favoriteChannles.contains(""+ch.stream_id)) {
                        favoriteChannles.remove(""+ch.stream_id);

                        gridAdapter.Favourite(ch,false);
                        items.get(items.indexOf(ch)).isFavourite=false;

                        // Only in the live favourites view does removing a favourite also drop the
                        // channel from items and from the adapter, because it no longer belongs in
                        // that list.
                        if (categoryId == -2) {

                            items.remove(items.indexOf(ch));

                            gridAdapter.deleteItem(ch);

                        }

                        tinyDb.putListString("favouriteChannels", favoriteChannles);
                    }
                }

                // Both adapters are notified because they were built over the same items, and the
                // hidden view must be current when the user toggles to it.
                gridAdapter.notifyDataSetChanged();
                listAdapter.notifyDataSetChanged();
            }
            else {
                // List-mode branch, identical in effect to the grid branch but reading through
                // listAdapter.
                Channel ch = (Channel) listAdapter.getItem(IndexSelected);

                if(item.getTitle() == "Add to Favourite") {
                    if(!favoriteChannles.contains(""+ch.stream_id)) {
                        favoriteChannles.add(""+ch.stream_id);

                        items.get(items.indexOf(ch)).isFavourite = true;

                        listAdapter.Favourite(ch,true);
                        tinyDb.putListString("favouriteChannels", favoriteChannles);
                    }}
                else if(item.getTitle() == "Remove from Favourite"){
                    if(favoriteChannles.contains(""+ch.stream_id)) {

                        favoriteChannles.remove(""+ch.stream_id);

                        listAdapter.Favourite(ch,false);
                        items.get(items.indexOf(ch)).isFavourite=false;

                        if (categoryId == -2) {

                            items.remove(items.indexOf(ch));

                            listAdapter.deleteItem(ch);

                        }

                        tinyDb.putListString("favouriteChannels", favoriteChannles);
                    }
                }

                gridAdapter.notifyDataSetChanged();
                listAdapter.notifyDataSetChanged();
            }
        }
        else {
            // Movies use their own favouriteMovies key, so live and movie favourites with equal
            // ids do not collide.
            ArrayList<String> favouriteMovies = tinyDb.getListString("favouriteMovies");

            if(isGrid){
                Channel ch = (Channel) gridAdapter.getItem(IndexSelected);



                if(item.getTitle() == "Add to Favourite") {
                    if(!favouriteMovies.contains(""+ch.stream_id)) {
                        favouriteMovies.add(""+ch.stream_id);
                        gridAdapter.Favourite(ch,true);
                        items.get(items.indexOf(ch)).isFavourite = true;
                        tinyDb.putListString("favouriteMovies", favouriteMovies);
                    }}
                else if(item.getTitle() == "Remove from Favourite"){
                    if(favouriteMovies.contains(""+ch.stream_id)) {
                        favouriteMovies.remove(""+ch.stream_id);
                        gridAdapter.Favourite(ch,false);
                        items.get(items.indexOf(ch)).isFavourite=false;

                        // In the movie favourites view, removal also takes the movie out of the
                        // shown list.
                        if (categoryId == -20) {

                            items.remove(items.indexOf(ch));

                            gridAdapter.deleteItem(ch);

                        }
                        tinyDb.putListString("favouriteMovies", favouriteMovies);
                    }
                }
                gridAdapter.notifyDataSetChanged();
                listAdapter.notifyDataSetChanged();

            }

            else {
                // List-mode counterpart of the movie grid branch above.
                Channel ch = (Channel) listAdapter.getItem(IndexSelected);

                if(item.getTitle() == "Add to Favourite") {
                    if(!favouriteMovies.contains(""+ch.stream_id)) {
                        favouriteMovies.add(""+ch.stream_id);
                        listAdapter.Favourite(ch,true);
                        items.get(items.indexOf(ch)).isFavourite = true;
                        tinyDb.putListString("favouriteMovies", favouriteMovies);
                    }}
                else if(item.getTitle() == "Remove from Favourite"){
                    if(favouriteMovies.contains(""+ch.stream_id)) {
                        favouriteMovies.remove(""+ch.stream_id);
                        listAdapter.Favourite(ch,false);
                        items.get(items.indexOf(ch)).isFavourite=false;

                        if (categoryId == -20) {

                            items.remove(items.indexOf(ch));

                            listAdapter.deleteItem(ch);
                        }
                        tinyDb.putListString("favouriteMovies", favouriteMovies);
                    }
                }
                gridAdapter.notifyDataSetChanged();
                listAdapter.notifyDataSetChanged();
            }
        }

        // The handling above always runs, and the superclass result is returned rather than true.
        return super.onContextItemSelected(item);
    }

    //endregion
}
