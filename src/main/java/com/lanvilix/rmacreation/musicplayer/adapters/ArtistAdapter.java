/*
 * Fills RecyclerView rows inflated from item_artist with the Artist at each position: its name,
 * and a details line built from album and song counts. A tap reads the artist at the holder's
 * current adapter position and opens it through NavigationUtils.navigateToArtist. The holder is an
 * inner class, which gives it access to the adapter's list and activity.
 */
package com.lanvilix.rmacreation.musicplayer.adapters;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanvilix.rmacreation.musicplayer.R;
import com.lanvilix.rmacreation.musicplayer.models.Artist;
import com.lanvilix.rmacreation.musicplayer.utils.NavigationUtils;
import com.lanvilix.rmacreation.musicplayer.utils.TimberUtils;

import java.util.List;

/** Artist list; a tap opens the artist's detail. */
public class ArtistAdapter extends RecyclerView.Adapter<ArtistAdapter.ItemHolder> {

    private final Activity context;
    /**
     * Holds the caller's list itself; when it is null getItemCount returns 0, so onBindViewHolder
     * is never asked for a row.
     */
    private final List<Artist> arraylist;

    public ArtistAdapter(Activity context, List<Artist> arraylist) {
        this.context = context;
        this.arraylist = arraylist;
    }

    @Override
    public ItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ItemHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_artist, parent, false));
    }

    @Override
    public void onBindViewHolder(ItemHolder holder, int position) {
        Artist artist = arraylist.get(position);
        holder.name.setText(artist.name);
        // Each count is paired with its plurals resource through TimberUtils.makeLabel, and the
        // two labels are joined by " | ".
        holder.details.setText(TimberUtils.makeLabel(context, R.plurals.Nalbums, artist.albumCount) + " | "
                + TimberUtils.makeLabel(context, R.plurals.Nsongs, artist.songCount));
    }

    @Override
    public int getItemCount() {
        return arraylist != null ? arraylist.size() : 0;
    }

    public class ItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView name, details;

        public ItemHolder(View view) {
            super(view);
            name = (TextView) view.findViewById(R.id.artist_name);
            details = (TextView) view.findViewById(R.id.artist_details);
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // getAdapterPosition gives the row's position at tap time, so the id still matches the
            // row after items have moved since binding.
            NavigationUtils.navigateToArtist(context, arraylist.get(getAdapterPosition()).id, null);
        }
    }
}
