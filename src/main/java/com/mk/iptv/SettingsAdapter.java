/*
 * Binds a list of setting items to a ListView by inflating a row for each position and filling in
 * its caption and drawable. Item ids are just positions, so an item's id changes if the list is
 * reordered.
 */
package com.mk.iptv;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

public class SettingsAdapter extends BaseAdapter {

    Context context;
    ArrayList<SettingItem> settings;

    public SettingsAdapter(Context context, ArrayList<SettingItem> settings){
        this.context = context;
        this.settings = settings;
    }

    @Override
    public int getCount() {
        return settings.size();
    }

    @Override
    public Object getItem(int position) {
        return settings.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Position doubles as the id, so ids are 0 to getCount() - 1.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // convertView is ignored, so each call inflates a new row; passing parent with false
        // applies its layout params without attaching the row.
        View rowView = inflater.inflate(R.layout.settings_row, parent, false);

        ImageView imageView = (ImageView) rowView.findViewById(R.id.channelIcon);
        TextView label = (TextView) rowView.findViewById(R.id.textView2);
        ImageView lock =  (ImageView) rowView.findViewById(R.id.imageButton2);

        label.setText(settings.get(position).caption);
        // The item's drawable is set as the background of the imageButton2 view.
        lock.setBackgroundResource(settings.get(position).resourceId);

        return rowView;
    }
}
