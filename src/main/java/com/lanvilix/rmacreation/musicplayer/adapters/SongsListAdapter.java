/*
 * Binds a list of songs to a RecyclerView as list rows, playlist rows or grid cells. It turns
 * taps, long presses and per-row popup menus into playback, queue, playlist, share, ringtone,
 * tag-edit and delete actions. The adapter keeps the song list and a parallel array of song ids,
 * and updateDataSet must follow any change to the list so that the id array used for playback
 * stays aligned with row positions. A long press switches the shared MultiSelector into selection
 * mode and starts an action mode whose callback acts on all selected rows at once. Outside that
 * mode, a tap plays the whole id array starting at the tapped row, and the activity intent's
 * action, read while binding, decides whether songs may be removed from a playlist.
 */
package com.lanvilix.rmacreation.musicplayer.adapters;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.graphics.Palette;
import android.support.v7.view.ActionMode;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import com.lanvilix.rmacreation.musicplayer.MusicPlayer;
import com.lanvilix.rmacreation.musicplayer.R;
import com.lanvilix.rmacreation.musicplayer.dialogs.AddPlaylistDialog;
import com.lanvilix.rmacreation.musicplayer.dialogs.IosAlertDialog;
import com.lanvilix.rmacreation.musicplayer.models.Song;
import com.lanvilix.rmacreation.musicplayer.utils.Constants;
import com.lanvilix.rmacreation.musicplayer.utils.NavigationUtils;
import com.lanvilix.rmacreation.musicplayer.utils.PreferencesUtility;
import com.lanvilix.rmacreation.musicplayer.utils.TimberUtils;
import com.lanvilix.rmacreation.musicplayer.widgets.BubbleTextGetter;
import com.bignerdranch.android.multiselector.ModalMultiSelectorCallback;
import com.bignerdranch.android.multiselector.MultiSelector;
import com.bignerdranch.android.multiselector.SwappingHolder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.irozon.sneaker.Sneaker;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Implements BubbleTextGetter through getTextToShowInBubble, which turns a row position into a
 * one-character label taken from that song's title.
 */
public class SongsListAdapter extends RecyclerView.Adapter<SongsListAdapter.ItemHolder> implements BubbleTextGetter {
    PreferencesUtility mPreferences;
    /**
     * Intent action of the hosting activity, refreshed on every bind. It is null until the first
     * row is bound, so both remove-from-playlist paths depend on at least one bind having happened
     * before they call equals on it.
     */
    String action;
    private List<Song> arraylist;
    /**
     * Ids in the same order as arraylist, rebuilt by updateDataSet. The whole array goes to
     * playAll with a row index, so index 2 must name the song shown in row 2.
     */
    private long[] songIDs;
    private AppCompatActivity mContext;
    private boolean isPlaylist, isGrid, isGridThree, isGridFour;
    /**
     * Row that gets an extra notifyItemChanged after playback or removal; nothing in this class
     * assigns it, so it stays 0 unless callers set it.
     */
    public int currentlyPlayingPosition;
    /**
     * Playlist that the removal paths remove songs from; it is 0 until setPlaylistId is called.
     */
    private long playlistId;
    Typeface typefaceItalic;
    /**
     * Highest row index already animated by setAnimation; starting at -1 lets row 0 count as new
     * on the first bind.
     */
    private int lastPosition = -1;
    /**
     * Shared by every ItemHolder and by the action-mode callback. It must stay declared above
     * mActionModeCallback, because field initializers run in textual order and that callback is
     * built with this instance.
     */
    private MultiSelector mMultiSelector = new MultiSelector();

