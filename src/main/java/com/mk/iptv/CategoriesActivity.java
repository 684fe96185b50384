/*
 * Lists the categories of live channels or movies from the panel API as a grid or a list, chosen
 * by the TinyDB flag "isGrid". The raw JSON is fetched once by a background task and cached in
 * JsonData.json, and later creations of the screen parse that cache directly. getItems turns it
 * into the shared `category` list, filtered by the TinyDB string list "lockedCategories": normal
 * mode hides locked ids, and locked mode, set by the intent extra isLocked, shows only locked ids
 * from both stream types. Both adapters wrap that same list, so context-menu lock/unlock edits it,
 * refreshes both and persists the id set. Tapping a category opens ChannelsActivity.
 */
package com.mk.iptv;

import android.app.SearchManager;
import android.app.SearchableInfo;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.SearchView;
import android.util.DisplayMetrics;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.mk.iptv.bo.Category;
import com.mk.iptv.bo.CategoryList;
import com.mk.iptv.bo.JsonData;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CategoriesActivity extends ActionBarActivity implements SearchView.OnQueryTextListener, SearchView.OnCloseListener {

	// The panel address is the setting iptv.panel, read by ChannelsActivity too
	private static String parentUrl = System.getProperty("iptv.panel", "http://iptv.example:2500/") + "panel_api.php?";
	private SearchView mSearchView;
	GridView gv;
	ListView lv;

	CategoryList category;

	CategoriesGridAdapter gridAdapter;
	CategoriesListAdapter listAdapter;

	TinyDB tinyDb;

	/**
	 * getItems only acts on streamType values "live" and "movies"; username comes from the
	 * "com.mk.iptv" preferences and is passed on to ChannelsActivity.
	 */
	String streamType,username;

	ProgressBar progressbar;
	/**
	 * When true, parsing switches to locked categories only and onCreateOptionsMenu shows no menu.
	 */
	boolean isLocked;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_categories);

		//Change Language to English
		Resources res = getResources();
		DisplayMetrics dm = res.getDisplayMetrics();
		android.content.res.Configuration conf = res.getConfiguration();
		conf.locale = new Locale("en");
		res.updateConfiguration(conf, dm);

		//Add ActionBar
		ActionBar actionBar = getSupportActionBar();
		actionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.h1));
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setDisplayShowTitleEnabled(false);

		tinyDb = new TinyDB(getApplicationContext());

		lv = (ListView) findViewById(R.id.categoriesList);

		//Get extras from intent
		streamType = getIntent().getExtras().getString("stream_type", "");
		//Get username from shared preferences
		username = getSharedPreferences("com.mk.iptv", MODE_PRIVATE).getString("username", "");
		isLocked = getIntent().getBooleanExtra("isLocked", false);

		//Generate Api Url
		String jsonUrl = parentUrl + "username=" + Uri.encode(username) + "&password=" + Uri.encode(username);

		gv = (GridView) findViewById(R.id.categoriesGrid);

		// Exactly one of the two views is visible at a time; onOptionsItemSelected flips the flag
		// and swaps them.
		Boolean isGrid = tinyDb.getBoolean("isGrid");
		if (isGrid) {
			gv.setVisibility(View.VISIBLE);
			lv.setVisibility(View.GONE);
		} else {
			lv.setVisibility(View.VISIBLE);
			gv.setVisibility(View.GONE);
		}


		progressbar = (ProgressBar) findViewById(R.id.categoryProgress);

		// A non-empty cached response is parsed at once on the main thread with no network
		// request; otherwise the spinner stays up until GetChannelsDetails finishes.
		if (JsonData.json == null || JsonData.json.isEmpty()) {
			GetChannelsDetails task = new GetChannelsDetails();
			task.execute(jsonUrl);

		}else {
			try {
				getItems(JsonData.json);
				gridAdapter = new CategoriesGridAdapter(this, category);
				gv.setAdapter(gridAdapter);
				listAdapter = new CategoriesListAdapter(this, category);
				lv.setAdapter(listAdapter);
				progressbar.setVisibility(View.INVISIBLE);
			} catch (Exception ex) {
				// On a parse failure the adapters stay null, so the list/grid toggle and search do
				// nothing on this screen.
				progressbar.setVisibility(View.INVISIBLE);
				Toast.makeText(this, ex.getMessage(), Toast.LENGTH_LONG).show();
			}
		}

		gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// getItemAtPosition asks the clicked view's own adapter, so the lookup follows
				// whatever that adapter currently holds. The grid and list listeners are
				// identical.
				Category model = (Category) parent.getItemAtPosition(position);

				// The synthetic ids -1, -2, -10 and -20 are passed through unchanged as
				// category_id.
				Intent intent = new Intent(CategoriesActivity.this, ChannelsActivity.class);
				intent.putExtra("username", username);
				intent.putExtra("stream_type", model.stream_type);
				intent.putExtra("category_id", model.id);
				startActivity(intent);
			}
		});

		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				Category model = (Category) parent.getItemAtPosition(position);

				Intent intent = new Intent(CategoriesActivity.this, ChannelsActivity.class);
				intent.putExtra("username", username);
				intent.putExtra("stream_type", model.stream_type);
				intent.putExtra("category_id", model.id);
				startActivity(intent);
			}
		});

		// Registering both views lets a long press on either reach onCreateContextMenu.
		registerForContextMenu(gv);
		registerForContextMenu(lv);
	}

	/**
	 * Expects a top-level object with a "categories" object. A missing key throws JSONException to
	 * the caller, which toasts it. For example, a failed fetch yields the string "error", and new
	 * JSONObject("error") throws here.
	 */
	public void getItems(String json) throws JSONException {
		JSONObject jsonResponse = new JSONObject(json);
		JSONObject categories = jsonResponse.getJSONObject("categories");
		if (isLocked) {
			parseLockedCategories(categories);
		} else {
			if (streamType.equals("live")) {
				JSONArray channelsCategoryjson = categories.getJSONArray("live");
				parseChannelCategories(channelsCategoryjson);
			} else if (streamType.equals("movies")) {
				JSONArray moviesCategoryjson = categories.getJSONArray("movie");
				parseMoviesCategories(moviesCategoryjson);
			}
		}
		try {
			// exp_date is read as seconds and multiplied by 1000 to get milliseconds for Date. A
			// missing user_info or exp_date is ignored and leaves any earlier stored value in
			// place.
			getSharedPreferences("com.mk.iptv", MODE_PRIVATE).edit().putString("exp_date", new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date(jsonResponse.getJSONObject("user_info").getLong("exp_date") * 1000))).apply();
		} catch (Exception e) {

		}
	}

	//Parse json for channel categories
	public void parseChannelCategories(JSONArray json) throws JSONException {

		// Builds a fresh list on each call. The two synthetic entries come first, favourites (-2)
		// before all channels (-1), and each is dropped when its id is in the locked list.
		category = new CategoryList();

		if (!tinyDb.getListString("lockedCategories").contains("-2")) {
			Category temp1 = new Category();
			temp1.name = "Favourite Channels";
			temp1.id = -2;
			temp1.stream_type = "live";
			category.add(temp1);
		}
		if (!tinyDb.getListString("lockedCategories").contains("-1")) {
			Category temp = new Category();
			temp.name = "All Channels";
			temp.stream_type = "live";
			temp.id = -1;
			category.add(temp);
		}

		// Each element is parsed on its own, so an entry with a missing or non-integer category_id
		// is skipped while the rest keep their server order.
		for (int j = 0; j < json.length(); j++) {
			try {
				JSONObject value = json.getJSONObject(j);
				Category ch = new Category();
				ch.id = value.getInt("category_id");
				ch.name = value.getString("category_name");
				ch.stream_type = "live";
				// Locked ids are stored as decimal strings, so an id of 7 is matched as "7".
				if (!tinyDb.getListString("lockedCategories").contains("" + ch.id))
					category.add(ch);
			} catch (Exception e) {

			}
		}
	}

	//Parse json for movies
	public void parseMoviesCategories(JSONArray json) throws JSONException {

		// The movie counterpart of parseChannelCategories uses the synthetic ids -20 and -10 and
		// tags entries "movies", although the JSON array key is "movie".
		category = new CategoryList();

		if (!tinyDb.getListString("lockedCategories").contains("-20")) {
			Category temp1 = new Category();
			temp1.name = "Favourite Movies";
			temp1.stream_type = "movies";
			temp1.id = -20;
			category.add(temp1);
		}
		if (!tinyDb.getListString("lockedCategories").contains("-10")) {
			Category temp = new Category();
			temp.name = "All Movies";
			temp.stream_type = "movies";
			temp.id = -10;
			category.add(temp);
		}

		for (int j = 0; j < json.length(); j++) {
			try {
				JSONObject value = json.getJSONObject(j);
				Category ch = new Category();
				ch.id = value.getInt("category_id");
				ch.name = value.getString("category_name");
				ch.stream_type = "movies";
				if (!tinyDb.getListString("lockedCategories").contains("" + ch.id))
					category.add(ch);

			} catch (Exception e) {

			}
		}
	}

	/**
	 * Works the other way round: only locked ids are kept, each marked isLocked. Both stream types
	 * go into one list in this order: -2, -1, -20, -10, then live categories, then movie
	 * categories. A missing "live" or "movie" array throws out of the method.
	 */
	public void parseLockedCategories(JSONObject json) throws JSONException {

		category = new CategoryList();


		if (tinyDb.getListString("lockedCategories").contains("-2")) {
			Category temp1 = new Category();
			temp1.name = "Favourite Channels";
			temp1.id = -2;
			temp1.isLocked = true;
			temp1.stream_type = "live";
			category.add(temp1);
		}

		if (tinyDb.getListString("lockedCategories").contains("-1")) {
			Category temp = new Category();
			temp.name = "All Channels";
			temp.stream_type = "live";
			temp.isLocked = true;
			temp.id = -1;
			category.add(temp);
		}

		if (tinyDb.getListString("lockedCategories").contains("-20")) {
			Category temp1 = new Category();
			temp1.name = "Favourite Movies";
			temp1.stream_type = "movies";
			temp1.isLocked = true;
			temp1.id = -20;
			category.add(temp1);
		}

		if (tinyDb.getListString("lockedCategories").contains("-10")) {
			Category temp = new Category();
			temp.name = "All Movies";
			temp.stream_type = "movies";
			temp.isLocked = true;
			temp.id = -10;
			category.add(temp);
		}
		JSONArray channels = json.getJSONArray("live");
		for (int j = 0; j < channels.length(); j++) {
			try {
				JSONObject value = channels.getJSONObject(j);
				Category ch = new Category();
				ch.id = value.getInt("category_id");
				ch.name = value.getString("category_name");
				ch.stream_type = "live";
				// The isLocked flag set here makes onCreateContextMenu offer "Unlock" instead of
				// "Lock".
				if (tinyDb.getListString("lockedCategories").contains("" + ch.id)) {
					ch.isLocked = true;
					category.add(ch);
				}
			} catch (Exception e) {

			}
		}

		channels = json.getJSONArray("movie");
		for (int j = 0; j < channels.length(); j++) {
			try {
				JSONObject value = channels.getJSONObject(j);
				Category ch = new Category();
				ch.id = value.getInt("category_id");
				ch.name = value.getString("category_name");
				ch.stream_type = "movies";
				if (tinyDb.getListString("lockedCategories").contains("" + ch.id)) {
					ch.isLocked = true;
					category.add(ch);
				}
			} catch (Exception e) {

			}
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle presses on the action bar items
		switch (item.getItemId()) {
			case R.id.action_settings:
				Intent intent = new Intent(CategoriesActivity.this, SettingActivity.class);
				startActivity(intent);
				return true;
			case R.id.action_lock:
				Intent in = new Intent(CategoriesActivity.this, LockPassword.class);
				startActivity(in);
				return true;
			case R.id.list_grid:
				// The toggle only takes effect once adapters exist. It flips the stored flag,
				// swaps the visible view and sets the icon for the new mode.
				Boolean isGrid = tinyDb.getBoolean("isGrid");
				if (gridAdapter != null) {
					if (isGrid) {
						tinyDb.putBoolean("isGrid", false);
						gv.setVisibility(View.GONE);
						lv.setVisibility(View.VISIBLE);
						item.setIcon(R.drawable.list);
					} else {
						tinyDb.putBoolean("isGrid", true);
						gv.setVisibility(View.VISIBLE);
						lv.setVisibility(View.GONE);
						item.setIcon(R.drawable.grid);
					}
				}
				break;
			default:
				break;
		}

		// Settings and lock return true early; the toggle and other items fall through to super.
		return super.onOptionsItemSelected(item);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		// Returning false keeps the options menu hidden, so locked mode has no search, toggle,
		// settings or lock entry.
		if (!isLocked) {
			getMenuInflater().inflate(R.menu.menu_channels, menu);

			MenuItem listGrid = menu.findItem(R.id.list_grid);
			Boolean isGrid = tinyDb.getBoolean("isGrid");
			if (isGrid)
				listGrid.setIcon(R.drawable.grid);
			else
				listGrid.setIcon(R.drawable.list);

			mSearchView = (SearchView) menu.findItem(R.id.search).getActionView();
			mSearchView.setMaxWidth(Integer.MAX_VALUE);

			MenuItem menuItem = menu.findItem(R.id.search);
			// Swaps the action bar background to h2 while search is expanded and back to h1 on
			// collapse. Returning true lets the expand or collapse go ahead.
			MenuItemCompat.setOnActionExpandListener(menuItem, new MenuItemCompat.OnActionExpandListener() {
				@Override
				public boolean onMenuItemActionCollapse(MenuItem item) {

					ActionBar actionBar = getSupportActionBar();
					actionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.h1));

					return true;
				}

				@Override
				public boolean onMenuItemActionExpand(MenuItem item) {
					ActionBar actionBar = getSupportActionBar();
					actionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.h2));

					return true;
				}
			});
			setupSearchView();
			return true;
		} else
			return false;
	}

	private void setupSearchView() {
		mSearchView.setIconifiedByDefault(true);

		SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
		if (searchManager != null) {
			List<SearchableInfo> searchables = searchManager.getSearchablesInGlobalSearch();

			// Try to use the "applications" global search provider
			SearchableInfo info = searchManager.getSearchableInfo(getComponentName());
			// Starts from this activity's own searchable info and replaces it with the last global
			// provider whose suggest authority starts with "applications". With no match, the
			// activity's own info is kept.
			for (SearchableInfo inf : searchables) {
				if (inf.getSuggestAuthority() != null
						&& inf.getSuggestAuthority().startsWith("applications")) {
					info = inf;
				}
			}
			mSearchView.setSearchableInfo(info);
		}

		// This activity handles both query text and close events for the search view.
		mSearchView.setOnQueryTextListener(this);
		mSearchView.setOnCloseListener(this);
	}

	// SearchView.OnQueryTextListener
	@Override
	public boolean onQueryTextSubmit(String query) {

		// Only the adapter of the visible mode is filtered, and the other keeps its previous
		// contents. Returning false leaves the search view's default submit handling in place.
		Boolean isGrid = tinyDb.getBoolean("isGrid");
		if (isGrid) {
			if (gridAdapter != null)
				gridAdapter.getFilter().filter(query);
		} else {
			if (listAdapter != null)
				listAdapter.getFilter().filter(query);
		}

		return false;
	}

	@Override
	public boolean onQueryTextChange(String newText) {
		// Filters again on every keystroke with the same rule as onQueryTextSubmit.
		Boolean isGrid = tinyDb.getBoolean("isGrid");
		if (isGrid) {
			if (gridAdapter != null)
				gridAdapter.getFilter().filter(newText);
		} else {
			if (listAdapter != null)
				listAdapter.getFilter().filter(newText);
		}

		return false;
	}


	// SearchView.OnCloseListener
	@Override
	public boolean onClose() {
		// Returning false keeps the search view's default clear-and-collapse behaviour.
		return false;
	}



	/**
	 * Used only by GetChannelsDetails. A null active network counts as offline.
	 */
	private boolean isNetworkAvailable() {
		ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
		return activeNetworkInfo != null && activeNetworkInfo.isConnected();
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		// The position indexes the pressed view's adapter. The header shows that item's name, and
		// its isLocked flag picks whether the single menu entry reads "Lock" or "Unlock".
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		int position = info.position;
		Boolean isGrid = tinyDb.getBoolean("isGrid");
		if (isGrid) {

			menu.setHeaderTitle(((Category) gridAdapter.getItem(position)).name);
			if (!((Category) gridAdapter.getItem(position)).isLocked) {
				menu.add(Menu.NONE, v.getId(), 0, "Lock");
			} else {
				menu.add(Menu.NONE, v.getId(), 0, "Unlock");
			}
		} else {
			menu.setHeaderTitle(((Category) listAdapter.getItem(position)).name);
			if (!((Category) listAdapter.getItem(position)).isLocked) {
				menu.add(Menu.NONE, v.getId(), 0, "Lock");
			} else {
				menu.add(Menu.NONE, v.getId(), 0, "Unlock");
			}
		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		int IndexSelected;
		ArrayList<String> locked;
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		IndexSelected = info.position;
		// The action is chosen by the title that onCreateContextMenu gave the menu item.
		if (item.getTitle() == "Lock") {

			String password = tinyDb.getString("lockPassword");
			// With no lock password stored, nothing is locked and AddChannelLock opens so one can
			// be set first.
			if (password.isEmpty()) {
				Intent intent = new Intent(CategoriesActivity.this, AddChannelLock.class);
				startActivity(intent);
			} else {
				locked = tinyDb.getListString("lockedCategories");
				// An id that is already in the locked list leaves everything unchanged.
				if (!locked.contains("" + category.get(IndexSelected).id)) {
					Boolean isGrid = tinyDb.getBoolean("isGrid");
					if (isGrid) {
						// The item is removed from the shared list and from the visible adapter,
						// and its id is appended to the locked set.
						Category temp = (Category) gridAdapter.getItem(IndexSelected);
						category.remove(temp);
						gridAdapter.deleteItem(temp);

						locked.add("" + temp.id);
					} else {
						Category temp = (Category) listAdapter.getItem(IndexSelected);
						category.remove(temp);

						locked.add("" + temp.id);
						listAdapter.deleteItem(temp);
					}
					// Both adapters wrap the same category list, so both are notified before the
					// new set is persisted for the parse methods to read on the next load.
					gridAdapter.notifyDataSetChanged();
					listAdapter.notifyDataSetChanged();
					tinyDb.putListString("lockedCategories", locked);
				}

			}
		} else if (item.getTitle() == "Unlock") {

			// In locked mode, unlocking removes the id string from the set and drops the entry
			// from the shown list, so it leaves the locked view and reappears in normal mode on
			// the next parse.
			locked = tinyDb.getListString("lockedCategories");
			if (locked.contains("" + category.get(IndexSelected).id)) {
				locked.remove("" + category.get(IndexSelected).id);
				category.remove(IndexSelected);
				gridAdapter.notifyDataSetChanged();
				listAdapter.notifyDataSetChanged();
				tinyDb.putListString("lockedCategories", locked);
			}

		}

		return super.onContextItemSelected(item);
	}

	/**
	 * Fetches the panel response off the main thread and hands the body to onPostExecute for
	 * parsing.
	 */
	private class GetChannelsDetails extends AsyncTask<String, Integer, String> {

		@Override
		protected String doInBackground(String... urls) {

			InputStream is = null;
			String result = null;

			//check for network connectivity
			if (isNetworkAvailable()) {
				try {
					DefaultHttpClient httpclient = new DefaultHttpClient(new BasicHttpParams());
					// Posts to the full URL with its query parameters and sends no request body.
					HttpPost httppost = new HttpPost(urls[0]);
					httppost.setHeader("Content-type", "application/json");

					HttpResponse response = httpclient.execute(httppost);
					HttpEntity entity = response.getEntity();
					is = entity.getContent();

					// Reads the body line by line with a newline after each, then caches the raw
					// text in JsonData.json so later creations skip the request.
					BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"), 8);
					StringBuilder sb = new StringBuilder();
					String line;

					while ((line = reader.readLine()) != null) {
						sb.append(line + "\n");
					}
					result = sb.toString();
					JsonData.json = result;
				} catch (Exception e) {
					// Any network or read failure turns into the string "error", which getItems
					// cannot parse, so the user gets a toast.
					result = "error";
				} finally {
					try {
						if (is != null) {
							is.close();
						}
					} catch (Exception e) {
					}
				}

				return "" + result;
			}
			// Without a network, result stays null and is returned as the string "null". new
			// JSONObject("null") throws, which also ends in a toast.
			return "" + result;
		}

		@Override
		protected void onProgressUpdate(Integer... progress) {


		}

		@Override
		protected void onPostExecute(String result) {
			// Call activity method with results

			try {
				getItems(result);
				gridAdapter = new CategoriesGridAdapter(CategoriesActivity.this, category);
				gv.setAdapter(gridAdapter);
				listAdapter = new CategoriesListAdapter(CategoriesActivity.this, category);
				lv.setAdapter(listAdapter);
				progressbar.setVisibility(View.INVISIBLE);
			} catch (Exception ex) {
				progressbar.setVisibility(View.INVISIBLE);
				Toast.makeText(CategoriesActivity.this, ex.getMessage(), Toast.LENGTH_LONG).show();
			}

		}
	}
}
