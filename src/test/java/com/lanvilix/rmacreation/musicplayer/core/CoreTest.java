/*
 * Base for the core tests. Before each test it clears the history singleton, makes AsyncTasks run
 * inline, writes three tagged files, sets up the device from that folder, binds MusicPlayer to its
 * service and looks up the three song ids by title. Subclasses use a, b and c as song ids, all()
 * as a queue in that order, and titles() to compare song lists as one space-joined string.
 */
package com.lanvilix.rmacreation.musicplayer.core;

import android.content.Context;

import com.lanvilix.rmacreation.musicplayer.MusicPlayer;
import com.lanvilix.rmacreation.musicplayer.dataloaders.PlayHistory;
import com.lanvilix.rmacreation.musicplayer.dataloaders.SongLoader;
import com.lanvilix.rmacreation.musicplayer.models.Song;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import stubs.launcher.Launcher;
import stubs.launcher.ShadowMediaScanner;

/** Three tagged songs on the media-store stand-in and a bound MusicService. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowMediaScanner.class)
public abstract class CoreTest {
    Context ctx;
    File dir;
    long a, b, c; // Alpha (album First Album, track 2, longest), Bravo (same album, track 1), Charlie (Roads, Rock)

    @Before
    public void setUpDevice() throws Exception {
        // the history singleton outlives Robolectric's per-test application (setUpDevice drops the preferences one)
        ReflectionHelpers.setStaticField(PlayHistory.class, "sInstance", null);
        // Runnable::run executes each task on the calling thread, so the work is finished by the
        // time the setter returns.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run); // e.g. sort-order setters write in a task
        ctx = RuntimeEnvironment.getApplication();
        dir = Files.createTempDirectory("music").toFile();
        Launcher.makeMp3(dir, "a.mp3", "Alpha", "Aria Band", "First Album", "Pop", 2, 300);
        Launcher.makeMp3(dir, "b.mp3", "Bravo", "Aria Band", "First Album", "Pop", 1, 100);
        Launcher.makeMp3(dir, "c.mp3", "Charlie", "Blue Motors", "Roads", "Rock", 1, 200);
        Launcher.setUpDevice(dir);
        MusicPlayer.bindToService(ctx, null);
        // Runs queued work so the service binding has landed before the ids are looked up and the
        // tests call MusicPlayer.
        Launcher.idle(100);
        a = id("Alpha");
        b = id("Bravo");
        c = id("Charlie");
    }

    /**
     * Returns -1 if no song has that title; the three titles in this set-up are distinct.
     */
    long id(String title) {
        for (Song s : SongLoader.getAllSongs(ctx)) if (s.title.equals(title)) return s.id;
        return -1;
    }

    long[] all() {
        return new long[]{a, b, c};
    }

    static String titles(List<Song> songs) {
        StringBuilder sb = new StringBuilder();
        // The length check keeps a leading space out: [Alpha, Bravo] gives "Alpha Bravo", and an
        // empty list gives "".
        for (Song s : songs) sb.append(sb.length() == 0 ? "" : " ").append(s.title);
        return sb.toString();
    }
}