    /**
     * arraylist is assigned before getSongIds runs because that method reads it through
     * getItemCount; a null list gives an empty id array. The three grid flags compare one stored
     * view setting against three constants, and when none matches, the plain list layout is used.
     */
    public SongsListAdapter(final AppCompatActivity context, List<Song> arraylist, boolean isPlaylistSong) {
        this.arraylist = arraylist;
        this.mContext = context;
        isPlaylist = isPlaylistSong;
        songIDs = getSongIds();
        isGrid = PreferencesUtility.getInstance(mContext).getSongsiew() == Constants.SONG_VIEW_GRID_TWO;
        isGridThree = PreferencesUtility.getInstance(mContext).getSongsiew() == Constants.SONG_VIEW_GRID_THREE;
        isGridFour = PreferencesUtility.getInstance(mContext).getSongsiew() == Constants.SONG_VIEW_GRID_FOUR;
        // Loaded once here and applied to the artist line of each non-playlist row when its
        // ItemHolder is built.
        typefaceItalic = Typeface.createFromAsset(mContext.getAssets(), "italic.otf");
        mPreferences = PreferencesUtility.getInstance(context);
    }

    /**
     * Callback started by the first long press. Every branch except select-all finishes the mode,
     * reads which rows are selected, acts on them and clears the selection before returning true;
     * an item it does not know returns false.
     */
    private ModalMultiSelectorCallback mActionModeCallback = new ModalMultiSelectorCallback(mMultiSelector) {

        @Override
        public boolean onCreateActionMode(ActionMode actionMode, Menu menu) {
            super.onCreateActionMode(actionMode, menu);
            actionMode.setTitle(" item(s) selected");
            mContext.getMenuInflater().inflate(R.menu.menu_context, menu);
            // Playlist screens inflate a second menu resource on top of the shared context menu.
            if (isPlaylist) {
                mContext.getMenuInflater().inflate(R.menu.menu_context_playlist, menu);
            }
            return true;
        }

        @Override
        public boolean onActionItemClicked(ActionMode actionMode, MenuItem menuItem) {
            if (menuItem.getItemId() == R.id.context_delete) {
                actionMode.finish();
                // Both lists are final so the dialog's OK listener and the delayed runnable can
                // still read them after this method has returned.
                final List<File> files = new ArrayList<>();
                final List<Integer> positions = new ArrayList<>();
                String pth;
                // Walking from the highest index down collects positions in descending order. With
                // rows 2 and 5 selected, positions is {5, 2}, and the later removal relies on that
                // order.
                for (int i = arraylist.size(); i >= 0; i--) {
                    if (mMultiSelector.isSelected(i, 0)) {
                        pth = arraylist.get(i).path;
                        files.add(new File(pth));
                        positions.add(i);
                    }
                }

                // Nothing is deleted until OK is pressed; the file and position lists are already
                // fixed at this point.
                new IosAlertDialog(mContext).setTitle("Confirm Delete")
                        .setMsg("Are you sure you want to permanently delete selected item(s) ?")
                        .setRightButton("Cancel", null)
                        .setLeftButton("OK", new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                MusicPlayer.deleteMultiple(mContext, files);
                                Handler handler = new Handler();
                                // The list update waits 300 ms after deleteMultiple is called,
                                // rather than on any completion signal from it.
                                handler.postDelayed(new Runnable() {

                                    @Override
                                    public void run() {
                                        // Descending order keeps lower indexes valid. Removing 5
                                        // and then 2 drops the intended songs, while removing 2
                                        // first would shift the old row 5 down to 4.
                                        for (int p = 0; p < positions.size(); p++) {
                                            // The int cast selects List.remove(int index); passing
                                            // the Integer itself would call remove(Object) and
                                            // look for an equal element instead.
                                            arraylist.remove((int) positions.get(p));
                                            notifyItemRemoved(positions.get(p));
                                        }
                                        // Rebuilds songIDs so that later taps index the shortened
                                        // list.
                                        updateDataSet(arraylist);
                                        Toast.makeText(mContext, "selected songs have been deleted !", Toast.LENGTH_SHORT).show();
                                    }
                                }, 300);


                            }
                        }).show();


                // Runs as soon as the dialog is shown, before OK or Cancel, which is why the
                // delete works only from the files and positions copied above.
                mMultiSelector.clearSelections();
                return true;
            } else if (menuItem.getItemId() == R.id.context_share) {
                actionMode.finish();
                List<File> files = new ArrayList<>();
                String pth;
                // Collected from the last selected row to the first, so files holds the songs in
                // reverse list order.
                for (int i = arraylist.size(); i >= 0; i--) {
                    if (mMultiSelector.isSelected(i, 0)) {
                        pth = arraylist.get(i).path;
                        files.add(new File(pth));
                    }
                }
                MusicPlayer.shareMultiple(files, mContext);
                mMultiSelector.clearSelections();
                return true;
            } else if (menuItem.getItemId() == R.id.context_select_all) {
                // Marks every row without finishing the mode, so another action can then be picked
                // for the full list.
                for (int i = 0; i < arraylist.size(); i++) {
                    mMultiSelector.setSelected(i, arraylist.get(i).id, true);
                }
                return true;
            } else if (menuItem.getItemId() == R.id.context_add_to_playlist) {
                actionMode.finish();
                // One slot per selected row, filled from the end so the ids keep list order. With
                // 4 rows and rows 1 and 3 selected it is {id1, id3}.
                long[] ret = new long[mMultiSelector.getSelectedPositions().size()];
                int n = ret.length;
                for (int i = arraylist.size(); i >= 0; i--) {
                    if (mMultiSelector.isSelected(i, 0)) {
                        ret[--n] = arraylist.get(i).id;

                    }
                }
                AddPlaylistDialog.newInstance(ret).show(mContext.getSupportFragmentManager(), "ADD_PLAYLIST");
                mMultiSelector.clearSelections();
                return true;
            } else if (menuItem.getItemId() == R.id.context_add_to_queue) {
                actionMode.finish();
                // Same array as above, the selected ids in list order, passed to the queue.
                long[] ret = new long[mMultiSelector.getSelectedPositions().size()];
                int n = ret.length;
                for (int i = arraylist.size(); i >= 0; i--) {
                    if (mMultiSelector.isSelected(i, 0)) {
                        ret[--n] = arraylist.get(i).id;
                    }
                }
                // Passes the same extra arguments that the popup menus use when queueing a single
                // song.
                MusicPlayer.addToQueue(mContext, ret, -1, TimberUtils.IdType.NA);
                mMultiSelector.clearSelections();
                return true;
            } else if (menuItem.getItemId() == R.id.context_remove_from_playlist) {
                actionMode.finish();
                // Descending order again lets arraylist.remove(i) run inside the loop without
                // shifting rows not yet visited. The action check is made per row, so for any
                // other action no row is removed.
                for (int i = arraylist.size(); i >= 0; i--) {
                    if (mMultiSelector.isSelected(i, 0) && action.equals("navigate_playlist")) {
                        MusicPlayer.removeFromPlaylist(mContext, arraylist.get(i).id, playlistId);
                        arraylist.remove(i);
                        notifyItemRemoved(i);
                    }

                }
                // The notices and the songIDs refresh run only for navigate_playlist; for any
                // other action only the refusal toast is shown.
                if (action.equals("navigate_playlist")) {
                    notifyDataSetChanged();
                    notifyItemChanged(currentlyPlayingPosition);
                    updateDataSet(arraylist);
                    // The message names the playlist when the launching intent carries a
                    // playlist_name extra, and uses a generic wording otherwise.
                    String plName = mContext.getIntent().getExtras().getString("playlist_name");
                    if (plName != null) {
                        Toast.makeText(mContext, "selected songs removed from " + plName, Toast.LENGTH_SHORT).show();
                    } else Toast.makeText(mContext, "selected songs removed from playlist", Toast.LENGTH_SHORT).show();
                } else
                    Toast.makeText(mContext, "can't remove songs from auto playlists", Toast.LENGTH_LONG).show();
                mMultiSelector.clearSelections();

                return true;
            }

