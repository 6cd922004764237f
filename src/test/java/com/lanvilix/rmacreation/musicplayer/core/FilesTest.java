/*
 * Tests MusicPlayer's file actions on the three-song set-up. Deleting removes the files, their
 * library rows and their queue entries. Sharing wraps an ACTION_SEND or ACTION_SEND_MULTIPLE
 * intent in a chooser carrying content URIs built from song ids. Setting a ringtone uses the
 * library entry for a known path and first adds a row for an unknown file. uri() builds the
 * external audio URI for an id, and sent() unwraps the intent inside the next started chooser.
 */
package com.lanvilix.rmacreation.musicplayer.core;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.provider.MediaStore;

import com.lanvilix.rmacreation.musicplayer.MusicPlayer;
import com.lanvilix.rmacreation.musicplayer.dataloaders.SongLoader;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.util.Arrays;

import stubs.launcher.Launcher;

import static com.lanvilix.rmacreation.musicplayer.utils.TimberUtils.IdType.NA;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class FilesTest extends CoreTest {

    private Uri uri(long id) {
        return ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, id);
    }

    @Test
    public void deleteRemovesFilesRowsAndQueueEntries() {
        // Alpha at position 0 is current when the files are deleted.
        MusicPlayer.playAll(ctx, all(), 0, -1, NA, false);
        MusicPlayer.deleteMultiple(ctx, Arrays.asList(new File(dir, "a.mp3"), new File(dir, "c.mp3")));
        Launcher.idle(500); // the queue entries go after the queue screens' own removals
        assertFalse(new File(dir, "a.mp3").exists() || new File(dir, "c.mp3").exists());
        // Only Bravo is left, so the queue shrinks to it and the current track moves onto it,
        // since the playing Alpha was removed.
        assertEquals("Bravo", titles(SongLoader.getAllSongs(ctx)));
        assertArrayEquals(new long[]{b}, MusicPlayer.getQueue());
        assertEquals("Bravo", MusicPlayer.getTrackName());
    }

    @Test
    public void shareOneOrManyStartsAChooser() {
        Activity activity = Robolectric.setupActivity(Activity.class); // callers pass their activity
        MusicPlayer.shareSingle(activity, new File(dir, "b.mp3").getPath());
        Intent send = sent(activity);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The path is matched back to song b's id, so the stream is its content URI, not a file
        // URI.
        assertEquals(uri(b), send.getParcelableExtra(Intent.EXTRA_STREAM));
        MusicPlayer.shareMultiple(Arrays.asList(new File(dir, "a.mp3"), new File(dir, "c.mp3")), activity);
        send = sent(activity);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
        // The URIs come back in the same order as the given files.
        assertEquals(Arrays.asList(uri(a), uri(c)), send.getParcelableArrayListExtra(Intent.EXTRA_STREAM));
    }

    private Intent sent(Activity activity) {
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    @Test
    public void setRingtoneUsesTheSongOrAddsTheFile() throws Exception {
        MusicPlayer.setRingtone(ctx, new File(dir, "b.mp3").getPath(), "Bravo", "Aria Band");
        assertEquals(uri(b), RingtoneManager.getActualDefaultRingtoneUri(ctx, RingtoneManager.TYPE_RINGTONE));
        File cut = Launcher.makeMp3(dir, "cut.mp3", "Cut", "Aria Band", "First Album", "Pop", 3, 50); // not scanned
        MusicPlayer.setRingtone(ctx, cut.getPath(), "Cut", MediaStore.UNKNOWN_STRING);
        long id = MusicPlayer.getSongIdfromPath(cut.getPath(), ctx);
        // A new row gets an id beyond the three set-up songs, which shows setRingtone inserted the
        // file before using it.
        assertTrue(id > c);
        assertEquals(uri(id), RingtoneManager.getActualDefaultRingtoneUri(ctx, RingtoneManager.TYPE_RINGTONE));
    }
}
