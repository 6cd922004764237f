/*
 * Binds a list of Album objects to RecyclerView rows, showing each album's title, artist and cover
 * art, which Glide loads from an art URI built from the album id. The row layout is fixed when the
 * adapter is built: the stored album-view preference is read once, and any of the three grid
 * values selects the grid row layout, otherwise the list row layout. Tapping a row opens the album
 * screen with its cover as a shared element. Rows come from arraylist, and updateDataSet swaps
 * that list without calling any notify method, so refreshing the RecyclerView is left to the
 * caller.
 */
package com.lanvilix.rmacreation.musicplayer.adapters;

import android.graphics.Typeface;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanvilix.rmacreation.musicplayer.R;
import com.lanvilix.rmacreation.musicplayer.models.Album;
import com.lanvilix.rmacreation.musicplayer.utils.Constants;
import com.lanvilix.rmacreation.musicplayer.utils.NavigationUtils;
import com.lanvilix.rmacreation.musicplayer.utils.PreferencesUtility;
import com.lanvilix.rmacreation.musicplayer.utils.TimberUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.List;
import java.util.Random;

/**
 * Album adapter for albums data binding in recycler view
 */

public class AlbumAdapter extends RecyclerView.Adapter<AlbumAdapter.ItemHolder> {

    private List<Object> mRecyclerViewItems;
    private AppCompatActivity mContext;
    private List<Album> arraylist;
    PreferencesUtility mPreference;
    /**
     * Highest position setAnimation has animated so far; starting at -1 lets position 0 count as
     * new.
     */
    private int lastPosition = -1;
    private boolean isGrid;
    private boolean isGridThree;
    private boolean isGridFour;
    private int p;
    private Typeface typeface;

    public class ItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        protected TextView title;
        protected TextView artist;
        protected ImageView albumArt;
        protected View footer;


        public ItemHolder(View view) {
            super(view);
            this.title = (TextView) view.findViewById(R.id.album_title);
            this.artist = (TextView) view.findViewById(R.id.album_artist);
            this.albumArt = (ImageView) view.findViewById(R.id.album_art);
            this.footer = view.findViewById(R.id.footer);

            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // The transition name carries the row position, so each row's album art gets its own
            // shared-element name. The position is read at click time, not at bind time; a row
            // with no position (the list is being refreshed) does nothing.
            if (getAdapterPosition() == RecyclerView.NO_POSITION) return;
            NavigationUtils.navigateToAlbum(mContext, arraylist.get(getAdapterPosition()).id,
                    new Pair<View, String>(albumArt, "transition_album_art" + getAdapterPosition()));

        }
    }

    public AlbumAdapter(AppCompatActivity context, List<Object> recyclerViewItems, List<Album> arraylist) {
        this.arraylist = arraylist;
        this.mRecyclerViewItems = recyclerViewItems;
        this.mContext = context;
        mPreference = PreferencesUtility.getInstance(mContext);
        // The preference is read only here, so a later change of album view takes effect only in a
        // new adapter.
        isGrid = mPreference.getAlbumView() == Constants.ALBUM_VIEW_GRID_TWO;
        isGridThree = mPreference.getAlbumView() == Constants.ALBUM_VIEW_GRID_THREE;
        isGridFour = mPreference.getAlbumView() == Constants.ALBUM_VIEW_GRID_FOUR;
        typeface = Typeface.createFromAsset(mContext.getAssets(), "reg.otf");

    }

    @Override
    public ItemHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // Every view type falls into default, so only the grid flags decide the layout.
        switch (viewType) {
            default:
                // Two-, three- and four-column grids share one grid row layout; the column count
                // itself is not set in this adapter.
                if (!isGrid && !isGridThree && !isGridFour) {
                    View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_album_list, null);
                    return new ItemHolder(v);
                } else {
                    View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_album_grid, null);
                    return new ItemHolder(v);
                }
        }
    }

    @Override
    public void onBindViewHolder(ItemHolder itemHolder, int i) {
        // getItemCount is also taken from arraylist, so i is always a valid index into it.
        Album localItem = arraylist.get(i);

        itemHolder.title.setText(localItem.title);
        itemHolder.artist.setText(localItem.artistName);
        // Both branches load the same URI with the same placeholder and cache strategy; only the
        // drawable shown on a failed load differs by platform level.
        if (mContext != null) {
            if (TimberUtils.isLollipop()) {
                Glide.with(mContext)
                        .load(TimberUtils.getAlbumArtUri(localItem.id).toString())
                        .placeholder(R.drawable.ic_empty_music2)
                        .error(R.drawable.bcg_guiter2)
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .crossFade()
                        .into(itemHolder.albumArt);

            } else {
                //lower than lollipop
                Glide.with(mContext)
                        .load(TimberUtils.getAlbumArtUri(localItem.id).toString())
                        .placeholder(R.drawable.ic_empty_music2)
                        .error(R.drawable.bcg_guiter)
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .crossFade()
                        .into(itemHolder.albumArt);
            }
        }


    }


    /**
     * Scales a row from nothing to full size around its centre. Only positions beyond lastPosition
     * animate, so scrolling back does not replay it: after rows 0 to 5 have animated, lastPosition
     * is 5, rebinding row 3 does nothing, and binding row 6 animates it and moves lastPosition to
     * 6.
     */
    private void setAnimation(View viewToAnimate, int positon) {
        if (!mPreference.getanimationSwitchValue()) {
            return;
        }
        // If the bound view wasn't previously displayed on screen, it's animated
        if (positon > lastPosition) {
            ScaleAnimation anim = new ScaleAnimation(
                    0.0f, 1.0f, 0.0f, 1.0f,
                    Animation.RELATIVE_TO_SELF, 0.5f,
                    Animation.RELATIVE_TO_SELF, 0.5f);
            if (anim != null) {
                anim.setDuration(new Random().nextInt(501));//to make duration random number between [0,501)
                viewToAnimate.startAnimation(anim);
                lastPosition = positon;
            }
        }
    }


    @Override
    public int getItemCount() {
        // A null list yields zero rows instead of an exception.
        return ((arraylist != null) ? arraylist.size() : 0);
    }


    public void updateDataSet(List<Album> arraylist) {
        this.arraylist = arraylist;
    }

    @Override
    public void onViewDetachedFromWindow(ItemHolder holder) {
        super.onViewDetachedFromWindow(holder);
        // Stops any running scale when the row leaves the screen, so a recycled view is not reused
        // halfway through an animation.
        holder.itemView.clearAnimation();
    }

}
