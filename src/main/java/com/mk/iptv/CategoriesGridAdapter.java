/*
 * Feeds a grid of categories to an AdapterView and lets the user narrow it by name. getView
 * inflates a row for each position. The row shows the category name, plus an icon read from the
 * app's assets when JsonData.map has a file name for that category's id, or a default drawable
 * otherwise. The filter stores the first list it sees in orig and searches that list every time,
 * then swaps the matches into categories and notifies observers, so a later search can widen the
 * result again. deleteItem keeps both lists in step.
 */
package com.mk.iptv;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mk.iptv.LazzyImageLoader.ImageLoader;
import com.mk.iptv.bo.Category;
import com.mk.iptv.bo.CategoryList;
import com.mk.iptv.bo.JsonData;

import java.io.InputStream;

/**
 * Grid of categories. `categories` is the list on screen. `orig` holds the unfiltered list once the
 * first filter pass has run.
 */
public class CategoriesGridAdapter extends BaseAdapter {

    /**
     * The list the grid shows. Each published filter result replaces it, so count, items and ids
     * all follow the last search.
     */
    CategoryList categories;
    Context context;
    /**
     * Null until performFiltering first runs. From then on it is the full list that every search
     * scans.
     */
    CategoryList orig;
    ImageLoader imageLoader;

    public CategoriesGridAdapter(Context context, CategoryList categories) {
        this.context = context;
        this.categories = categories;
        imageLoader=new ImageLoader(context);
    }

    @Override
    public int getCount() {
        return categories.size();
    }

    @Override
    public Object getItem(int position) {
        return categories.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are just positions in the shown list, so the same category gets a different id after
        // a search or a delete.
        return position;
    }


    /**
     * Removes the category from both the full list and the shown list, so it stays gone when the
     * search text changes. Observers are not notified here; the caller must call
     * notifyDataSetChanged for the grid to update.
     */
    public void deleteItem(Category category) {
        if (orig != null)
            orig.remove(category);
        if (categories != null)
            categories.remove(category);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View row = inflater.inflate(R.layout.category_grid_row, parent, false);

        ImageView icon = (ImageView) row.findViewById(R.id.channelIcon);

        // Category icons are bundled as assets, keyed by category id
        if ( JsonData.map.get(""+categories.get(position).id) != null) {
            try {
                // The id is turned into a string key, so a category with id 12 looks up "12". The
                // value found is an asset file name.
                final String filename = JsonData.map.get(""+categories.get(position).id);
                // Any exception from opening or decoding the asset is caught and ignored below,
                // which leaves this icon with no background set by this method.
                InputStream in = context.getAssets().open(filename);
                Drawable d = Drawable.createFromStream(in, null );
                in.close();
                icon.setBackground(d);
            } catch (Exception e) {
            }
        }
        else
            icon.setBackgroundResource(R.drawable.defaultimg);

            TextView textView = (TextView)row.findViewById(R.id.channelName);
            textView.setText(categories.get(position).name);



        return row;
    }


    public Filter getFilter() {

        Filter filter = new Filter() {


            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                // Runs on the Filter's worker thread; publishResults receives the result
                // afterwards on the UI thread.
                final FilterResults oReturn = new FilterResults();
                final CategoryList results = new CategoryList();
                // The first pass saves the current list as the full list. Later passes reuse it
                // even after categories has been replaced by a narrower result.
                if (orig== null)
                    orig = categories;
                // With a null constraint, values stay unset. An empty constraint keeps every
                // category, since any name contains the empty string.
                if (constraint != null) {

                    if (orig != null && orig.size() > 0) {
                        // For example, the search "SPO" becomes "spo" and keeps a category named
                        // "Sports".
                        for (final Category g : orig) {
                            // Name and constraint are both lower-cased, so matching is by
                            // substring, whatever the case.
                            if (g.name.toLowerCase().contains(constraint.toString().toLowerCase()))
                                results.add(g);
                        }
                    }
                    oReturn.values = results;
                                    }
                return oReturn;
            }


            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // The shown list becomes the match list, never the full one; orig keeps everything
                // for the next search.
                categories = (CategoryList) results.values;
                notifyDataSetChanged();
            }
        };

        return filter;

    }



}
