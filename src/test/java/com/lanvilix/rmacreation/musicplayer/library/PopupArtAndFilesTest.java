/*
 * Robolectric tests that drive MainActivity over a sample folder prepared by Launcher. Each test
 * switches the main fragment's view pager to a tab, then clicks rows, popup items or menu items.
 * It checks the effects in started intents, the media store, files on disk, the player queue and
 * toasts. setUp rebuilds the folder, device and activity before every test. The page and popup
 * helpers idle the main looper after each action so posted work finishes before the assertions.
 * Within a test, steps change shared state (deleting and retagging files), so later steps depend
 * on the rows earlier ones left behind.
 */
package com.lanvilix.rmacreation.musicplayer.library;

import android.app.Activity;
import android.app.Application;
import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.lanvilix.rmacreation.musicplayer.MusicPlayer;
import com.lanvilix.rmacreation.musicplayer.R;
import com.lanvilix.rmacreation.musicplayer.TestSupport;
import com.lanvilix.rmacreation.musicplayer.activities.MainActivity;
import com.lanvilix.rmacreation.musicplayer.dataloaders.AlbumLoader;
import com.lanvilix.rmacreation.musicplayer.dataloaders.SongLoader;
import com.lanvilix.rmacreation.musicplayer.fragments.MainFragment;
import com.lanvilix.rmacreation.musicplayer.models.Song;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.tag.FieldKey;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import stubs.launcher.Launcher;
import stubs.launcher.ShadowMediaScanner;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Song popup items, album art from a picked image, the My Files listing. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowMediaScanner.class)
public class PopupArtAndFilesTest {
    /**
     * Robolectric's application, used as the context for the loaders and for content resolver
     * queries.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Folder holding the sample mp3 files; tests delete, read and add files in it by name.
     */
    private File dir;
    private MainActivity a;

    @Before
    public void setUp() throws Exception {
        // The folder must exist before setUpDevice registers it, and the activity is built only
        // afterwards so its loaders see the songs.
        dir = Launcher.sampleFolder();
        Launcher.setUpDevice(dir);
        a = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Lets the activity's initial loading settle before any test looks at a page.
        Launcher.idle(5000);
    }

