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
 * List of categories. `channels` is the list on screen. `orig` holds the unfiltered list once the
 * first filter pass has run.
 */
public class CategoriesListAdapter extends BaseAdapter {


    CategoryList channels;
    Context context;
    CategoryList orig;

    public CategoriesListAdapter(Context context, CategoryList channels) {
        this.context = context;
        this.channels = channels;

    }

    @Override
    public int getCount() {
        return channels.size();
    }

    @Override
    public Object getItem(int position) {
        return channels.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View row = inflater.inflate(R.layout.category_list_row, parent, false);
        ImageView bookThumbnail = (ImageView) row.findViewById(R.id.icon);
        // The default icon goes in first, so it stays if the asset lookup below throws.
        bookThumbnail.setBackgroundResource(R.drawable.defaultimg);
        TextView textView = (TextView)row.findViewById(R.id.channelName);
        textView.setText(channels.get(position).name);


        // Category icons are bundled as assets, keyed by category id
        if ( JsonData.map.get(""+channels.get(position).id) != null) {
            // Asset open or decode errors are swallowed and the default icon set above remains.
            try {
                final String filename = JsonData.map.get(""+channels.get(position).id);
                InputStream in = context.getAssets().open(filename);
                Drawable d = Drawable.createFromStream(in, null );
                in.close();
                bookThumbnail.setBackground(d);
            } catch (Exception e) {
            }
        }
        else
            bookThumbnail.setBackgroundResource(R.drawable.defaultimg);
        return row;
    }


    /**
     * Removes from both lists so a later filter pass cannot restore the item. Before any filtering
     * `orig` is null.
     */
    public void deleteItem(Category channel) {
        if (orig != null)
            orig.remove(channel);
        if (channels != null)
            channels.remove(channel);
    }
    public Filter getFilter() {

        Filter filter = new Filter() {


            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                final FilterResults oReturn = new FilterResults();
                final CategoryList results = new CategoryList();
                // The first pass keeps the current list as the base, so each later constraint
                // searches the full set.
                if (orig== null)
                    orig = channels;
                if (constraint != null) {

                    if (orig != null && orig.size() > 0) {
                        for (final Category g : orig) {
                            // Name and constraint are both lower-cased; a match is any
                            // substring of the name.
                            if (g.name.toLowerCase().contains(constraint.toString().toLowerCase()))
                                results.add(g);
                        }
                    }
                    // `values` is set only when a constraint is given.
                    oReturn.values = results;
                }
                return oReturn;
            }


            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                channels = (CategoryList) results.values;
                notifyDataSetChanged();
            }
        };

        return filter;

    }



}
