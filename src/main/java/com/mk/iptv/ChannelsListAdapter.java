/*
 * Supplies a list of channels or movies to an AdapterView, with a name search and updates for
 * favourites and deletes. Each row shows the position number from 1, the name, and an icon loaded
 * through imageLoader or a default drawable. For the "movies" stream type, the icon and label
 * height are sized from the physical screen diagonal, using a larger divisor in portrait than in
 * landscape. The filter saves the first list it sees in orig and always searches it, publishing
 * the matches into channels. Favourite and deleteItem keep orig and channels in step.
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

public class ChannelsListAdapter extends BaseAdapter {

    /**
     * The list shown; each search result replaces it.
     */
    ChannelList channels;
    Activity context;
    /**
     * Null until the first filter pass, then the full list that every search scans.
     */
    ChannelList orig;
    ImageLoader imageLoader;
    /**
     * Only "movies" triggers the screen-based sizing in getView. It must be non-null, because
     * equals is called on it.
     */
    String streamType;

    public ChannelsListAdapter(Activity context, ChannelList channels,String streamType) {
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
        // Ids are positions, so they change when the list is filtered or shortened.
        return position;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);


        View row = inflater.inflate(R.layout.channels_list_row, parent, false);


            ImageView icon = (ImageView) row.findViewById(R.id.icon);
        TextView textView=(TextView)row.findViewById(R.id.channelName);
        if(streamType.equals("movies")) {


            // Scale poster size with the physical screen diagonal
            DisplayMetrics dm = new DisplayMetrics();

            context.getWindowManager().getDefaultDisplay().getMetrics(dm);
            // For example, 1080 by 1920 pixels at 440 dpi gives about 2.45 by 4.36 inches, so the
            // diagonal is about 5.0 inches.
            double xInch = dm.widthPixels/dm.xdpi;
            double yInch = dm.heightPixels/dm.ydpi;
            double screenInches =  Math.sqrt(xInch*xInch + yInch*yInch);
            int orientation=context.getResources().getConfiguration().orientation;
            if(orientation==Configuration.ORIENTATION_PORTRAIT){
                // The diagonal over 7.5, in inches, becomes pixels through applyDimension (inches
                // times xdpi): a 5.0-inch diagonal gives about 0.667 inch, about 293 px.
                float pixels=TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_IN,(float)(screenInches/7.5),context.getResources().getDisplayMetrics());
                icon.getLayoutParams().width=(int)pixels;
                icon.getLayoutParams().height=(int)pixels;
                // The text size is pixels / 6 as a float, with no truncation: 293 px gives text of
                // about 48.8 px.
                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX,pixels/6);
                // Only the label height is set; its width stays as the layout defines it.
                textView.getLayoutParams().height=(int)pixels;
            }else if(orientation==Configuration.ORIENTATION_LANDSCAPE){

                // Landscape divides by 5.5 instead: a 5.0-inch diagonal gives about 0.91 inch,
                // about 400 px at 440 dpi, and text of about 67 px.
                float pixels=TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_IN,(float)(screenInches/5.5),context.getResources().getDisplayMetrics());
                icon.getLayoutParams().width=(int)pixels;
                icon.getLayoutParams().height=(int)pixels;
                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX,pixels/6);
                textView.getLayoutParams().height=(int)pixels;

            }
        }

        // A null or empty URL falls back to the bundled default image; otherwise the URL and the
        // view are passed to imageLoader.
        if(channels.get(position).iconUrl != null && !channels.get(position).iconUrl.isEmpty())
            imageLoader.DisplayImage(channels.get(position).iconUrl,icon);
        else
            icon.setBackgroundResource(R.drawable.defaultimg);
        // Numbering follows the shown list, so it restarts at "1." for the first match of a
        // search.
        textView.setText((position+1)+". "+channels.get(position).channelName);





        return row;
    }

        /**
         * Sets the flag on the matching entry in the shown list and in the full list. These can be
         * the same Channel object after a search. ch must be present in each non-null list,
         * because the result of indexOf is used directly as an index. Observers are not notified
         * here.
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
     * Removes the channel from both lists so a later search cannot bring it back. The caller must
     * notify the adapter.
     */
    public void deleteItem(Channel channel) {
        if (orig != null)
            orig.remove(channel);
        if (channels != null)
            channels.remove(channel);
    }

    public Filter getFilter() {

        Filter filter = new Filter() {


            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                // Runs on the Filter's worker thread; publishResults applies the result on the UI
                // thread.
                final FilterResults oReturn = new FilterResults();
                final ChannelList results = new ChannelList();
                if (orig== null) {

                    // Stored only on the first pass; every later search starts from this full
                    // list.
                    orig = channels;


                }
                // A null constraint leaves values unset. An empty one matches every name, since
                // any string contains "".
                if (constraint != null) {

                    if (orig != null && orig.size() > 0) {
                        for (final Channel g : orig) {
                            // Both sides are lower-cased, so "NEWS" finds "World News" by
                            // substring.
                            if (g.channelName.toLowerCase().contains(constraint.toString().toLowerCase()))
                                results.add(g);
                        }
                    }
                    oReturn.values = results;
                }
                return oReturn;
            }


            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Replaces the shown list with the matches and redraws, leaving orig intact.
                channels = (ChannelList) results.values;
                notifyDataSetChanged();
            }
        };

        return filter;

    }


}
