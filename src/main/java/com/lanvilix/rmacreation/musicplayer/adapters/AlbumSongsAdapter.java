/*
 * Lists the songs of one album, with title, duration plus artist and track number, and runs
 * playback, queueing, playlists, sharing, tag editing, ringtones and deletion from these rows. A
 * tap plays the album from that row through songIDs, an id array built from arraylist in the
 * constructor and rebuilt by updateDataSet. A long press starts an action mode through a
 * MultiSelector; after that, taps toggle selection, and the context menu acts on the selected
 * rows. Each row's overflow button opens a popup whose actions use the row position read when the
 * button is tapped. Deletions remove entries from arraylist and then call updateDataSet, so
 * songIDs keeps matching the list.
 */
package com.lanvilix.rmacreation.musicplayer.adapters;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.view.ActionMode;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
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
import com.lanvilix.rmacreation.musicplayer.utils.TimberUtils.IdType;
import com.bignerdranch.android.multiselector.ModalMultiSelectorCallback;
import com.bignerdranch.android.multiselector.MultiSelector;
import com.bignerdranch.android.multiselector.SwappingHolder;
import com.irozon.sneaker.Sneaker;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Recycler view adapter for Albums details
 */

public class AlbumSongsAdapter extends RecyclerView.Adapter<AlbumSongsAdapter.ItemHolder> {

    private AppCompatActivity mContext;

    private List<Song> arraylist;
    /**
     * Holds the ids in the same order as arraylist. playAll indexes into it by row position, so it
     * has to be rebuilt whenever arraylist changes.
     */
    private long[] songIDs;
    private long albumID;
    private Typeface typefaceItalic;

    /**
     * One selector is shared by every row holder and by the action-mode callback, so both see the
     * same set of selected positions.
     */
    private MultiSelector mMultiSelector = new MultiSelector();

