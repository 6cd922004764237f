/*
 * Shows each name string in a row's file_name view and keeps its own map of selected row
 * positions, which highlights rows and which the caller toggles or clears.
 */
package com.lanvilix.rmacreation.musicplayer.FilePicker;

import android.content.Context;
import android.graphics.Color;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.lanvilix.rmacreation.musicplayer.R;

import java.util.List;

/** File browser rows (entry names) with their own selection set for the multi-choice mode. */
public class MyListViewAdapter extends ArrayAdapter<String> {

    private final int layout;
    /**
     * Keyed by row position, holding only selected positions, so size() is the selection count and
     * get() of an absent position returns false.
     */
    private SparseBooleanArray mSelectedItemsIds = new SparseBooleanArray();

    public MyListViewAdapter(Context context, int layout, List<String> items) {
        super(context, layout, items);
        this.layout = layout;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView != null ? convertView : LayoutInflater.from(getContext()).inflate(layout, parent, false);
        ((TextView) v.findViewById(R.id.file_name)).setText(getItem(position));
        // The background is set on every bind, so a recycled view never keeps the highlight of the
        // row it showed before.
        v.setBackgroundColor(mSelectedItemsIds.get(position) ? Color.parseColor("#55FFFFFF") : Color.TRANSPARENT);
        return v;
    }

    public void toggleSelection(int position) {
        if (!mSelectedItemsIds.get(position)) mSelectedItemsIds.put(position, true);
        else mSelectedItemsIds.delete(position);
        notifyDataSetChanged();
    }

    public void removeSelection() {
        // A new array rather than a clear, so an array fetched earlier through the getter keeps
        // the old selection.
        mSelectedItemsIds = new SparseBooleanArray();
        notifyDataSetChanged();
    }

    public SparseBooleanArray getmSelectedItemsIds() {
        return mSelectedItemsIds;
    }
}
