/*
 * Feeds a grid of channels or movies to an AdapterView, with a name search and updates for
 * favourites and deletes. getView inflates a row for each position and numbers the name from 1. It
 * loads the icon through imageLoader when the channel has a URL. For the "movies" stream type it
 * also sizes the icon and label from the physical screen diagonal. The filter saves the first list
 * it sees in orig, searches that list each time and swaps the matches into channels. Favourite and
 * deleteItem work on both lists, because a filtered list holds the same Channel objects as orig.
 */
package com.mk.iptv;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mk.iptv.LazzyImageLoader.ImageLoader;
import com.mk.iptv.bo.Channel;
import com.mk.iptv.bo.ChannelList;

public class ChannelsGridAdapter extends BaseAdapter {

    /**
     * The list shown; each published search result replaces it.
     */
    ChannelList channels;
    Activity context;
    /**
     * Null until the first filter pass, then the full list that every search scans.
     */
    ChannelList orig;
    ImageLoader imageLoader;
    /**
     * Compared with "movies" in getView; any other value keeps the row sizes from the layout. It
     * must be non-null, because equals is called on it.
     */
    String streamType;

    public ChannelsGridAdapter(Activity context, ChannelList channels,String streamType) {
        this.context = context;
        this.channels = channels;
        imageLoader=new ImageLoader(context);
        this.streamType=streamType;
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
        // Ids are positions in the shown list, so they change after a search or a delete.
        return position;
    }


    /**
     * Sets the flag on the matching entry in the shown list and in the full list. After a search
     * both lists hold the same Channel objects, so one object may be set twice. ch must be present
     * in each non-null list, because the result of indexOf is used directly as an index. Observers
     * are not notified here.
     */
    public void Favourite(Channel ch, boolean val) {


        if (channels != null) {
            channels.get(channels.indexOf(ch)).isFavourite = val;
        }
        if (orig != null) {
            orig.get(orig.indexOf(ch)).isFavourite = val;
        }



    }
    /**
     * Removes the channel from both lists so it stays gone when the search changes. The caller
     * must notify the adapter.
     */
    public void deleteItem(Channel channel) {
        if (orig != null)
            orig.remove(channel);
        if (channels != null)
            channels.remove(channel);
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);


        View row = inflater.inflate(R.layout.channel_grid_row, parent, false);


        ImageView icon = (ImageView) row.findViewById(R.id.channelIcon);
        TextView textView=(TextView)row.findViewById(R.id.channelName);

        if(streamType.equals("movies")){

            // Scale poster size with the physical screen diagonal
            DisplayMetrics dm = new DisplayMetrics();

            // For example, 1080 by 1920 pixels at 440 dpi on both axes gives about 2.45 by 4.36
            // inches, a diagonal of about 5.0 inches.
            context.getWindowManager().getDefaultDisplay().getMetrics(dm);
            double xInch = dm.widthPixels/dm.xdpi;
            double yInch = dm.heightPixels/dm.ydpi;
            double screenInches =  Math.sqrt(xInch*xInch + yInch*yInch);
            int orientation=context.getResources().getConfiguration().orientation;
            if(orientation==Configuration.ORIENTATION_PORTRAIT){
                // applyDimension turns inches into pixels by multiplying by xdpi: 5.0 / 7.5 is
                // about 0.667 inch, about 293 px. The label text is then 293 / 7, truncated to 41
                // px.
                float pixels=TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_IN,(float)(screenInches/7.5),context.getResources().getDisplayMetrics());
                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX,(int)(pixels/7));
                icon.getLayoutParams().width=(int)pixels;
                icon.getLayoutParams().height=(int)pixels;
                textView.getLayoutParams().height=(int)pixels;
                textView.getLayoutParams().width=(int)pixels;
            }else if(orientation==Configuration.ORIENTATION_LANDSCAPE){
                float pixels=TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_IN,(float)(screenInches/7.5),context.getResources().getDisplayMetrics());
                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX,(int)(pixels/7));
                icon.getLayoutParams().width=(int)pixels;
                icon.getLayoutParams().height=(int)pixels;
                textView.getLayoutParams().height=(int)pixels;
                textView.getLayoutParams().width=(int)pixels;
            }
        }

        // A null or empty URL falls back to the bundled default image; otherwise the URL and the
        // view are passed to imageLoader.
        if(channels.get(position).iconUrl != null && !channels.get(position).iconUrl.isEmpty())
            imageLoader.DisplayImage(channels.get(position).iconUrl,icon);
        else
            icon.setBackgroundResource(R.drawable.defaultimg);

        // Numbers follow the position in the shown list, so after a search the first match is
        // labelled "1." whatever its place in the full list.
        textView.setText((position+1)+". "+channels.get(position).channelName);

        return row;
    }


    public Filter getFilter() {

        Filter filter = new Filter() {


            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                // Runs on the Filter's worker thread; publishResults then applies the result on
                // the UI thread.
                final FilterResults oReturn = new FilterResults();
                final ChannelList results = new ChannelList();
                // Only the first pass stores the list, so later searches start again from the full
                // set.
                if (orig== null)
                    orig = channels;
                if (constraint != null) {

                    if (orig != null && orig.size() > 0) {
                        for (final Channel g : orig) {
                            // For example, "SPORT" becomes "sport" and keeps "Sports 1" and
                            // "Motorsport".
                            if (g.channelName.toLowerCase().contains(constraint.toString().toLowerCase()))
                                results.add(g);
                        }
                    }
                    // Results are set only for a non-null constraint. Names and the constraint are
                    // lower-cased before the substring test.
                    oReturn.values = results;
                }
                return oReturn;
            }


            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Replaces the shown list with the matches and redraws; orig keeps the full set.
                channels = (ChannelList) results.values;
                notifyDataSetChanged();
            }
        };

        return filter;

    }


}