    private ModalMultiSelectorCallback mActionModeCallback = new ModalMultiSelectorCallback(mMultiSelector) {

        @Override
        public boolean onCreateActionMode(ActionMode actionMode, Menu menu) {
            super.onCreateActionMode(actionMode, menu);
            actionMode.setTitle(" item(s) selected");
            mContext.getMenuInflater().inflate(R.menu.menu_context, menu);
            return true;
        }

        @Override
        public boolean onActionItemClicked(ActionMode actionMode, MenuItem menuItem) {
            // Files and positions are gathered by scanning from the end, so positions is in
            // descending order. The removal loop below then removes the highest index first, and
            // lower indices stay valid: with rows 1 and 4 selected, positions is [4, 1]; removing
            // 4 and then 1 removes the right songs, whereas removing 1 first would shift the song
            // at 4 down to 3.
            if (menuItem.getItemId() == R.id.context_delete) {
                actionMode.finish();
                final List<File> files = new ArrayList<File>();
                final List<Integer> positions = new ArrayList<>();

                for (int i = arraylist.size(); i >= 0; i--) {
                    if (mMultiSelector.isSelected(i, 0)) {
                        String pth = arraylist.get(i).path;
                        files.add(new File(pth));
                        positions.add(i);
                    }
                }


                // The files are deleted only if OK is pressed; Cancel has no listener and just
                // closes the dialog.
                new IosAlertDialog(mContext).setTitle("Confirm Delete")
                        .setMsg("Are you sure you want to permanently delete selected item(s) ?")
                        .setRightButton("Cancel", null)
                        .setLeftButton("OK", new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                MusicPlayer.deleteMultiple(mContext, files);
                                // The list update is posted to a Handler created on the UI thread
                                // and runs 300 ms after deleteMultiple is called.
                                final Handler mHandler = new Handler();
                                mHandler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        for (int i = 0; i < positions.size(); i++) {
                                            arraylist.remove(positions.get(i).intValue());
                                            notifyItemRemoved(positions.get(i));
                                        }
                                        updateDataSet(arraylist);
                                        Toast.makeText(mContext, "selected songs have been deleted !", Toast.LENGTH_SHORT).show();
                                    }
                                }, 300);

                            }
                        })
                        .show();

                // This runs as soon as the dialog is shown, before the user answers. The dialog
                // still acts on the original selection because files and positions were already
                // captured.
                mMultiSelector.clearSelections();
                return true;

            } else if (menuItem.getItemId() == R.id.context_share) {
                // Sharing needs no confirmation; the selected files are gathered in reverse list
                // order and passed on together.
                actionMode.finish();
                List<File> files = new ArrayList<File>();
                for (int i = arraylist.size(); i >= 0; i--) {
                    if (mMultiSelector.isSelected(i, 0)) {
                        String pth = arraylist.get(i).path;

                        files.add(new File(pth));

                    }
                }
                MusicPlayer.shareMultiple(files, mContext);
                mMultiSelector.clearSelections();
                return true;
            } else if (menuItem.getItemId() == R.id.context_add_to_playlist) {
                actionMode.finish();
                // One slot per selected song, filled from the end so the ids keep list order.
                long[] ret = new long[mMultiSelector.getSelectedPositions().size()];
                int n = ret.length;
                // Example: with rows 1 and 4 selected, ret has length 2; i = 4 fills ret[1] and i
                // = 1 fills ret[0], giving the ids of rows 1 and 4 in that order.
                for (int i = arraylist.size(); i >= 0; i--) {
                    if (mMultiSelector.isSelected(i, 0)) {
                        ret[--n] = arraylist.get(i).id;
                    }
                }

                AddPlaylistDialog.newInstance(ret).show(mContext.getSupportFragmentManager(), "ADD_PLAYLIST");
                mMultiSelector.clearSelections();
                return true;
            } else if (menuItem.getItemId() == R.id.context_select_all) {
                // The action mode is not finished here, so it stays open for a follow-up action on
                // the full selection. Each row is marked by its position together with its song
                // id.
                for (int i = 0; i < arraylist.size(); i++) {
                    mMultiSelector.setSelected(i, arraylist.get(i).id, true);
                }
                return true;

            } else if (menuItem.getItemId() == R.id.context_add_to_queue) {
                actionMode.finish();
                // The array is filled from the end, as for add-to-playlist, and the ids are queued
                // with no source id (-1) and type NA.
                long[] ids = new long[mMultiSelector.getSelectedPositions().size()];
                int n = ids.length;
                for (int i = arraylist.size(); i >= 0; i--) {
                    if (mMultiSelector.isSelected(i, 0)) {
                        ids[--n] = arraylist.get(i).id;
                    }
                }

                MusicPlayer.addToQueue(mContext, ids, -1, IdType.NA);
                mMultiSelector.clearSelections();
                return true;

            } else {

                // Returning false lets menu items this callback does not handle go to other
                // handlers.
                return false;
            }
        }

        @Override
        public void onDestroyActionMode(ActionMode actionMode) {
            super.onDestroyActionMode(actionMode);
        }
    };


    public class ItemHolder extends SwappingHolder implements View.OnClickListener, View.OnLongClickListener {
        protected TextView title;
        protected TextView duration;
        protected TextView trackNumber;
        protected ImageView menu;

        public ItemHolder(View view) {
            // Passing the shared selector ties this holder to the same selection state that the
            // action-mode callback reads.
            super(view, mMultiSelector);
            this.title = (TextView) view.findViewById(R.id.song_title);
            this.duration = (TextView) view.findViewById(R.id.song_duration);
            // typefaceItalic is loaded in the adapter constructor, which runs before any holder is
            // created, so it is already set here.
            this.duration.setTypeface(typefaceItalic);
            this.trackNumber = (TextView) view.findViewById(R.id.trackNumber);

            this.menu = (ImageView) view.findViewById(R.id.popup_menu);
            view.setOnClickListener(this);
            view.setOnLongClickListener(this);
        }

        @Override
        public void onClick(View v) {
            final Handler mHandler = new Handler();
            // In selection mode the tap toggles this row and returns true. Otherwise playback
            // starts 100 ms later from the position read when the Runnable runs, with this album
            // as the source: tapping the third row plays songIDs starting at index 2.
            if (!mMultiSelector.tapSelection(this)) {
                //normal click
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        MusicPlayer.playAll(mContext, songIDs, getAdapterPosition(), albumID, IdType.Album, false);
                    }
                }, 100);

            }
        }

        @Override
        public boolean onLongClick(View v) {
            // Only the first long press does anything: it opens the action mode, turns selection
            // on and selects this row, and returning true consumes the press. While selection is
            // on, the method returns false.
            if (!mMultiSelector.isSelectable()) {
                //normal long click
                mContext.startSupportActionMode(mActionModeCallback);
                mMultiSelector.setSelectable(true);
                mMultiSelector.setSelected(this, true);
                return true;
            }
            return false;

        }
    }

    public AlbumSongsAdapter(AppCompatActivity context, List<Song> arraylist, long albumID) {
        this.arraylist = arraylist;
        mContext = context;
        // The ids are built from the list passed in; a null list gives an empty array, because
        // getItemCount then returns 0.
        songIDs = getSongIds();
        this.albumID = albumID;
        typefaceItalic = Typeface.createFromAsset(mContext.getAssets(), "italic.otf");

    }

    @Override
    public ItemHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_album_song, null);
        return new ItemHolder(v);
    }

    @Override
    public void onBindViewHolder(ItemHolder itemHolder, int i) {
        Song localItem = arraylist.get(i);
        itemHolder.title.setText(localItem.title);
        // The duration is divided by 1000 before formatting, so 215000 becomes 215 seconds; " | "
        // and the artist name are appended.
        itemHolder.duration.setText(TimberUtils.makeShortTimeString(mContext, localItem.duration / 1000) + " | " + localItem.artistName);
        int tracknumber = localItem.trackNumber;
        // A track number of 0 is shown as "-" instead of a number.
        if(tracknumber == 0) {
            itemHolder.trackNumber.setText("-");
        } else {
            itemHolder.trackNumber.setText(String.valueOf(tracknumber));
        }

        // The popup listener is rebound on every bind; it reads the row's current position.
        setOnPopupMenuListener(itemHolder);


    }

    /**
     * Each call installs a new listener on the overflow button and replaces the one from the
     * holder's previous bind.
     */
    private void setOnPopupMenuListener(ItemHolder itemHolder) {
        itemHolder.menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Read once when the button is tapped; every menu action below uses this same
                // index into arraylist and songIDs.
                final int position = itemHolder.getAdapterPosition();
                PopupMenu menu = new PopupMenu(mContext, v);
                menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        switch (item.getItemId()) {
                            case R.id.popup_song_play: {
                                // Unlike a row tap, this plays the album's ids with no source
                                // album id and type NA.
                                MusicPlayer.playAll(mContext, songIDs, position, -1, IdType.NA, false);
                                break;
                            }
                            case R.id.popup_song_play_next: {
                                long[] ids = new long[]{arraylist.get(position).id};
                                MusicPlayer.playNext(mContext, ids, -1, IdType.NA);
                                break;
                            }
                            case R.id.popup_song_goto_album: {
                                NavigationUtils.goToAlbum(mContext, arraylist.get(position).albumId);
                                break;
                            }
                            case R.id.popup_song_goto_artist: {
                                NavigationUtils.goToArtist(mContext, arraylist.get(position).artistId);
                                break;
                            }
                            // The break sits after the block but still ends this case, so it does
                            // not fall through into the playlist case.
                            case R.id.popup_song_cut: {
                                String filePath = arraylist.get(position).path;
                                NavigationUtils.navigateToRingtoneEditor(mContext, filePath);
                            }
                            break;

                            case R.id.popup_song_addto_playlist: {
                                AddPlaylistDialog.newInstance(arraylist.get(position)).show(mContext.getSupportFragmentManager(), "ADD_PLAYLIST");
                                break;
                            }
                            case R.id.popup_song_addto_queue: {
                                long[] id = new long[]{arraylist.get(position).id};
                                MusicPlayer.addToQueue(mContext, id, -1, IdType.NA);
                                break;
                            }

                            // The title is encoded with Uri.encode before being appended to the
                            // query, so spaces and symbols stay inside the search parameter.
                            case R.id.popup_song_youtube: {
                                //get filename on click
                                String fileName = arraylist.get(position).title;
                                //put search_query string into intent and start activity
                                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.youtube.com/results?search_query=" + Uri.encode(fileName)));
                                mContext.startActivity(intent);
                                break;
                            }
                            case R.id.edit_tag: {
                                NavigationUtils.showNoticeDialog(mContext,
                                        arraylist.get(position).title,
                                        arraylist.get(position).albumName,
                                        arraylist.get(position).artistName,
                                        arraylist.get(position).path
                                );

                                break;

                            }
                            case R.id.song_share: {
                                String myPath = arraylist.get(position).path;
                                MusicPlayer.shareSingle(mContext, myPath);
                                break;
                            }
                            case R.id.delete_song: {
                                deleteSong(position);
                                break;
                            }
                            case R.id.set_ringtone: {
                                final String path = arraylist.get(position).path;
                                final String title = arraylist.get(position).title;
                                final String artist = arraylist.get(position).artistName;
                                // From API 23 on, changing system settings needs a permission the
                                // user grants in system settings. Without it, that screen is
                                // requested and no ringtone is set on this tap; older versions set
                                // the ringtone directly.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                    if (!Settings.System.canWrite(mContext)) {
                                        NavigationUtils.askWritePermission(mContext);
                                    } else {
                                        MusicPlayer.setRingtone(mContext, path, title, artist);
                                    }
                                } else {
                                    MusicPlayer.setRingtone(mContext, path, title, artist);
                                }
                                break;
                            }
                        }
                        return false;
                    }
                });
                MenuInflater inflater = menu.getMenuInflater();
                // The menu is inflated after its click listener is attached and before it is
                // shown.
                inflater.inflate(R.menu.popup_song, menu.getMenu());
                menu.show();
            }
        });
    }


    @Override
    public int getItemCount() {
        return ((arraylist != null) ? arraylist.size() : 0);
    }


    /**
     * Copies the song ids in list order into an array whose length equals getItemCount.
     */
    public long[] getSongIds() {
        long[] ret = new long[getItemCount()];
        for (int i = 0; i < getItemCount(); i++) {
            ret[i] = arraylist.get(i).id;
        }
        return ret;
    }


    /**
     * songIDs is rebuilt together with the list so row taps index the current songs. No notify
     * call is made here.
     */
    public void updateDataSet(List<Song> arraylist) {
        this.arraylist = arraylist;
        songIDs = getSongIds();
    }


    /**
     * Asks for confirmation, then on OK starts a media scan of the file's path and removes the
     * song from playback and from this list right away. The file itself and its media record are
     * deleted in the scan callback, so they can be removed after the row has already gone from the
     * list.
     */
    private void deleteSong(final int position) {
        String songName = arraylist.get(position).title;
        final String pth = arraylist.get(position).path;
        new IosAlertDialog(mContext).setTitle("Confirm Delete").setMsg("permanently Delete " + songName + " ?")
                .setRightButton("Cancel", null)
                .setLeftButton("OK", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            // The scan callback supplies the media content URI for the path, which
                            // is used to delete the song's record from the content resolver after
                            // the file is deleted.
                            MediaScannerConnection.scanFile(mContext, new String[]{pth}, null, new MediaScannerConnection.OnScanCompletedListener() {
                                public void onScanCompleted(String pth, Uri uri) {
                                    File file = new File(pth);
                                    file.delete();
                                    mContext.getContentResolver().delete(uri, null, null);

                                }
                            });
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // removeTrack runs before arraylist.remove because it reads the song id at
                        // this position, which would then belong to a different song.
                        MusicPlayer.removeTrack(arraylist.get(position).id);
                        arraylist.remove(position);
                        notifyDataSetChanged();
                        notifyItemChanged(position);
                        // Rebuilds songIDs from the shortened list so later row taps start
                        // playback from the right song.
                        updateDataSet(arraylist);
                        // A notice is shown for 4000 ms on a translucent dark background and then
                        // hides itself.
                        Sneaker.with(mContext)
                                .setMessage("permanently deleted from device !", R.color.colorTextWhite)
                                .setDuration(4000)
                                .autoHide(true)
                                .setHeight(80)
                                .sneak(Color.parseColor("#55000000"));
                    }
                })
                .show();

    }

}