            return false;
        }

        @Override
        public void onDestroyActionMode(ActionMode actionMode) {
            super.onDestroyActionMode(actionMode);
        }
    };

    /**
     * Copies each song id in row order. Its length equals getItemCount, so a null list yields an
     * empty array rather than null.
     */
    public long[] getSongIds() {
        long[] ret = new long[getItemCount()];
        for (int i = 0; i < getItemCount(); i++) {
            ret[i] = arraylist.get(i).id;
        }
        return ret;
    }

    /**
     * isPlaylist is checked first, so a playlist screen uses the playlist row even when a grid
     * view is stored. Every branch also calls updateDataSet, which rebuilds songIDs from the
     * current list each time a holder is created.
     */
    @Override
    public ItemHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        if (isPlaylist) {
            View v = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.item_song_playlist, null);
            ItemHolder itemHolder = new ItemHolder(v);
            updateDataSet(arraylist);
            return itemHolder;
        } else if (!isGrid && !isGridThree && !isGridFour) {
            View v = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.item_song, null);
            ItemHolder itemHolder = new ItemHolder(v);
            updateDataSet(arraylist);
            return itemHolder;
        } else {
            View v = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.item_song_grid, null);
            ItemHolder itemHolder = new ItemHolder(v);
            updateDataSet(arraylist);
            return itemHolder;
        }

    }

    /**
     * The duration is divided by 1000 before formatting, so a stored 215000 reaches
     * makeShortTimeString as 215 and is followed by the artist name.
     */
    @Override
    public void onBindViewHolder(final ItemHolder itemHolder, final int i) {
        Song localItem = arraylist.get(i);
        // Reading the action here is what gives the remove-from-playlist paths their value to
        // check.
        action = mContext.getIntent().getAction();

        itemHolder.title.setText(localItem.title);

        itemHolder.artist.setText(TimberUtils.makeShortTimeString(mContext, localItem.duration / 1000) + " | " + localItem.artistName);

        // Runs on every bind, but setAnimation itself decides whether this row actually animates.
        setAnimation(itemHolder.itemView, i);

        // The popup listener is reattached on each bind so it targets this holder, and it reads
        // the row position only when it is tapped.
        setOnPopupMenuListener(itemHolder);
        if (mContext != null) {

            // Only grid cells load album art, with the bundled drawable shown if loading fails;
            // list rows load no image here.
            if (isGrid || isGridThree || isGridFour) {
                Glide.with(mContext).load(TimberUtils.getAlbumArtUri(localItem.albumId).toString())

                        .error(R.drawable.bcg_guiter)
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .crossFade()
                        .into(itemHolder.albumArt);

            }


            // A second, bitmap-only load of the same URI drives the footer colour. It is skipped
            // on playlist screens even when a grid view is stored.
            if (!isPlaylist && (isGrid || isGridThree || isGridFour)) {
                Glide.with(mContext).load(TimberUtils.getAlbumArtUri(localItem.albumId).toString())
                        .asBitmap()
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .into(new SimpleTarget<Bitmap>() {
                            @Override
                            public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                                // The footer preference is read when the bitmap arrives, not when
                                // the row is bound.
                                boolean showFooters = mPreferences.getFooterSwitchValue();
                                if (showFooters) {
                                    // Palette generation runs asynchronously, and its listener
                                    // colours the footer with the dark vibrant swatch or with the
                                    // default passed in.
                                    new Palette.Builder(resource).generate(new Palette.PaletteAsyncListener() {
                                        @Override
                                        public void onGenerated(Palette palette) {
                                            int defaultColor = Color.parseColor("#33000000");
                                            int color = palette.getDarkVibrantColor(defaultColor);
                                            // Only the exact value -1 is replaced by gray; the
                                            // default colour passes through unchanged.
                                            if (color != -1) {
                                                itemHolder.footer.setBackgroundColor(color);
                                            } else {
                                                itemHolder.footer.setBackgroundColor(Color.GRAY);
                                            }
                                        }
                                    });

                                } else {

                                    // Text colours are set only in this branch; the footer branch
                                    // leaves them as the layout or an earlier bind left them.
                                    itemHolder.footer.setBackgroundColor(Color.TRANSPARENT);
                                    itemHolder.title.setTextColor(Color.WHITE);
                                    itemHolder.artist.setTextColor(Color.parseColor("#FF757575"));
                                }
                            }

                            // When the bitmap cannot load, the footer still gets a plain colour
                            // that follows the preference: gray with footers on and transparent
                            // with them off.
                            @Override
                            public void onLoadFailed(Exception e, Drawable errorDrawable) {
                                if (isGrid || isGridThree || isGridFour) {
                                    if (mPreferences.getFooterSwitchValue()) {
                                        itemHolder.footer.setBackgroundColor(Color.GRAY);
                                    } else {
                                        itemHolder.footer.setBackgroundColor(Color.TRANSPARENT);

                                    }

                                }
                            }

                        });
            }
        }
    }

    /**
     * Cancels a scale animation that setAnimation may have started and that is still running when
     * the row leaves the window.
     */
    @Override
    public void onViewDetachedFromWindow(final ItemHolder holder) {
        super.onViewDetachedFromWindow(holder);
        holder.itemView.clearAnimation();
    }

    public void setPlaylistId(long playlistId) {
        this.playlistId = playlistId;
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, which keeps getSongIds from reading it.
        return arraylist != null ? arraylist.size() : 0;
    }

    /**
     * Registered with the shared MultiSelector through SwappingHolder, so its look follows
     * selection state. It handles its own tap and long press.
     */
    public class ItemHolder extends SwappingHolder implements View.OnClickListener, View.OnLongClickListener {
        protected TextView title;
        protected TextView artist;
        protected ImageView albumArt;
        SharedPreferences sharedPreferences;
        protected ImageView popupMenu;
        protected ImageView playAnim;
        protected View footer;

        public ItemHolder(View view) {
            super(view, mMultiSelector);
            title = (TextView) view.findViewById(R.id.song_title);
            artist = (TextView) view.findViewById(R.id.song_artist);
            // Only non-playlist rows get the italic artist line.
            if (!isPlaylist) artist.setTypeface(typefaceItalic);
            footer = view.findViewById(R.id.footer);
            sharedPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);
            albumArt = (ImageView) view.findViewById(R.id.albumArt);
            popupMenu = (ImageView) view.findViewById(R.id.popup_menu);
            playAnim = (ImageView) view.findViewById(R.id.anim_play);
            view.setOnClickListener(this);
            view.setOnLongClickListener(this);
        }

        /**
         * tapSelection returns true when selection mode consumed the tap by toggling this row, and
         * only otherwise is playback scheduled. The whole songIDs array goes to playAll with this
         * row as the start index, so a tap on the third row passes index 2.
         */
        @Override
        public void onClick(final View v) {
            // Read at tap time and captured for the delayed runnable.
            final boolean autoNowPlaying = mPreferences.getAutoNpSwitchValue();
            Handler handler = new Handler();
            if (!(mMultiSelector.tapSelection(this))) {
                // Playback starts 100 ms after the tap, and the rows are refreshed a further 50 ms
                // after playAll is called.
                handler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        // The row position is read when the runnable runs, 100 ms after the tap,
                        // not at the moment of the tap.
                        MusicPlayer.playAll(mContext, songIDs, getAdapterPosition(), -1, TimberUtils.IdType.NA, false);
                        // Playlist screens never jump to the now-playing screen, whatever the
                        // preference says.
                        if (!isPlaylist && autoNowPlaying)
                            NavigationUtils.navigateToNowplaying(mContext, true);

                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {

                            @Override
                            public void run() {
                                notifyDataSetChanged();
                                notifyItemChanged(currentlyPlayingPosition);
                                notifyItemChanged(getAdapterPosition());
                            }
                        }, 50);

                    }
                }, 100);

            }


        }

        /**
         * Only the first long press enters selection mode: it starts the action mode, makes the
         * selector selectable and marks this row. Once the selector is selectable, this returns
         * false and leaves the long press unconsumed.
         */
        @Override
        public boolean onLongClick(View v) {
            if (!mMultiSelector.isSelectable()) {
                mContext.startSupportActionMode(mActionModeCallback);
                mMultiSelector.setSelectable(true);
                mMultiSelector.setSelected(this, true);
                return true;
            }

            return false;
        }

    }

    /**
     * Animates only in list layout, only when the preference is on and only for rows beyond the
     * highest index already animated. After rows 0 to 7 animate, lastPosition is 7, so scrolling
     * back to row 3 shows nothing while row 8 scales up from its centre.
     */
    private void setAnimation(View viewToAnimate, int position) {
        if (mPreferences.getanimationSwitchValue()) {
            // If the bound view wasn't previously displayed on screen, it's animated
            if (!isGrid && !isGridThree && !isGridFour) {

                if (position > lastPosition) {
                    ScaleAnimation anim = new ScaleAnimation(0.0f, 1.0f, 0.0f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                    if (anim != null) {
                        // A draw of 0 gives a zero-length animation, so that row appears at full
                        // size at once.
                        anim.setDuration(new Random().nextInt(501));// to make duration random number between [0,501)
                        viewToAnimate.startAnimation(anim);
                        lastPosition = position;
                    }
                }
            }
        }
    }

    /**
     * Must run after any change to the list, because songIDs is a separate array that tap playback
     * and the popup's play item index by position.
     */
    public void updateDataSet(List<Song> arraylist) {
        this.arraylist = arraylist;
        songIDs = getSongIds();
    }

    /**
     * Returns an empty label for a null or empty list, "#" for a title starting with a digit, and
     * otherwise the first character unchanged. A title "2nd Take" gives "#", and "echo" gives "e".
     */
    @Override
    public String getTextToShowInBubble(int pos) {
        String s = "";
        if ((arraylist == null) || (arraylist.size() == 0))
            return s;
        Character ch = arraylist.get(pos).title.charAt(0);
        if (Character.isDigit(ch))
            s = "#";
        else
            s = Character.toString(ch);
        return s;
    }

    /**
     * The position is read from the holder when the popup is opened. Each menu action reads
     * arraylist at that index when the item is clicked.
     */
    private void setOnPopupMenuListener(final ItemHolder itemHolder) {

        itemHolder.popupMenu.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                final int position = itemHolder.getAdapterPosition();

                // Playlist screens use popup_playlist_song, whose switch alone handles
                // remove-from-playlist; the other switch alone handles popup_song_play.
                if (isPlaylist) {
                    PopupMenu playlistMenu = new PopupMenu(mContext, v);
                    playlistMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

                        @Override
                        public boolean onMenuItemClick(MenuItem menuItem) {
                            switch (menuItem.getItemId()) {
                                case R.id.popup_song_addto_queue:
                                    long[] id = new long[1];
                                    id[0] = arraylist.get(position).id;
                                    MusicPlayer.addToQueue(mContext, id, -1, TimberUtils.IdType.NA);
                                    break;
                                case R.id.popup_song_play_next:
                                    long[] ids = new long[1];
                                    ids[0] = arraylist.get(position).id;
                                    MusicPlayer.playNext(mContext, ids, -1, TimberUtils.IdType.NA);
                                    break;
                                case R.id.popup_song_goto_album:
                                    NavigationUtils.goToAlbum(mContext, arraylist.get(position).albumId);
                                    break;
                                case R.id.popup_song_goto_artist:
                                    NavigationUtils.goToArtist(mContext, arraylist.get(position).artistId);
                                    break;
                                case R.id.popup_song_addto_playlist:
                                    AddPlaylistDialog.newInstance(arraylist.get(position)).show(mContext.getSupportFragmentManager(), "ADD_PLAYLIST");
                                    break;
                                case R.id.popup_song_youtube:
                                    final String fileName = arraylist.get(position).title;
                                    NavigationUtils.navToYoutube(mContext, fileName);
                                    break;
                                case R.id.remove_from_playlist:
                                    // Removal is offered only when the activity was opened with
                                    // the navigate_playlist action.
                                    if (action.equals("navigate_playlist"))
                                        removePlaylistSong(position);
                                    else
                                        Toast.makeText(mContext, "can't remove songs from auto playlists", Toast.LENGTH_LONG).show();

                                    break;
                                case R.id.edit_tag:
                                    NavigationUtils.showNoticeDialog(mContext,
                                            arraylist.get(position).title,
                                            arraylist.get(position).albumName,
                                            arraylist.get(position).artistName,
                                            arraylist.get(position).path);
                                    break;
                                case R.id.popup_song_cut:
                                    final String filePath = arraylist.get(position).path;
                                    NavigationUtils.navigateToRingtoneEditor(mContext, filePath);
                                    break;
                                case R.id.song_share:
                                    String myPath = arraylist.get(position).path;
                                    MusicPlayer.shareSingle(mContext, myPath);
                                    break;
                                case R.id.delete_song:
                                    deleteSong(position);
                                    break;
                                case R.id.set_ringtone:
                                    String path = arraylist.get(position).path;
                                    String title = arraylist.get(position).title;
                                    String artist = arraylist.get(position).artistName;
                                    // From API 23 on, writing system settings needs a separate
                                    // grant. Without it the user is sent to grant it, and the
                                    // break leaves the switch without calling setRingtone for this
                                    // tap.
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

                                        if (!Settings.System.canWrite(mContext)) {
                                            // If not, launch permissions settings screen and return
                                            NavigationUtils.askWritePermission(mContext);
                                            break;
                                        }
                                        MusicPlayer.setRingtone(mContext, path, title, artist);
                                    } else
                                        MusicPlayer.setRingtone(mContext, path, title, artist);
                                    break;
                                default:
                                    break;
                            }
                            // Returning false reports the click as not consumed; the chosen action
                            // has already run above.
                            return false;
                        }
                    });

                    playlistMenu.inflate(R.menu.popup_playlist_song);

                    playlistMenu.show();
                } else {
                    PopupMenu menu = new PopupMenu(mContext, v);
                    menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

                        @SuppressLint("ShowToast")
                        @Override
                        public boolean onMenuItemClick(MenuItem item) {
                            switch (item.getItemId()) {
                                case R.id.popup_song_play:
                                    // Same as tapping the row: the full id array with this row's
                                    // position as the start index.
                                    MusicPlayer.playAll(mContext, songIDs, position, -1, TimberUtils.IdType.NA, false);
                                    break;
                                case R.id.popup_song_addto_queue:
                                    long[] id = new long[1];
                                    id[0] = arraylist.get(position).id;
                                    MusicPlayer.addToQueue(mContext, id, -1, TimberUtils.IdType.NA);
                                    break;
                                case R.id.popup_song_play_next:
                                    long[] ids = new long[1];
                                    ids[0] = arraylist.get(position).id;
                                    MusicPlayer.playNext(mContext, ids, -1, TimberUtils.IdType.NA);
                                    break;
                                case R.id.popup_song_goto_album:
                                    NavigationUtils.goToAlbum(mContext, arraylist.get(position).albumId);
                                    break;
                                case R.id.popup_song_goto_artist:
                                    NavigationUtils.goToArtist(mContext, arraylist.get(position).artistId);
                                    break;
                                case R.id.set_ringtone:
                                    String path = arraylist.get(position).path;
                                    String title = arraylist.get(position).title;
                                    String artist = arraylist.get(position).artistName;
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

                                        if (!Settings.System.canWrite(mContext)) {
                                            NavigationUtils.askWritePermission(mContext);
                                            break;
                                        }
                                        MusicPlayer.setRingtone(mContext, path, title, artist);
                                    } else
                                        MusicPlayer.setRingtone(mContext, path, title, artist);
                                    break;
                                case R.id.popup_song_addto_playlist:
                                    AddPlaylistDialog.newInstance(arraylist.get(position)).show(mContext.getSupportFragmentManager(), "ADD_PLAYLIST");
                                    break;
                                case R.id.popup_song_youtube:
                                    final String fileName = arraylist.get(position).title;
                                    NavigationUtils.navToYoutube(mContext, fileName);
                                    break;
                                case R.id.edit_tag:
                                    NavigationUtils.showNoticeDialog(mContext,
                                            arraylist.get(position).title,
                                            arraylist.get(position).albumName,
                                            arraylist.get(position).artistName,
                                            arraylist.get(position).path);
                                    break;
                                case R.id.popup_song_cut:
                                    final String filePath = arraylist.get(position).path;
                                    NavigationUtils.navigateToRingtoneEditor(mContext, filePath);
                                    break;
                                case R.id.song_share:
                                    String myPath = arraylist.get(position).path;
                                    MusicPlayer.shareSingle(mContext, myPath);
                                    break;
                                case R.id.delete_song:
                                    deleteSong(position);
                                    break;
                                default:
                                    break;
                            }
                            return false;
                        }
                    });

                    menu.inflate(R.menu.popup_song);

                    menu.show();
                }

            }

        });

    }

    /**
     * Title and path are read when the menu item is chosen. The id is read again only inside OK,
     * so the list must still hold this song at position at that time.
     */
    private void deleteSong(final int position) {
        final String songName = arraylist.get(position).title;
        final String pth = arraylist.get(position).path;
        new IosAlertDialog(mContext).setTitle("Confirm Delete")
                .setMsg("permanently Delete " + songName + " ?")
                .setRightButton("Cancel", null)
                .setLeftButton("OK", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            // The path is scanned first so the media store hands back a content
                            // uri. The callback, which runs later, then deletes both the file and
                            // the media store entry for that uri.
                            MediaScannerConnection.scanFile(mContext, new String[]{pth}, null, new MediaScannerConnection.OnScanCompletedListener() {

                                @Override
                                public void onScanCompleted(String pth, Uri uri) {
                                    File file = new File(pth);
                                    file.delete();
                                    mContext.getContentResolver().delete(uri, null, null);
                                }
                            });
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // removeTrack has to read the id before the row is removed from arraylist.
                        MusicPlayer.removeTrack(arraylist.get(position).id);
                        // Removes by the position read when the menu was opened.
                        arraylist.remove(position);
                        // The list update does not wait for the scan callback, so the row
                        // disappears while the file deletion may still be pending.
                        notifyDataSetChanged();
                        notifyItemChanged(currentlyPlayingPosition);
                        notifyItemChanged(position);
                        updateDataSet(arraylist);
                        Sneaker.with(mContext)
                                .setMessage("permanently deleted from device !", R.color.colorTextWhite)
                                .setDuration(4000)
                                .autoHide(true)
                                .setHeight(80)
                                .sneak(Color.parseColor("#55000000"));

                    }
                }).show();
    }

    /**
     * Runs its work only after the dialog's OK. It takes the row's id, removes that song from
     * playlistId, then drops the row and rebuilds songIDs, in that order, so the id is read before
     * removal.
     */
    private void removePlaylistSong(final int position) {
        final String songName = arraylist.get(position).title;

        new IosAlertDialog(mContext).setTitle("Remove")
                .setMsg("remove " + songName + " from playlist ?")
                .setRightButton("Cancel", null)
                .setLeftButton("OK", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        MusicPlayer.removeFromPlaylist(mContext, arraylist.get(position).id, playlistId);
                        arraylist.remove(position);
                        notifyItemRemoved(position);
                        updateDataSet(arraylist);
                        // The message names the playlist when the launching intent carries a
                        // playlist_name extra, and uses a generic wording otherwise.
                        String plName = mContext.getIntent().getExtras().getString("playlist_name");
                        if (plName != null) {
                            Sneaker.with(mContext)
                                    .autoHide(true)
                                    .setHeight(80)
                                    .setTitle("1 song deleted from playlist " + plName + " !")
                                    .setDuration(4000)
                                    .sneak(Color.parseColor("#55000000"));
                        } else {
                            Sneaker.with(mContext)
                                    .autoHide(true)
                                    .setHeight(80)
                                    .setTitle("1 song deleted from playlist !")
                                    .setDuration(4000)
                                    .sneak(Color.parseColor("#55000000"));
                        }
                    }
                }).show();


    }

}
