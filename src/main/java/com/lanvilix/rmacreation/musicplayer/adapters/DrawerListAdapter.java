/*
 * Renders side menu rows from item_drawer: getView puts the ArrayAdapter's string at a position
 * into the title and the icon at the same index into the image.
 */
package com.lanvilix.rmacreation.musicplayer.adapters;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanvilix.rmacreation.musicplayer.R;

import java.util.List;

/** Side menu rows: an icon and a label, index-aligned. */
public class DrawerListAdapter extends ArrayAdapter<String> {

    private final Activity context;
    /**
     * Indexed by row position, so it needs at least as many entries as the items list.
     */
    private final int[] icons;

    public DrawerListAdapter(Activity context, List<String> items, int[] icons) {
        super(context, R.layout.item_drawer, items);
        this.context = context;
        this.icons = icons;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as is; both views are set on every call, so it never keeps an
        // earlier row's text or icon.
        View v = convertView != null ? convertView : context.getLayoutInflater().inflate(R.layout.item_drawer, parent, false);
        ((TextView) v.findViewById(R.id.drawer_item_title)).setText(getItem(position));
        ((ImageView) v.findViewById(R.id.drawer_item_icon)).setImageResource(icons[position]);
        return v;
    }
}
