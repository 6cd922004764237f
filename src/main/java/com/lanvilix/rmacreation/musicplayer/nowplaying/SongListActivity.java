/*
 * Shows the player's current queue as a list and keeps it in step with the player. onCreate builds
 * the list through initQueue, and a track change reloads it from MusicPlayer's queue.
 * restartLoader reloads only when the player's id order differs from the adapter's. initQueue is
 * static and works with any Activity and RecyclerView; when the drag setting is on, each move in
 * the list is also applied to the player's queue.
 */
package com.lanvilix.rmacreation.musicplayer.nowplaying;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;

import com.lanvilix.rmacreation.musicplayer.MusicPlayer;
import com.lanvilix.rmacreation.musicplayer.R;
import com.lanvilix.rmacreation.musicplayer.activities.BaseActivity;
import com.lanvilix.rmacreation.musicplayer.adapters.PlayingQueueAdapter;
import com.lanvilix.rmacreation.musicplayer.dataloaders.SongLoader;
import com.lanvilix.rmacreation.musicplayer.models.Song;
import com.lanvilix.rmacreation.musicplayer.utils.PreferencesUtility;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * The side menu's "Playing Queue List": the queue, tap to jump, drag to reorder.
 */
public class SongListActivity extends BaseActivity {
    private PlayingQueueAdapter mAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_queue);
        mAdapter = initQueue(this, (RecyclerView) findViewById(R.id.queue_list));
    }

    @Override
    public void onMetaChanged() {
        super.onMetaChanged();
        reloadQueue();
    }

    @Override
    public void restartLoader() {
        super.restartLoader();
        // a dragged row has moved in the list already: a reload would break the drag
        if (!Arrays.equals(MusicPlayer.getQueue(), mAdapter.getSongIds())) reloadQueue();
    }

    private void reloadQueue() {
        // Rebuilds every Song from the queued ids, one lookup per id, and redraws all rows.
        mAdapter.updateDataSet(getQueueSongs(this));
        mAdapter.notifyDataSetChanged();
    }

    public static ArrayList<Song> getQueueSongs(Context context) {
        ArrayList<Song> songs = new ArrayList<>();
        // Keeps queue order; a duplicate id gives a duplicate row, and an empty queue gives an
        // empty list.
        for (long id : MusicPlayer.getQueue()) songs.add(SongLoader.getSongForID(context, id));
        return songs;
    }

    /** Fills recyclerView with the queue; rows can be dragged when the drag setting is on. */
    public static PlayingQueueAdapter initQueue(Activity activity, RecyclerView recyclerView) {
        final PlayingQueueAdapter adapter = new PlayingQueueAdapter(activity, getQueueSongs(activity));
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        recyclerView.setAdapter(adapter);
        // Opens the list at the playing track.
        recyclerView.scrollToPosition(MusicPlayer.getQueuePosition());
        if (PreferencesUtility.getInstance(activity).getDragNDropValue()) {
            // Only up and down drags are allowed; swipe directions are 0, so rows cannot be swiped
            // away and onSwiped stays empty.
            new ItemTouchHelper(new ItemTouchHelper.SimpleCallback(ItemTouchHelper.UP | ItemTouchHelper.DOWN, 0) {
                @Override
                public boolean onMove(RecyclerView rv, RecyclerView.ViewHolder from, RecyclerView.ViewHolder to) {
                    int f = from.getAdapterPosition(), t = to.getAdapterPosition();
                    Song song = adapter.getSongAt(f);
                    // Removes and then inserts at the target. For example, with [A,B,C,D,E], f=1
                    // and t=3, removing gives [A,C,D,E] and inserting gives [A,C,D,B,E].
                    adapter.removeSongAt(f);
                    adapter.addSongTo(t, song);
                    // Moves the row from f to t without rebinding it, so the dragged view stays
                    // under the finger.
                    adapter.notifyItemMoved(f, t);
                    // Applies the same move to the player's queue so its order matches the list;
                    // restartLoader then finds them equal and skips a reload.
                    MusicPlayer.moveQueueItem(f, t);
                    adapter.endSelection(); // the long press that starts a drag also started a selection
                    return true;
                }

                @Override
                public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
                }
            }).attachToRecyclerView(recyclerView);
        }
        return adapter;
    }
}
