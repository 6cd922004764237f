/*
 * Tests the music service through MusicPlayer's static calls: stepping through a queue in order
 * and shuffled, removing songs around the current one, stopping at the end of the last song,
 * editing the queue, pausing on headphone unplug according to the setting, passing state changes
 * to MainActivity's listener, and opening audio files from outside the library. Launcher.idle
 * moves time on, which is how the tests let songs play on or finish.
 */
package com.lanvilix.rmacreation.musicplayer.core;

import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.widget.TextView;

import com.lanvilix.rmacreation.musicplayer.MusicPlayer;
import com.lanvilix.rmacreation.musicplayer.R;
import com.lanvilix.rmacreation.musicplayer.activities.MainActivity;
import com.lanvilix.rmacreation.musicplayer.activities.NowPlayingActivity;
import com.lanvilix.rmacreation.musicplayer.listeners.MusicStateListener;
import com.lanvilix.rmacreation.musicplayer.utils.PreferencesUtility;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.File;

import stubs.launcher.Launcher;

import static com.lanvilix.rmacreation.musicplayer.utils.TimberUtils.IdType.NA;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class PlaybackTest extends CoreTest {

    @Test
    public void playsAQueue() {
        // Queue a, b, c starting at position 1, so Bravo plays first.
        MusicPlayer.playAll(ctx, all(), 1, -1, NA, false);
        assertTrue(MusicPlayer.isPlaying());
        assertEquals("Bravo", MusicPlayer.getTrackName());
        MusicPlayer.next();
        assertEquals(c, MusicPlayer.getCurrentAudioId());
        MusicPlayer.previous(ctx, false);
        assertEquals(b, MusicPlayer.getCurrentAudioId());
        Launcher.idle(4000); // more than 3 s played: previous restarts the song
        MusicPlayer.previous(ctx, false);
        Launcher.idle(100);
        assertEquals(b, MusicPlayer.getCurrentAudioId());
        // Restarted, so the position is back near 0 ms.
        assertTrue(MusicPlayer.position() < 1000);
        MusicPlayer.playAll(ctx, all(), 1, -1, NA, true); // shuffled
        MusicPlayer.next();
        // With shuffle on, next moves away from the starting position 1.
        assertNotEquals(1, MusicPlayer.getQueuePosition());
        MusicPlayer.previous(ctx, true); // shuffle: back along the played order
        assertEquals(b, MusicPlayer.getCurrentAudioId());
        // removeTrack returns how many queue entries it removed; Alpha was queued once.
        assertEquals(1, MusicPlayer.removeTrack(a));
        assertArrayEquals(new long[]{b, c}, MusicPlayer.getQueue());
        // Bravo was current and stays current after Alpha, queued before it, is removed.
        assertEquals("Bravo", MusicPlayer.getTrackName());
    }

    @Test
    public void removingKeepsTheCurrentSongOrMovesOn() {
        MusicPlayer.playAll(ctx, all(), 2, -1, NA, false);
        assertFalse(MusicPlayer.removeTrackAtPosition(b, 0)); // id and position disagree
        assertTrue(MusicPlayer.removeTrackAtPosition(a, 0));
        // Removing an entry before the current one shifts the current position down: Charlie moves
        // from 2 to 1.
        assertEquals(1, MusicPlayer.getQueuePosition());
        assertEquals(c, MusicPlayer.getCurrentAudioId());
        MusicPlayer.removeTrack(c); // the current and last one: wraps to the first, still playing
        assertEquals(b, MusicPlayer.getCurrentAudioId());
        assertTrue(MusicPlayer.isPlaying());
        // Removing the only song left empties the queue and stops playback.
        MusicPlayer.removeTrack(b);
        assertEquals(0, MusicPlayer.getQueueSize());
        assertFalse(MusicPlayer.isPlaying());
    }

    @Test
    public void theEndOfTheLastSongStopsThere() {
        MusicPlayer.playAll(ctx, all(), 2, -1, NA, false);
        // Long enough for the last entry to finish; playback stops there instead of wrapping to
        // position 0.
        Launcher.idle(31000);
        assertFalse(MusicPlayer.isPlaying());
        assertEquals(2, MusicPlayer.getQueuePosition());
    }

    @Test
    public void addPlayNextAndMoveEditTheQueue() {
        MusicPlayer.addToQueue(ctx, new long[]{0, c}, -1, NA); // empty queue starts playing; 0 is skipped
        assertTrue(MusicPlayer.isPlaying());
        MusicPlayer.addToQueue(ctx, new long[]{a}, -1, NA);
        // playNext puts b right after the current song c, ahead of a, and skips the 0 id.
        MusicPlayer.playNext(ctx, new long[]{0, b}, -1, NA);
        assertArrayEquals(new long[]{c, b, a}, MusicPlayer.getQueue());
        // Moving c from 0 to 2 shifts b and a down one place, and the current position follows c
        // to 2.
        MusicPlayer.moveQueueItem(0, 2);
        assertArrayEquals(new long[]{b, a, c}, MusicPlayer.getQueue());
        assertEquals(2, MusicPlayer.getQueuePosition());
        MusicPlayer.setQueuePosition(1);
        assertEquals("Alpha", MusicPlayer.getTrackName());
    }

    @Test
    public void headphoneUnplugPausesOnlyWhenEnabled() {
        MusicPlayer.playAll(ctx, all(), 0, -1, NA, false);
        // The setting is read when each broadcast arrives, so flipping it between the two sends
        // changes the outcome.
        PreferencesUtility.getInstance(ctx).setAutoPauseSwitchValue(false);
        ctx.sendBroadcast(new Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
        Launcher.idle(100);
        assertTrue(MusicPlayer.isPlaying());
        PreferencesUtility.getInstance(ctx).setAutoPauseSwitchValue(true);
        ctx.sendBroadcast(new Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
        Launcher.idle(100);
        assertFalse(MusicPlayer.isPlaying());
    }

    @Test
    public void stateChangesReachTheOpenScreen() {
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = c.get();
        Launcher.idle(2000);
        final StringBuilder heard = new StringBuilder();
        // restartLoader hears queue changes, onMetaChanged hears track changes, and
        // onPlaylistChanged hears playlist changes.
        activity.setMusicStateListenerListener(new MusicStateListener() {
            public void restartLoader() { heard.append("queue "); }
            public void onPlaylistChanged() { heard.append("playlist "); }
            public void onMetaChanged() { heard.append("meta "); }
        });
        MusicPlayer.playAll(activity, all(), 0, -1, NA, false);
        MusicPlayer.createPlaylist(activity, "Mix");
        Launcher.idle(100);
        String s = heard.toString();
        assertTrue(s, s.contains("queue") && s.contains("meta") && s.contains("playlist"));
        // changes while another screen covers it are shown when it comes back
        c.pause().stop();
        heard.setLength(0);
        MusicPlayer.next();
        MusicPlayer.createPlaylist(activity, "Later");
        Launcher.idle(100);
        c.restart().resume();
        // next moved playback from Alpha to Bravo while the screen was stopped; after the restart
        // the title view shows Bravo.
        assertEquals("Bravo", ((TextView) activity.findViewById(R.id.song_title)).getText().toString());
        assertTrue(heard.toString(), heard.toString().contains("playlist"));
    }

    @Test
    public void anAudioFileOpenedFromAnotherAppPlays() {
        // A file URI for c.mp3, as another app would send with ACTION_VIEW.
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.fromFile(new File(dir, "c.mp3")));
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, view).setup().get();
        Launcher.idle(1000);
        assertTrue(MusicPlayer.isPlaying());
        assertEquals("Charlie", MusicPlayer.getTrackName());
        // The file is matched to its library song, so the queue holds only Charlie.
        assertArrayEquals(new long[]{c}, MusicPlayer.getQueue());
        Intent next;
        // Goes through every started activity until Now Playing turns up; the loop ends once none
        // are left.
        while ((next = shadowOf(activity).getNextStartedActivity()) != null) {
            if (NowPlayingActivity.class.getName().equals(next.getComponent().getClassName())) return;
        }
        fail("Now Playing not opened");
    }

    @Test
    public void aFileTheLibraryLacksLoadsUnstartedAndPlaysUnderItsName() throws Exception {
        File memo = Launcher.makeMp3(dir, "memo.mp3", "Memo", "Me", "Notes", "Speech", 1, 50); // not scanned
        // The file has no library row, so it loads without starting and without being added to the
        // queue.
        MusicPlayer.openFile(memo.getPath());
        assertFalse(MusicPlayer.isPlaying());
        MusicPlayer.playOrPause();
        assertTrue(MusicPlayer.isPlaying());
        // With no library row, the name comes from the file name, so it starts with memo.
        assertTrue(MusicPlayer.getTrackName().startsWith("memo"));
        assertEquals(0, MusicPlayer.getQueueSize());
    }
}
