/*
 * Shows the current play queue as rows of title, artist, a now-playing indicator and a popup menu,
 * and mirrors list edits into the MusicPlayer queue. A long press opens a contextual action mode
 * backed by a MultiSelector; while it is open, taps toggle rows, and its menu deletes, shares,
 * queues, adds to a playlist or removes the selected songs. When no selection is open, a tap jumps
 * playback to that row after short delays and then rebinds the old and new rows. The song list is
 * held by reference and changed in place, so list indices are treated as queue indices when tracks
 * are removed.
 */
package com.lanvilix.rmacreation.musicplayer.adapters;

import android.app.Activity;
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
import com.lanvilix.rmacreation.musicplayer.utils.TimberUtils;
import com.bignerdranch.android.multiselector.ModalMultiSelectorCallback;
import com.bignerdranch.android.multiselector.MultiSelector;
import com.bignerdranch.android.multiselector.SwappingHolder;
import com.irozon.sneaker.Sneaker;

import io.gresse.hugo.vumeterlibrary.VuMeterView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Adapter for the playing queue RecyclerView.
 */
public class PlayingQueueAdapter extends RecyclerView.Adapter<PlayingQueueAdapter.ItemHolder> {
    /**
     * The {@link Activity} to use in this {@link PlayingQueueAdapter}
     */
    private Activity mContext;
    /**
     * The {@link List} of {@link Song}'s to use in this {@link PlayingQueueAdapter}
     */
    private List<Song> arraylist;
    /**
     * Set from the player's queue position when the adapter is built; this class only reads it
     * afterwards, to rebind that row after a tap or a removal.
     */
    public int currentlyPlayingPosition;
    /**
     * Shared with every ItemHolder through the SwappingHolder constructor; its selectable flag
     * decides whether a tap toggles selection or starts playback.
     */
    private MultiSelector mMultiSelector = new MultiSelector();
    /**
     * Kept so endSelection can close the mode from outside; onDestroyActionMode does not clear it.
     */
    private ActionMode mActionMode;
    /**
     * Callback for the action mode started by a long press; the super calls let the library base
     * class update the selector when the mode starts and ends.
     */
    private ModalMultiSelectorCallback mActionModeCallback = new ModalMultiSelectorCallback(mMultiSelector){
        @Override
        public boolean onCreateActionMode(final ActionMode actionMode, Menu menu) {
            super.onCreateActionMode(actionMode, menu);
            mActionMode = actionMode;
            // The title is a fixed string; no selection count is put in front of it here.
            actionMode.setTitle(" item(s) selected");
            mContext.getMenuInflater().inflate(R.menu.menu_context_queue, menu);
            return true;
        }
        @Override
        public boolean onActionItemClicked(final ActionMode actionMode, MenuItem menuItem) {
            if (menuItem.getItemId() == R.id.context_delete) {
                actionMode.finish();
                final List<File> files = new ArrayList<>();
                final List<Integer> positions= new ArrayList<>();
                // One slot per list row rather than per selection, so a selected row's id sits at
                // its own index and unselected slots stay 0.
                final long[] ret= new long[getItemCount()];

                // Scans from the end downward, so positions fills in descending order. Example:
                // rows 1 and 3 selected gives positions [3, 1], and removing row 3 first leaves
                // row 1 at index 1.
                for (int i = arraylist.size(); i >= 0; i--) {
                    if (mMultiSelector.isSelected(i, 0)) {
                        String pth = arraylist.get(i).path;
                        files.add(new File(pth));
                        positions.add(i);
                        ret[i]=arraylist.get(i).id;

                    }

                }
                // Nothing is deleted unless OK is pressed; Cancel gets a null listener and only
                // closes the dialog.
                new IosAlertDialog(mContext).setTitle("Confirm Delete").
                        setMsg("Are you sure you want to permanently delete selected item(s) ?")
                        .setRightButton("Cancel", null).setLeftButton("OK",  new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {


                        // Files are deleted first; the queue and list updates run 300 ms later on
                        // the Handler created here, on the thread that handles the click.
                        MusicPlayer.deleteMultiple(mContext, files);
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // Because positions is descending, each removal shifts only rows
                                // already handled, so every stored index still names the intended
                                // row in both the list and the player queue.
                                for (int p=0;p<positions.size();p++){

                                    // ret is indexed by list position, not by p
                                    MusicPlayer.removeTrackAtPosition(ret[positions.get(p)],positions.get(p));
                                    arraylist.remove((int)positions.get(p));
                                    notifyItemRemoved((int)positions.get(p));
                                }
                                // Passes back the same list object, so the data does not change
                                // here.
                                updateDataSet(arraylist);
                                Toast.makeText(mContext, "selected songs have been deleted !", Toast.LENGTH_SHORT).show();
                            }
                        },300);
                    } }).show();
                // Clears the selection right after showing the dialog, before the user answers;
                // the choices are already captured in files, positions and ret.
                mMultiSelector.clearSelections();
                return true;
            }
            else if (menuItem.getItemId() == R.id.context_share) {
                actionMode.finish();
                List<File> files = new ArrayList<>();

                // Same descending scan, collecting only paths, so the files are shared in reverse
                // list order.
                for (int i = arraylist.size(); i >= 0; i--) {
                    if (mMultiSelector.isSelected(i, 0)) {
                        String pth = arraylist.get(i).path;
                        files.add(new File(pth));
                    }

                }

                // Only the share call runs here; the files and the queue stay as they are.
                MusicPlayer.shareMultiple(files, mContext);


                mMultiSelector.clearSelections();
                return true;
            }
            else if (menuItem.getItemId() == R.id.context_add_to_playlist) {
                actionMode.finish();
                // One slot per selected row, filled from the end so the ids keep list order.
                final long[] ret= new long[mMultiSelector.getSelectedPositions().size()];
                int n = ret.length;

                // Example: rows 0, 2 and 5 selected gives n = 3; row 5 goes to ret[2], row 2 to
                // ret[1], row 0 to ret[0].
                for (int i = arraylist.size(); i >= 0; i--) {
                    if (mMultiSelector.isSelected(i, 0)) {
                        ret[--n]=arraylist.get(i).id;

                    }

                }
                // The cast requires the adapter's Activity to be an AppCompatActivity.
                AddPlaylistDialog.newInstance(ret).show(((AppCompatActivity) mContext).getSupportFragmentManager(), "ADD_PLAYLIST");

                mMultiSelector.clearSelections();
                return true;
            }
            else if (menuItem.getItemId() == R.id.context_add_to_queue) {
                actionMode.finish();
                // Same layout as above: the selected rows' ids in list order.
                final long[] ret= new long[mMultiSelector.getSelectedPositions().size()];
                int n = ret.length;

                // Same countdown fill as the playlist branch; n reaches 0 once every selected row
                // is found.
                for (int i = arraylist.size(); i >= 0; i--) {
                    if (mMultiSelector.isSelected(i, 0)) {
                        ret[--n]=arraylist.get(i).id;

                    }

                }
                // The selected rows' ids are appended to the queue.
                MusicPlayer.addToQueue(mContext, ret, -1, TimberUtils.IdType.NA);


                mMultiSelector.clearSelections();
                return true;
            }
            else if (menuItem.getItemId() == R.id.context_select_all) {

                // Marks every row selected and returns without finishing the mode, so another
                // action can follow on the full selection.
                for (int i = 0; i < arraylist.size(); i++) {

                    mMultiSelector.setSelected(i, arraylist.get(i).id, true);
                }

                return true;
            }

            else if (menuItem.getItemId() == R.id.context_rem_queue) {
                actionMode.finish();

                // Removes at once, with no confirmation, and leaves the files on disk. The
                // descending walk keeps each unvisited index valid after a removal, and the same
                // index is passed to the player queue.
                for (int i = arraylist.size(); i >= 0; i--) {
                    if (mMultiSelector.isSelected(i, 0)) {

                        MusicPlayer.removeTrackAtPosition(arraylist.get(i).id,i);
                        arraylist.remove(i);
                        notifyItemRemoved(i);
                    }

                }
                Toast.makeText(mContext, "selected songs removed from queue !", Toast.LENGTH_SHORT).show();


                mMultiSelector.clearSelections();
                return true;
            }

            // Returning false for other items reports them as not handled by this mode.
            return false;}
        @Override
        public void onDestroyActionMode(ActionMode actionMode) {
            super.onDestroyActionMode(actionMode);
        }
    };

    /**
     * Constructor to initialize the Data set for {@link PlayingQueueAdapter}
     *
     * @param context   The {@link Activity}
     * @param arraylist The {@link List} of {@link Song}'s
     */
    public PlayingQueueAdapter(final Activity context, final List<Song> arraylist) {
        // Keeps the caller's list object itself; later removals here change that same list.
        this.arraylist = arraylist;
        mContext = context;
        currentlyPlayingPosition = MusicPlayer.getQueuePosition();
    }

    @Override
    public ItemHolder onCreateViewHolder(final ViewGroup viewGroup, final int i) {
        // With a null parent, the row root's layout parameters are not applied against the
        // RecyclerView.
        final View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_playing_queue, null);
        return new ItemHolder(v);
    }

    @Override
    public void onBindViewHolder(final ItemHolder itemHolder, final int i) {
        final Song localItem = arraylist.get(i);
        itemHolder.title.setText(localItem.title);
        itemHolder.artist.setText(localItem.artistName);

        // A row counts as playing when its song id equals the current audio id, so repeated copies
        // of one song all match. While that song is paused, this branch changes no views, and the
        // row keeps whatever state its recycled views had.
        if (MusicPlayer.getCurrentAudioId() == localItem.id) {
            if (MusicPlayer.isPlaying()) {
                itemHolder.vuMeterView.setVisibility(View.GONE);
                // The blinking animation is loaded on every bind of the playing row and started on
                // the indicator.
                Animation startAnimation = AnimationUtils.loadAnimation(mContext, R.anim.blinking_animation);

                if (itemHolder.playAnim != null) {
                    itemHolder.playAnim.setVisibility(View.VISIBLE);
                    if(startAnimation!=null){
                        itemHolder.playAnim.startAnimation(startAnimation);
                    }
                }
            }
        } else {
            itemHolder.vuMeterView.setVisibility(View.GONE);
            itemHolder.playAnim.setVisibility(View.INVISIBLE);
        }


        // The listener is reattached on each bind; the row's position is read only when the menu
        // button is tapped.
        setOnPopupMenuListener(itemHolder);
    }

    private void setOnPopupMenuListener(final ItemHolder itemHolder) {
        itemHolder.menu.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View v) {
                // Captured once when the popup opens and used by every menu action below.
                final int position = itemHolder.getAdapterPosition();
                final PopupMenu menu = new PopupMenu(mContext, v);
                menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(final MenuItem item) {
                        switch (item.getItemId()) {
                            case R.id.popup_song_goto_album:
                                NavigationUtils.goToAlbum(mContext, arraylist.get(position).albumId);
                                break;
                            case R.id.popup_song_goto_artist:
                                NavigationUtils.goToArtist(mContext, arraylist.get(position).artistId);
                                break;
                            case R.id.popup_song_addto_playlist:
                                AddPlaylistDialog.newInstance(arraylist.get(position)).show(((AppCompatActivity) mContext).getSupportFragmentManager(), "ADD_PLAYLIST");
                                break;
                            case R.id.popup_song_play:

                                // Restarts playback with the whole list's ids in their current
                                // order, beginning at this row.
                                MusicPlayer.playAll(mContext, getSongIds(), position, -1, TimberUtils.IdType.NA, false);
                                break;
                            case R.id.popup_song_play_next:
                                // playNext takes an array, so the single id is wrapped.
                                final long[] ret = {(arraylist.get(position)).id};
                                MusicPlayer.playNext(mContext, ret, -1, TimberUtils.IdType.NA);
                                break;
                            case R.id.popup_song_youtube:
                                final String fileName = arraylist.get(position).title;
                                // Opens a web search for the song title; Uri.encode keeps spaces
                                // and symbols intact in the query.
                                mContext.startActivity(new Intent(
                                        Intent.ACTION_VIEW,
                                        Uri.parse("http://www.youtube.com/results?search_query=" + Uri.encode(fileName))
                                ));

                                break;

                            case R.id.remove_from_list:
                                removeSong(position);
                                break;
                            case R.id.popup_cut:
                                final String filePath = String.valueOf(arraylist.get(position).path);
                               NavigationUtils.navigateToRingtoneEditor(mContext,filePath);
                                break;


                            case R.id.popup_set_ringtone:
                                // From Android 6.0 on, setting a ringtone needs the user-granted
                                // write-settings permission; without it the user is sent to grant
                                // it, and this tap sets nothing.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                    if (!Settings.System.canWrite(mContext)) {
                                       NavigationUtils.askWritePermission(mContext);
                                    } else {
                                        MusicPlayer.setRingtone(mContext, arraylist.get(position).path, arraylist.get(position).title
                                                , arraylist.get(position).artistName);
                                    }
                                } else {
                                    MusicPlayer.setRingtone(mContext, arraylist.get(position).path, arraylist.get(position).title
                                            , arraylist.get(position).artistName);
                                }

                                break;

                        }

                        // Returns false even for handled items.
                        return false;
                    }
                });


                menu.inflate(R.menu.popup_playing_queue);
                menu.show();

            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return (null != arraylist ? arraylist.size() : 0);
    }

    /**
     * Only swaps the reference and does not notify; the caller must trigger any refresh.
     */
    public void updateDataSet(List<Song> arraylist) {
        this.arraylist = arraylist;

    }

    /** Drops the selection and ends the selection mode, if one is open. */
    public void endSelection() {
        mMultiSelector.clearSelections();
        if (mActionMode != null) mActionMode.finish();
    }

    /**
     * @return An array of {@link Song} ID's
     */
    public long[] getSongIds() {

        // Uses getItemCount so a null list gives an empty array instead of failing.
        final long[] ret = new long[getItemCount()];
        for (int i = 0; i < getItemCount(); i++) {
            ret[i] = arraylist.get(i).id;
        }
        return ret;
    }

    /**
     * Function to get a {@link Song} in the given position
     *
     * @param i The position id
     * @return The {@link Song} in the given position
     */
    public Song getSongAt(int i) {
        return arraylist.get(i);
    }

    /**
     * Function to add a {@link Song} in the given position
     *
     * @param i    The position
     * @param song The {@link Song} to be added
     */
    public void addSongTo(int i, Song song) {
        // Changes only the adapter's list: no notify and no player queue update.
        arraylist.add(i, song);
    }

    /**
     * Function to remove a {@link Song} in the given position
     *
     * @param i The position id
     */
    public void removeSongAt(int i) {
        // Like addSongTo, the player queue is not touched here.
        arraylist.remove(i);
    }

    /**
     * The position comes from the popup, so the dialog acts on whatever row sits at that index
     * when OK is pressed.
     */
    private void removeSong(final int position) {
        final String name = arraylist.get(position).title;
        new IosAlertDialog(mContext).setTitle("Remove").setMsg("Remove " + name + " from list ?")
                .setRightButton("Cancel", null).
                setLeftButton("OK", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        // Unlike the multi-select removal, this removes the track by id alone and
                        // then refreshes the whole list.
                        MusicPlayer.removeTrack(arraylist.get(position).id);
                        arraylist.remove(position);
                        notifyDataSetChanged();
                        notifyItemChanged(currentlyPlayingPosition);
                        updateDataSet(arraylist);
                        // Shows a brief confirmation banner that hides itself after 4000 ms.
                        Sneaker.with(mContext).setMessage("Song removed from list !", R.color.colorTextWhite)
                                .setDuration(4000).autoHide(true).setHeight(80).sneak(Color.parseColor("#55000000"));

                    }

                }).show();
    }

    /**
     * A ViewHolder class to be used in this {@link PlayingQueueAdapter}
     */
    public class ItemHolder extends SwappingHolder implements View.OnClickListener, View.OnLongClickListener {
        /**
         * The {@link TextView} title of the item
         */
        protected TextView title;

        /**
         * The {@link TextView} artist of the item
         */
        protected TextView artist;

        /**
         * The album art {@link ImageView} of the item
         */
        protected ImageView albumArt;

        /**
         * The popup menu button in the item
         */
        protected ImageView menu;

        /**
         * The now-playing indicator in the item
         */
        protected ImageView playAnim;

        private CardView cardView;
        private VuMeterView vuMeterView;

        /**
         * Constructor to initialize the UI Widgets in the item
         *
         * @param view The view layout of the item
         */
        public ItemHolder(final View view) {
            // Passing the shared selector lets SwappingHolder change the row's look while it is
            // selected.
            super(view, mMultiSelector);
            title = (TextView) view.findViewById(R.id.song_title);
            artist = (TextView) view.findViewById(R.id.song_artist);
            albumArt = (ImageView) view.findViewById(R.id.albumArt);
            menu = (ImageView) view.findViewById(R.id.popup_menu);
            playAnim = (ImageView) view.findViewById(R.id.anim_play);
            cardView = (CardView) view.findViewById(R.id.queue_cardview);
            // The card is styled only when the layout contains one.
            if (cardView != null) {
                cardView.setCardBackgroundColor(Color.parseColor("#15ffffff"));
                cardView.setCardElevation(0);
            }
            vuMeterView = (VuMeterView) view.findViewById(R.id.vumeter);
            view.setOnClickListener(this);
            view.setOnLongClickListener(this);

        }

        @Override
        public void onClick(View v) {
            // tapSelection returns true when selection mode handled the tap, for example by
            // toggling this row; only an unhandled tap changes playback. After 100 ms the player
            // jumps to this row, and 50 ms later the previously recorded row and this row are
            // rebound so their indicators update.
            if (!mMultiSelector.tapSelection(this)) {
                final Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        MusicPlayer.setQueuePosition(getAdapterPosition());
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                notifyItemChanged(currentlyPlayingPosition);
                                notifyItemChanged(getAdapterPosition());
                            }
                        }, 50);
                    }
                }, 100);


            }

        }

        @Override
        public boolean onLongClick(View view) {
            // Starts selection mode only once; while it is already open the long press returns
            // false and is not consumed.
            if (!mMultiSelector.isSelectable()) {
                ((AppCompatActivity) mContext).startSupportActionMode(mActionModeCallback);
                mMultiSelector.setSelectable(true);
                // The pressed row becomes the first selected item.
                mMultiSelector.setSelected(this, true);


                return true;
            } else {
                return false;
            }
        }
    }
}
