/*
 * Tests the file browser on tab 5 over a tree built in external storage. folder() is overridden so
 * device set-up sees Music with two mp3 files and a text file, while the storage root holds
 * readme.txt and an empty folder. A @Before step starts the activity and keeps the browser's view
 * and its ListView. Tests open entries by name as item clicks, then check playback, toasts, the
 * queue and the folder label.
 */
package com.lanvilix.rmacreation.musicplayer.library;

import android.os.Environment;
import android.view.ActionMode;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.lanvilix.rmacreation.musicplayer.MusicPlayer;
import com.lanvilix.rmacreation.musicplayer.R;
import com.lanvilix.rmacreation.musicplayer.dataloaders.SongLoader;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import stubs.launcher.Launcher;
import stubs.launcher.ShadowMediaScanner;

import static org.junit.Assert.*;

/** My Files (FileBrowser) over external storage: Music/ with two songs and a text file, an empty folder. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowMediaScanner.class)
public class MyFilesTabTest extends LibraryTestBase {
    private File root;
    private View browser;
    private ListView files;

    @Override
    File folder() throws Exception {
        // The root is external storage; Music is returned so device set-up works with the two
        // songs.
        root = Environment.getExternalStorageDirectory();
        File music = new File(root, "Music");
        music.mkdirs();
        Launcher.makeMp3(music, "a.mp3", "Morning Light", "Aria Band", "First Album", "Pop", 1, 100);
        Launcher.makeMp3(music, "b.mp3", "Night Drive", "Blue Motors", "Roads", "Rock", 1, 100);
        // A non-song file beside the songs; the Music listing checked below names only the two mp3
        // files.
        new File(music, "notes.txt").createNewFile();
        new File(root, "readme.txt").createNewFile();
        new File(root, "Empty").mkdir();
        return music;
    }

    @Before
    public void openMyFiles() {
        // Tab 5 is the file browser.
        browser = page(start(), 5).getView();
        files = (ListView) browser.findViewById(R.id.listview);
    }

    private List<String> names() {
        List<String> n = new ArrayList<>();
        for (int i = 0; i < files.getAdapter().getCount(); i++) n.add((String) files.getAdapter().getItem(i));
        // Sorted so the checks do not depend on listing order.
        Collections.sort(n);
        return n;
    }

    @SuppressWarnings("unchecked")
    private void open(String name) {
        // The position is looked up by name in the ArrayAdapter, so the name must be listed.
        int i = ((ArrayAdapter<String>) files.getAdapter()).getPosition(name);
        // The click passes a fresh row view with both position and id set to i.
        files.performItemClick(files.getAdapter().getView(i, null, files), i, i);
        Launcher.idle(500);
    }

    private String folderShown() {
        return ((TextView) browser.findViewById(R.id.text1)).getText().toString();
    }

    @Test
    public void listsAFolderPlaysAFileAndQueuesTheSelection() {
        assertEquals(Arrays.asList("Empty", "Music", "readme.txt"), names());
        open("Music");
        assertEquals(new File(root, "Music").toString(), folderShown());
        assertEquals(Arrays.asList("a.mp3", "b.mp3"), names());
        open("b.mp3");
        assertTrue(MusicPlayer.isPlaying());
        assertEquals("Night Drive", MusicPlayer.getTrackName());

        files.setItemChecked(1, true); // a selection closed unused is not carried into the next
        ((ActionMode) ReflectionHelpers.getField(files, "mChoiceActionMode")).finish();
        // A fresh selection of both files goes to the queue.
        files.setItemChecked(0, true);
        files.setItemChecked(1, true);
        ActionMode mode = ReflectionHelpers.getField(files, "mChoiceActionMode");
        mode.getMenu().performIdentifierAction(R.id.context_add_to_queue, 0);
        Launcher.idle(300);
        long[] queue = MusicPlayer.getQueue();
        // The queue holds the playing b.mp3 plus the two added entries; those two cover both songs
        // the loader knows.
        assertEquals(3, queue.length);
        List<Long> added = Arrays.asList(queue[1], queue[2]);
        for (long id : ids(SongLoader.getAllSongs(app))) assertTrue(added.contains(id));
    }

    @Test
    public void emptyFoldersAndOtherFilesAreRefusedAndBackGoesUp() {
        open("Empty");
        // An empty folder shows a toast instead of opening.
        assertEquals("Folder is Empty", ShadowToast.getTextOfLatestToast());
        open("readme.txt");
        assertEquals("can't play this type of file", ShadowToast.getTextOfLatestToast());
        // A text file shows a toast and starts no playback.
        assertFalse(MusicPlayer.isPlaying());
        open("Music");
        // A back key down on the browser view goes up one folder, to the storage root.
        browser.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(root.toString(), folderShown());
        assertEquals(Arrays.asList("Empty", "Music"), names());
    }
}
