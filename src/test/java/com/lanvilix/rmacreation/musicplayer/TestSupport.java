package com.lanvilix.rmacreation.musicplayer;

import android.support.v7.app.AppCompatActivity;

import java.io.File;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import stubs.launcher.Launcher;

/** Set-up and waiting shared by the tests. */
public final class TestSupport {

    /** A folder with one tagged song: a.mp3, Morning Light by Aria Band (First Album, Pop). */
    public static File oneSongFolder() throws Exception {
        File dir = Files.createTempDirectory("music").toFile();
        Launcher.makeMp3(dir, "a.mp3", "Morning Light", "Aria Band", "First Album", "Pop", 1, 100);
        return dir;
    }

    /** Runs the looper for the given rounds while background work (AsyncTask) lands. */
    public static void settle(int rounds) throws InterruptedException {
        for (int i = 0; i < rounds; i++) {
            Thread.sleep(30);
            Launcher.idle(100);
        }
    }

    /** Runs the looper while background work goes on, until done or after tries rounds; returns done. */
    public static boolean waitFor(int tries, BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < tries && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            Launcher.idle(100);
        }
        return done.getAsBoolean();
    }

    /** The song ids the "add to playlist" dialog was opened with. */
    public static long[] playlistDialogIds(AppCompatActivity a) {
        return a.getSupportFragmentManager().findFragmentByTag("ADD_PLAYLIST").getArguments().getLongArray("songs");
    }
}
