/*
 * Shows the playback queue as a list of song rows, and lets the user act on one row through a
 * popup menu or on many rows through a multi-select action mode. Tapping a row outside selection
 * mode moves playback to that queue position. A long press starts the action mode, whose handlers
 * collect the selected rows, call MusicPlayer and then clear the selection. The adapter's song
 * list is shared state: the action-mode handlers and the popup menu both index it by adapter
 * position and remove entries from it, and updateDataSet rebuilds songIDs from it. Each bound row
 * shows a now-playing marker chosen by the saved now-playing theme.
 */
package com.lanvilix.rmacreation.musicplayer.adapters;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.view.ActionMode;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import com.lanvilix.rmacreation.musicplayer.MusicPlayer;
import com.lanvilix.rmacreation.musicplayer.R;
import com.lanvilix.rmacreation.musicplayer.dialogs.AddPlaylistDialog;
import com.lanvilix.rmacreation.musicplayer.dialogs.IosAlertDialog;
import com.lanvilix.rmacreation.musicplayer.models.Song;
import com.lanvilix.rmacreation.musicplayer.utils.NavigationUtils;
import com.lanvilix.rmacreation.musicplayer.utils.PreferencesUtility;
import com.lanvilix.rmacreation.musicplayer.utils.TimberUtils;
import com.bignerdranch.android.multiselector.ModalMultiSelectorCallback;
import com.bignerdranch.android.multiselector.MultiSelector;
import com.bignerdranch.android.multiselector.SwappingHolder;
import com.irozon.sneaker.Sneaker;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import io.gresse.hugo.vumeterlibrary.VuMeterView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Each row is an ItemHolder bound to the single shared MultiSelector, so selection state lives in
 * the adapter, not in the rows.
 */
public class BaseQueueAdapter extends RecyclerView.Adapter<BaseQueueAdapter.ItemHolder>  {


    /**
     * One selector is shared by every ItemHolder and by the action-mode callback; the handlers
     * look rows up by position and pass 0 as the id when checking.
     */
    private MultiSelector mMultiSelector = new MultiSelector();

