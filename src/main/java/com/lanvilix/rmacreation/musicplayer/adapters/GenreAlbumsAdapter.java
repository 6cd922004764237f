/*
 * Fills item_genre_album rows with the Album at each position: its title and, through Glide, the
 * cover loaded from the album-art URI for its id. A tap reads the album id at the holder's current
 * position and opens it, choosing the navigation call by whether the hosting activity is
 * MainActivity. The holder is an inner class so it can reach the adapter's list and activity.
 */
package com.lanvilix.rmacreation.musicplayer.adapters;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanvilix.rmacreation.musicplayer.R;
import com.lanvilix.rmacreation.musicplayer.activities.MainActivity;
import com.lanvilix.rmacreation.musicplayer.models.Album;
import com.lanvilix.rmacreation.musicplayer.utils.NavigationUtils;
import com.lanvilix.rmacreation.musicplayer.utils.TimberUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.List;

/** Horizontal row of albums (genre and artist details); a tap opens the album. */
public class GenreAlbumsAdapter extends RecyclerView.Adapter<GenreAlbumsAdapter.ItemHolder> {

    private final Activity context;
    /**
     * The caller's list; a null list yields an item count of 0.
     */
    private final List<Album> arraylist;

    public GenreAlbumsAdapter(Activity context, List<Album> arraylist) {
        this.context = context;
        this.arraylist = arraylist;
    }

    @Override
    public ItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ItemHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_genre_album, parent, false));
    }

    @Override
    public void onBindViewHolder(ItemHolder holder, int position) {
        Album album = arraylist.get(position);
        holder.title.setText(album.title);
        // On a load error Glide shows bcg_guiter instead, and DiskCacheStrategy.ALL keeps both the
        // source image and the resized result on disk, so scrolling back reuses them.
        Glide.with(context).load(TimberUtils.getAlbumArtUri(album.id).toString())
                .error(R.drawable.bcg_guiter).diskCacheStrategy(DiskCacheStrategy.ALL).into(holder.albumArt);
    }

    @Override
    public int getItemCount() {
        return arraylist != null ? arraylist.size() : 0;
    }

    public class ItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView title;
        ImageView albumArt;

        public ItemHolder(View view) {
            super(view);
            title = (TextView) view.findViewById(R.id.album_title);
            albumArt = (ImageView) view.findViewById(R.id.album_art);
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // getAdapterPosition reads the position at tap time, so the id matches the tapped row
            // even after the list shifted.
            long id = arraylist.get(getAdapterPosition()).id;
            // Inside MainActivity the album opens in its container; elsewhere through MainActivity.
            if (context instanceof MainActivity) NavigationUtils.navigateToAlbum(context, id, null);
            else NavigationUtils.goToAlbum(context, id);
        }
    }
}
