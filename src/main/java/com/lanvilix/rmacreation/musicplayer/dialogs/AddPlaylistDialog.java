/*
 * Adds songs to a user playlist. The song ids travel in the fragment arguments; onCreateDialog
 * loads the MediaStore playlists without the built-in ones, lists them after a first create-new
 * entry, and either adds the songs to the chosen playlist or opens a name prompt. The prompt
 * creates the playlist through MusicPlayer and adds the songs only when creation returned an id
 * other than -1.
 */
package com.lanvilix.rmacreation.musicplayer.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;

import com.lanvilix.rmacreation.musicplayer.MusicPlayer;
import com.lanvilix.rmacreation.musicplayer.dataloaders.PlaylistLoader;
import com.lanvilix.rmacreation.musicplayer.models.Playlist;
import com.lanvilix.rmacreation.musicplayer.models.Song;

import java.util.List;

/** Picks a user playlist (or makes a new one) and adds the given songs to it. */
public class AddPlaylistDialog extends DialogFragment {

    public static AddPlaylistDialog newInstance(Song song) {
        return newInstance(new long[]{song.id});
    }

    public static AddPlaylistDialog newInstance(long[] songList) {
        AddPlaylistDialog dialog = new AddPlaylistDialog();
        Bundle bundle = new Bundle();
        // Stored in the arguments so the ids are still there when the fragment is recreated.
        bundle.putLongArray("songs", songList);
        dialog.setArguments(bundle);
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Context context = getActivity();
        final long[] songs = getArguments().getLongArray("songs");
        // false leaves out the built-in playlists with negative ids, so every choice is a
        // MediaStore playlist.
        final List<Playlist> playlists = PlaylistLoader.getPlaylists(context, false);
        // Slot 0 is the create entry, so playlist i sits at i + 1: with two playlists, names has 3
        // entries and which 2 maps to playlists.get(1).
        CharSequence[] names = new CharSequence[playlists.size() + 1];
        names[0] = "Create new playlist";
        for (int i = 0; i < playlists.size(); i++) names[i + 1] = playlists.get(i).name;
        return new AlertDialog.Builder(context).setTitle("Add to playlist")
                .setItems(names, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == 0) showCreate(context, songs);
                        else MusicPlayer.addToPlaylist(context, songs, playlists.get(which - 1).id);
                    }
                }).create();
    }

    private static void showCreate(final Context context, final long[] songs) {
        final EditText input = new EditText(context);
        input.setHint("Playlist name");
        new AlertDialog.Builder(context).setTitle("Create new playlist").setView(input)
                .setNegativeButton("Cancel", null)
                .setPositiveButton("Create", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // An id of -1 means no playlist was created, and the songs are then not
                        // added.
                        long id = MusicPlayer.createPlaylist(context, input.getText().toString().trim());
                        if (id != -1) MusicPlayer.addToPlaylist(context, songs, id);
                    }
                }).show();
    }
}