    /**
     * Every menu action reads the selected positions from mMultiSelector and then clears them. All
     * actions except select-all also end the action mode first.
     */
    private ModalMultiSelectorCallback mActionModeCallback = new ModalMultiSelectorCallback(mMultiSelector) {

        @Override
        public boolean onCreateActionMode(ActionMode actionMode, Menu menu) {
            super.onCreateActionMode(actionMode, menu);
            // The title is fixed text; no selection count is put into it.
            actionMode.setTitle(" item(s) selected");

            // The menu comes from the activity's inflater, so this depends on mContext, which the
            // constructor sets.
            mContext.getMenuInflater().inflate(R.menu.menu_context_queue, menu);
            return true;
        }

        @Override
        public boolean onActionItemClicked(final ActionMode actionMode, final MenuItem menuItem) {
            // Stays false for menu ids not handled below, so the click is reported as not
            // consumed.
            boolean clicked = false;

            if (menuItem.getItemId() == R.id.context_delete) {
                actionMode.finish();


                final List<File> files = new ArrayList<>();
                final List<Integer> positions = new ArrayList<>();
                // Sized to the whole list and indexed by position, so ret[i] holds the id of row
                // i; unselected slots stay 0.
                final long[] ret = new long[getItemCount()];

                // Walks from the end, so positions come out in descending order. For example,
                // selecting rows 1 and 4 gives positions [4, 1]; removing row 4 before row 1 later
                // keeps index 1 pointing at the same song.
                for (int i = arraylist.size(); i >= 0; i--) {
                    if (mMultiSelector.isSelected(i, 0)) {
                        final String pth = arraylist.get(i).path;
                        files.add(new File(pth));
                        positions.add(i);


                        ret[i] = arraylist.get(i).id;

                    }

                }



                // Nothing is deleted until OK is pressed. The files, positions and ids are
                // captured now, while the selection still exists.
                new IosAlertDialog(mContext)
                        .setTitle("Confirm Delete")
                        .setMsg("Are you sure you want to permanently delete selected item(s) ?")
                        .setRightButton("Cancel", null)
                        .setLeftButton("OK", new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // The files are deleted first; the queue and the list are updated
                                // only in the delayed runnable below.
                                MusicPlayer.deleteMultiple(mContext, files);


                                // The queue and list updates run 250 ms after the delete is
                                // requested, on the thread that created this Handler.
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {

                                                // Because positions are descending, each removal
                                                // leaves the lower positions still to come valid.
                                                // The player gets the id from ret and the position
                                                // before the row is dropped from the list and the
                                                // view.
                                                for (int p = 0; p < positions.size(); p++) {
                                                    MusicPlayer.removeTrackAtPosition(ret[positions.get(p)],positions.get(p));
                                                    arraylist.remove((positions.get(p)).intValue());
                                                    notifyItemRemoved(positions.get(p));
                                                }

                                            // Reassigns the same list and rebuilds songIDs from
                                            // the songs that remain.
                                            updateDataSet(arraylist);

                                        Toast.makeText(mContext, "selected songs have been deleted !", Toast.LENGTH_SHORT).show();

                                    }
                                },250);

                            }
                        })
                        .show();
                // Selections are cleared right after the dialog is shown, not when OK is pressed,
                // so the later removal relies only on the lists captured above.
                mMultiSelector.clearSelections();
                clicked = true;

            } else if (menuItem.getItemId() == R.id.context_share) {

                actionMode.finish();

                List<File> files = new ArrayList<>();

                // Descending walk, so the files are collected in reverse list order.
                for (int i = arraylist.size(); i >= 0; i--) {

                    if (mMultiSelector.isSelected(i, 0)) {
                        String pth = arraylist.get(i).path;
                        files.add(new File(pth));

                    }
                }

                MusicPlayer.shareMultiple(files, mContext);

                mMultiSelector.clearSelections();
                clicked = true;

            } else if (menuItem.getItemId() == R.id.context_add_to_playlist) {

                actionMode.finish();

                // One slot per selected row, filled from the end so the ids keep list order.
                long[] ret = new long[mMultiSelector.getSelectedPositions().size()];
                int n = ret.length;
                for (int i = arraylist.size(); i >= 0; i--) {

                    if (mMultiSelector.isSelected(i, 0)) {
                        ret[--n] = arraylist.get(i).id;
                    }
                }

                AddPlaylistDialog.newInstance(ret).show(mContext.getSupportFragmentManager(), "ADD_PLAYLIST");
                mMultiSelector.clearSelections();
                clicked = true;


            } else if (menuItem.getItemId() == R.id.context_add_to_queue) {

                actionMode.finish();

                // Same collection as the playlist branch: the ids are placed from the end, so they
                // keep list order. The -1 and IdType.NA values are passed to addToQueue as they
                // are.
                long[] ret = new long[mMultiSelector.getSelectedPositions().size()];
                int n = ret.length;
                for (int i = arraylist.size(); i >= 0; i--) {

                    if (mMultiSelector.isSelected(i, 0)) {

                        ret[--n] = arraylist.get(i).id;
                    }
                }

                MusicPlayer.addToQueue(mContext, ret, -1, TimberUtils.IdType.NA);

                mMultiSelector.clearSelections();
                clicked = true;
            } else if (menuItem.getItemId() == R.id.context_select_all) {

                // Marks every row, using the song id as the selector id. The mode stays open so
                // another action can follow.
                for (int i = 0; i < arraylist.size(); i++) {
                    mMultiSelector.setSelected(i, arraylist.get(i).id, true);
                }

                clicked = true;
            } else if (menuItem.getItemId() == R.id.context_rem_queue) {
                actionMode.finish();

                // Descending order again, so removing row i never shifts rows still to be checked.
                // Each match tells the player its id and position, then drops the row from the
                // list and the view.
                for (int i = arraylist.size(); i >= 0; i--) {

                    if (mMultiSelector.isSelected(i, 0)) {
                        MusicPlayer.removeTrackAtPosition(arraylist.get(i).id,i);
                        arraylist.remove(i);
                        notifyItemRemoved(i);


                    }

                }
                mMultiSelector.clearSelections();
                clicked = true;

            }
            return clicked;
        }

        @Override
        public void onDestroyActionMode(ActionMode actionMode) {
            super.onDestroyActionMode(actionMode);
        }
    };




    /**
     * Static, so it is shared by every adapter instance. It is set from the player's queue
     * position at construction, and row taps and removals refresh the row it names.
     */
    public static int currentlyPlayingPosition;
    private List<Song> arraylist;
    /**
     * Ids of arraylist in list order, rebuilt by the constructor and by updateDataSet.
     */
    private long[] songIDs;
    /*Context of the activity using this adapter*/
    private AppCompatActivity mContext;
    /**
     * Read once at construction. ItemHolder checks it against 5 for the mask, and onBindViewHolder
     * checks it against 0 for the VU meter.
     */
    private int nowPlayingTheme;



    /**
     * Keeps the given list itself, so removals made here are seen through the caller's reference
     * too.
     */
    public BaseQueueAdapter(AppCompatActivity context, List<Song> list) {
        arraylist = list;
        mContext = context;
        songIDs = getSongIds();
        currentlyPlayingPosition = MusicPlayer.getQueuePosition();
        nowPlayingTheme = PreferencesUtility.getInstance(mContext).getNowPlayingIndex();
    }


    /**
     * As a SwappingHolder built with mMultiSelector, the row can have its selected look toggled by
     * the selector.
     */
    public class ItemHolder extends SwappingHolder implements View.OnClickListener, View.OnLongClickListener {


        protected TextView title;
        protected TextView artist;
        protected ImageView albumArt;
        protected ImageView popupMenu;
        protected ImageView mask;
        protected ImageView playAnim;
        private VuMeterView visualizer;
        private CardView cardView;


        public ItemHolder(View view) {
            super(view, mMultiSelector);

            title = (TextView) view.findViewById(R.id.song_title);
            artist = (TextView) view.findViewById(R.id.song_artist);
            albumArt = (ImageView) view.findViewById(R.id.albumArt);
            mask = (ImageView) view.findViewById(R.id.album_art_mask_queue);
            popupMenu = (ImageView) view.findViewById(R.id.popup_menu);
            playAnim = (ImageView) view.findViewById(R.id.anim_play);
            visualizer = (VuMeterView) view.findViewById(R.id.visualizer);
            cardView = (CardView) view.findViewById(R.id.queue_cardview);
            // The card view is optional in the row layout; when present, it is made flat and
            // see-through.
            if (cardView != null) {
                cardView.setCardBackgroundColor(Color.TRANSPARENT);
                cardView.setCardElevation(0);
            }

            // the mask is only shown for now-playing theme 5
            if (nowPlayingTheme == 5) {
                mask.setVisibility(View.VISIBLE);
            } else {
                mask.setVisibility(View.GONE);
            }
            view.setOnClickListener(this);
            view.setOnLongClickListener(this);
        }

        @Override
        public void onClick(View view) {



            // tapSelection returns true when selection mode takes the tap to toggle this row, so
            // playback changes only when no selection is active.
            if (!mMultiSelector.tapSelection(this)) {

                Handler handler = new Handler();
                // Waits 100 ms before changing the queue position, then another 50 ms before
                // refreshing rows, so the refresh comes after setQueuePosition.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {



                        // The adapter position is read when the runnable runs, not at tap time.
                        MusicPlayer.setQueuePosition(getAdapterPosition());

                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // Rebinds the row stored as currentlyPlayingPosition and the
                                // tapped row, so each re-checks the player's current audio id.
                                notifyItemChanged(currentlyPlayingPosition);
                                notifyItemChanged(getAdapterPosition());

                            }
                        },50);
                    }
                },100);

            }
        }

        @Override
        public boolean onLongClick(View view) {
            // Only a long press made while not selectable starts the action mode and selects this
            // row. Later long presses return false.
            if (!mMultiSelector.isSelectable()) {
                mContext.startSupportActionMode(mActionModeCallback);
                mMultiSelector.setSelectable(true);
                mMultiSelector.setSelected(this, true);
                return true;
            }

            return false;
        }
    }







    @Override
    public ItemHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // The parent is passed with attachToRoot false, so the row gets the parent's layout params
        // without being added to it yet.
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_queue, viewGroup, false);
        return new ItemHolder(v);
    }

    @Override
    public void onBindViewHolder(ItemHolder itemHolder, int position) {

        Song localItem = arraylist.get(position);
        itemHolder.title.setText(localItem.title);
        itemHolder.artist.setText(localItem.artistName);

        // Rows are matched by the player's current audio id, not by position, so every queue entry
        // with the same song id gets the marker.
        if (MusicPlayer.getCurrentAudioId() == localItem.id) {

            if (MusicPlayer.isPlaying()) {

                // theme 0 uses the VU meter, the others a blinking play icon
                if (nowPlayingTheme == 0) {
                    if (itemHolder.visualizer != null) {
                        itemHolder.visualizer.setVisibility(View.VISIBLE);
                    }
                } else {
                    Animation startAnimation = AnimationUtils.loadAnimation(mContext, R.anim.blinking_animation);
                    if (itemHolder.playAnim != null) {
                        itemHolder.playAnim.setVisibility(View.VISIBLE);
                        if (startAnimation != null) {
                            itemHolder.playAnim.startAnimation(startAnimation);
                        }
                    }
                }

            }

        } else {
            // Rows that are not current hide the marker. Theme 0 uses INVISIBLE, which keeps the
            // meter's space; the other themes use GONE.
            if (nowPlayingTheme == 0) {
                if (itemHolder.visualizer != null) {
                    itemHolder.visualizer.setVisibility(View.INVISIBLE);
                }
            } else {
                if (itemHolder.playAnim != null) {
                    itemHolder.playAnim.setVisibility(View.GONE);

                }
            }
        }

        // The album art URI is built from the album id. resetViewBeforeLoading clears a recycled
        // row's old image, and a failed load shows the fallback drawable.
        ImageLoader.getInstance().displayImage(TimberUtils.getAlbumArtUri(localItem.albumId).toString() , itemHolder.albumArt, new DisplayImageOptions.Builder()
                        .cacheInMemory(true)
                        .showImageOnFail(R.drawable.bcg_guiter)
                        .resetViewBeforeLoading(true)
                        .build()
        );


        // The popup handlers read the row's current position when the popup is opened.
        setOnPopupMenuListener(itemHolder);

    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows.
        return (null != arraylist ? arraylist.size() : 0);
    }

    /**
     * Only swaps the list and ids; callers must send their own notify calls.
     */
    public void updateDataSet(List<Song> arraylist) {
        this.arraylist = arraylist;
        this.songIDs = getSongIds();
    }

    /**
     * position is read from the holder when the popup is opened, and every menu action indexes
     * arraylist with it.
     */
    private void setOnPopupMenuListener(ItemHolder itemHolder) {

        itemHolder.popupMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final int position = itemHolder.getAdapterPosition();
                PopupMenu menu = new PopupMenu(mContext, v);
                menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        switch (item.getItemId()) {
                            case R.id.popup_song_play:
                                // getSongIds is rebuilt from the current list, so playAll receives
                                // the whole queue and starts at the chosen row.
                                MusicPlayer.playAll(mContext, getSongIds(), position, -1, TimberUtils.IdType.NA, false);
                                break;
                            case R.id.popup_song_play_next:
                                long[] ids = {arraylist.get(position).id};
                                MusicPlayer.playNext(mContext, ids, -1, TimberUtils.IdType.NA);
                                break;
                            case R.id.popup_song_addto_playlist:
                                AddPlaylistDialog.newInstance(arraylist.get(position)).show(mContext.getSupportFragmentManager(), "ADD_PLAYLIST");
                                break;
                            case R.id.remove_from_list:
                                removeSong(position);
                                break;
                            case R.id.popup_song_goto_album:
                                NavigationUtils.goToAlbum(mContext, arraylist.get(position).albumId);
                                break;
                            case R.id.popup_song_goto_artist:
                                NavigationUtils.goToArtist(mContext, arraylist.get(position).artistId);
                                break;
                            case R.id.popup_song_youtube:

                                String fileName = arraylist.get(position).title;
                                mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.youtube.com/results?search_query=" + Uri.encode(fileName))));
                                break;
                            case R.id.popup_set_ringtone:

                                // On API 23 and above, writing system settings needs permission.
                                // Without it the user is sent to grant it, and no ringtone is set.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                    if (!Settings.System.canWrite(mContext)) {
                                        NavigationUtils.askWritePermission(mContext);
                                        return false;
                                    }
                                    MusicPlayer.setRingtone(mContext, arraylist.get(position).path, arraylist.get(position).title,arraylist.get(position).artistName);
                                } else {
                                    MusicPlayer.setRingtone(mContext, arraylist.get(position).path, arraylist.get(position).title,arraylist.get(position).artistName);
                                }


                                break;
                            case R.id.popup_cut:

                                String filePath = String.valueOf(arraylist.get(position).path);
                                NavigationUtils.navigateToRingtoneEditor(mContext,filePath);
                                break;
                        }
                        // Returns false for every item, including handled ones.
                        return false;
                    }
                });
                menu.inflate(R.menu.popup_playing_queue);
                menu.show();
            }
        });
    }


    /**
     * Copies ids in list order; an empty or null list gives an empty array.
     */
    public long[] getSongIds() {
        long[] ret = new long[getItemCount()];
        for (int i = 0; i < getItemCount(); i++) {
            ret[i] = arraylist.get(i).id;
        }
        return ret;
    }

    public Song getSongAt(int position) {
        return arraylist.get(position);
    }

    /**
     * Changes only the list. songIDs and the view are not updated here.
     */
    public void addSongTo(int position, Song song) {
        arraylist.add(position, song);
    }

    public void removeSongAt(int i) {
        arraylist.remove(i);
    }

    /**
     * The title is captured when the dialog opens, but the song is looked up by position again
     * only when OK is pressed.
     */
    private void removeSong(final int position) {


        final String name = arraylist.get(position).title;

        new IosAlertDialog(mContext)
                .setTitle("Remove")
                .setMsg("Remove " + name + " from queue list ?")
                .setRightButton("Cancel", null)
                .setLeftButton("OK", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        // The player removes the track by id, then the same position is dropped
                        // from the list.
                        MusicPlayer.removeTrack(arraylist.get(position).id);

                        arraylist.remove(position);
                        // The whole list is redrawn, and the stored playing row is refreshed as
                        // well.
                        notifyDataSetChanged();
                        notifyItemChanged(currentlyPlayingPosition);

                        updateDataSet(arraylist);


                        Sneaker.with(mContext)
                                .setMessage("Song removed from list !", R.color.colorTextWhite)
                                .setDuration(4000)
                                .autoHide(true)
                                .setHeight(80)
                                .sneak(Color.parseColor("#55000000"));

                    }
                })
                .show();




    }



}