    /**
     * Switches the pager without animation, idles so the page's fragment gets created, then finds
     * that fragment by the tag a FragmentPagerAdapter gives its pages ("android:switcher:" plus
     * pager id plus ":" plus index) and returns its root view.
     */
    private View page(int index) {
        MainFragment main = (MainFragment) a.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        ((ViewPager) main.getView().findViewById(R.id.viewpager)).setCurrentItem(index, false);
        Launcher.idle(1000);
        return main.getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewpager + ":" + index).getView();
    }

    /**
     * Opens the row's popup, runs the item by id, idles, then takes the next started activity off
     * the shadow's queue. The result is null when the item starts none; callers that ignore it
     * (ringtone, delete, play) check side effects instead.
     */
    private Intent popup(RecyclerView rv, int row, int item) {
        rv.findViewHolderForAdapterPosition(row).itemView.findViewById(R.id.popup_menu).performClick();
        ShadowPopupMenu.getLatestPopupMenu().getMenu().performIdentifierAction(item, 0);
        Launcher.idle(500);
        return shadowOf(a).getNextStartedActivity();
    }

    @Test
    public void songPopupItemsReachTheirEffect() throws Exception {
        RecyclerView rv = (RecyclerView) page(1).findViewById(R.id.recyclerview);
        // The loader returns the songs in the order given in the trailing comment, so index 1
        // matches row 1 of the Songs list.
        Song night = SongLoader.getAllSongs(app).get(1); // Morning Light, Night Drive, River Song
        // Content URI of the song, expected both as the shared stream and as the default ringtone.
        String uri = ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, night.id).toString();
        Intent i = popup(rv, 1, R.id.popup_song_goto_album);
        assertEquals("navigate_album", i.getAction());
        assertEquals(night.albumId, i.getLongExtra("album_id", -1));
        i = popup(rv, 1, R.id.popup_song_goto_artist);
        assertEquals("navigate_artist", i.getAction());
        assertEquals(night.artistId, i.getLongExtra("artist_id", -1));
        assertTrue(popup(rv, 1, R.id.popup_song_youtube).getDataString().contains("youtube.com/results?search_query=Night"));
        i = popup(rv, 1, R.id.popup_song_cut);
        assertEquals("com.lanvilix.rmacreation.musicplayer.RingdroidEditActivity", i.getComponent().getClassName());
        assertEquals(night.path, i.getDataString());
        // Share starts a chooser, so the send intent itself is read from the chooser's
        // EXTRA_INTENT.
        i = popup(rv, 1, R.id.song_share).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(uri, i.getParcelableExtra(Intent.EXTRA_STREAM).toString());
        // Setting the ringtone starts no activity; its effect is read back through
        // RingtoneManager.
        popup(rv, 1, R.id.set_ringtone);
        assertEquals(uri, String.valueOf(RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_RINGTONE)));

        // Playing row 0 first fills the queue with the three songs, so the delete below can be
        // seen shrinking it to 2.
        popup(rv, 0, R.id.popup_song_play);
        popup(rv, 0, R.id.delete_song);
        // bt_left is the dialog's confirming button.
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_left).performClick();
        Launcher.idle(500);
        // The delete is checked four ways: the file is gone, and the queue, the loader and the
        // adapter each drop to 2.
        assertFalse(new File(dir, "morning.mp3").exists());
        assertEquals(2, MusicPlayer.getQueueSize()); // the deleted song leaves the queue
        assertEquals(2, SongLoader.getAllSongs(app).size());
        assertEquals(2, rv.getAdapter().getItemCount());

        // With Morning Light deleted, row 0 holds Night Drive, so night.id and night.path still
        // describe the song being edited.
        popup(rv, 0, R.id.edit_tag); // now Night Drive
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        ((EditText) dialog.findViewById(R.id.edit_title)).setText("Night Ride");
        dialog.findViewById(R.id.bt_left).performClick();
        // The tag edit completes off the main thread; poll the media store until the new title
        // shows.
        TestSupport.waitFor(100, () -> SongLoader.getSongForID(app, night.id).title.equals("Night Ride"));
        assertEquals("Night Ride", SongLoader.getSongForID(app, night.id).title);
        // Reads the tag back from the file with jaudiotagger, proving the file changed and not
        // only the media store row.
        assertEquals("Night Ride", AudioFileIO.read(new File(night.path)).getTag().getFirst(FieldKey.TITLE));
        Launcher.idle(600);
        assertEquals("Tags Changed !", ShadowToast.getTextOfLatestToast());

        // river.mp3 is removed from disk while its media store row stays, so row 1 still lists
        // River Song; confirming its tag dialog unchanged must report failure.
        assertTrue(new File(dir, "river.mp3").delete()); // a file that cannot be written is not reported changed
        popup(rv, 1, R.id.edit_tag);
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_left).performClick();
        // String.valueOf turns a missing toast (null) into text, so the poll compares safely until
        // the toast arrives.
        TestSupport.waitFor(100, () -> "Tags not changed !".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        assertEquals("Tags not changed !", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aPickedImageBecomesTheArtOfAnAlbumWithoutArt() throws Exception {
        // the image loader outlives a test: bind it to this app, whose fail drawable the fragment compares
        ImageLoader.getInstance().destroy();
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(app));
        // Mounted storage plus StatFs figures with free blocks, so a free-space query on external
        // storage returns a nonzero amount while the art is saved.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 50000, 50000);
        RecyclerView albums = (RecyclerView) page(2).findViewById(R.id.recyclerview);
        // Opening the first album shows the screen whose menu carries update_albumart.
        albums.findViewHolderForAdapterPosition(0).itemView.performClick();
        Launcher.idle(500);
        // Id of that same first album, the key of the art row expected below.
        long albumId = AlbumLoader.getAllAlbums(app).get(0).id;
        shadowOf(a).clickMenuItem(R.id.update_albumart);
        // First pick: a content URI the resolver has no row for; the second pick below must still
        // work afterwards.
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/images/media/999"))); // no such image: nothing changes
        shadowOf(a).clickMenuItem(R.id.update_albumart);
        File png = new File(dir, "art.png");
        // Copies a real PNG from the app's resources so the picked file holds decodable image
        // data.
        Files.copy(new File("src/main/res/drawable/bg_one.png").toPath(), png.toPath());
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(png)));
        // Per-album art row in the media store, keyed by album id.
        Uri art = ContentUris.withAppendedId(Uri.parse("content://media/external/audio/albumart"), albumId);
        // Polls until the art row for the album appears.
        TestSupport.waitFor(100, () -> app.getContentResolver().query(art, null, null, null, null).getCount() > 0);
        try (Cursor c = app.getContentResolver().query(art, new String[]{"_data"}, null, null, null)) {
            assertTrue("album art row", c.moveToFirst());
            // The row must point at a non-empty file on disk.
            assertTrue(new File(c.getString(0)).length() > 0);
        }
    }

    @Test
    public void myFilesListsTheFolderOnceAfterTheTabIsLeft() {
        // Creates one folder under external storage before the My Files tab first loads, so its
        // listing should hold exactly one entry.
        new File(Environment.getExternalStorageDirectory(), "Music").mkdirs();
        assertEquals(1, ((ListView) page(5).findViewById(R.id.listview)).getAdapter().getCount());
        // Leaving to tab 0 and coming back reloads the tab; the count must stay 1, with no entries
        // added twice.
        page(0);
        assertEquals(1, ((ListView) page(5).findViewById(R.id.listview)).getAdapter().getCount());
    }
}
