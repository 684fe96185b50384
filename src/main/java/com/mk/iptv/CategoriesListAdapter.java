/*
 * Supplies a vertical list of categories to an AdapterView and filters it by name. Each row shows
 * the category name and starts with the default icon. That icon is replaced by an asset image when
 * JsonData.map holds a file name for the category id. The filter saves the first list it sees in
 * orig, always searches that list, and publishes the matches into categories, so count and
 * positions follow the latest search. deleteItem removes from both lists.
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

import com.mk.iptv.bo.Category;
import com.mk.iptv.bo.CategoryList;
import com.mk.iptv.bo.JsonData;

import java.io.InputStream;

/**
 * List of categories. `categories` is the list on screen. `orig` holds the unfiltered list once the
 * first filter pass has run.
 */
public class CategoriesListAdapter extends BaseAdapter {


    /**
     * The list the rows come from. Each filter result replaces it.
     */
    CategoryList categories;
    Context context;
    /**
     * Stays null until the first filter pass, then holds the full list for every later search.
     */
    CategoryList orig;

    public CategoriesListAdapter(Context context, CategoryList categories) {
        this.context = context;
        this.categories = categories;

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
        // Ids equal positions, so they shift after a search or a delete.
        return position;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View row = inflater.inflate(R.layout.category_list_row, parent, false);
        ImageView icon = (ImageView) row.findViewById(R.id.icon);
        // The default is set before the asset lookup, so if reading the asset fails below, this
        // image still shows.
        icon.setBackgroundResource(R.drawable.defaultimg);
        TextView textView = (TextView)row.findViewById(R.id.channelName);
        textView.setText(categories.get(position).name);


        // Category icons are bundled as assets, keyed by category id
        if ( JsonData.map.get(""+categories.get(position).id) != null) {
            try {
                // The numeric id becomes a string key: id 7 looks up "7", and the value is an
                // asset file name.
                final String filename = JsonData.map.get(""+categories.get(position).id);
                // Failures while opening or decoding are swallowed by the empty catch, and the
                // default icon stays.
                InputStream in = context.getAssets().open(filename);
                Drawable d = Drawable.createFromStream(in, null );
                in.close();
                icon.setBackground(d);
            } catch (Exception e) {
            }
        }
        else
            icon.setBackgroundResource(R.drawable.defaultimg);
        return row;
    }


    /**
     * Removes the category from the full list and from the shown list, so a later search cannot
     * bring it back. The caller must still notify the adapter.
     */
    public void deleteItem(Category category) {
        if (orig != null)
            orig.remove(category);
        if (categories != null)
            categories.remove(category);
    }
    public Filter getFilter() {

        Filter filter = new Filter() {


            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                // Runs on the Filter's worker thread; the matches reach publishResults on the UI
                // thread.
                final FilterResults oReturn = new FilterResults();
                final CategoryList results = new CategoryList();
                // Only the first pass stores the list; every later pass searches that stored full
                // list, not the narrowed one.
                if (orig== null)
                    orig = categories;
                // A null constraint leaves values unset. An empty one matches every name.
                if (constraint != null) {

                    if (orig != null && orig.size() > 0) {
                        // For example, "NEW" is lowered to "new" and keeps both "News" and
                        // "Breaking news".
                        for (final Category g : orig) {
                            // Name and constraint are both lower-cased; a match is any
                            // substring of the name.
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
                // Swaps in the matches and redraws; orig is left untouched.
                categories = (CategoryList) results.values;
                notifyDataSetChanged();
            }
        };

        return filter;

    }



}
