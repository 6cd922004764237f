/*
 * Covers how MainActivity starts. The first run seeds a background image, equalizer presets and a
 * Favourites playlist. The storage and audio permission flow and the intent actions that pick the
 * first fragment are also checked. setUp prepares a device with a single song folder; start()
 * launches MainActivity and idles through Launcher before returning, and shown() reads whichever
 * fragment sits in fragment_container. Permission answers come from Robolectric's shadows and are
 * delivered by calling onRequestPermissionsResult directly.
 */
package com.lanvilix.rmacreation.musicplayer.start;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lanvilix.rmacreation.musicplayer.MusicPlayer;
import com.lanvilix.rmacreation.musicplayer.R;
import com.lanvilix.rmacreation.musicplayer.TestSupport;
import com.lanvilix.rmacreation.musicplayer.activities.MainActivity;
import com.lanvilix.rmacreation.musicplayer.activities.NowPlayingActivity;
import com.lanvilix.rmacreation.musicplayer.dataloaders.AlbumLoader;
import com.lanvilix.rmacreation.musicplayer.dataloaders.ArtistLoader;
import com.lanvilix.rmacreation.musicplayer.dataloaders.PlaylistLoader;
import com.lanvilix.rmacreation.musicplayer.equalizer.EqPreset;
import com.lanvilix.rmacreation.musicplayer.equalizer.PresetDatabaseHandler;
import com.lanvilix.rmacreation.musicplayer.fragments.AlbumDetailFragment;
import com.lanvilix.rmacreation.musicplayer.fragments.ArtistDetailFragment;
import com.lanvilix.rmacreation.musicplayer.fragments.MainFragment;
import com.lanvilix.rmacreation.musicplayer.fragments.QueueFragment;
import com.lanvilix.rmacreation.musicplayer.models.Playlist;
import com.lanvilix.rmacreation.musicplayer.utils.Helpers;
import com.lanvilix.rmacreation.musicplayer.utils.PreferencesUtility;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import stubs.launcher.Launcher;
import stubs.launcher.ShadowMediaScanner;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Start, first run, permission flow, intent actions. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowMediaScanner.class)
public class AppStartTest {
    /**
     * Both permissions are denied or granted together, and each result array gives one entry per
     * permission in this order.
     */
    private static final String[] PERMS = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO};
    private File dir;
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        dir = TestSupport.oneSongFolder();
        Launcher.setUpDevice(dir);
    }

    private MainActivity start(Intent intent) {
        MainActivity a = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        Launcher.idle(5000);
        return a;
    }

    private Fragment shown(MainActivity a) {
        return a.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    @Test
    public void firstRunSeedsBackgroundPresetsAndFavourites() throws Exception {
        MainActivity a = start(null);
        ImageView background = (ImageView) shown(a).getView().findViewById(R.id.main_bg);
        assertTrue(TestSupport.waitFor(150, () -> background.getDrawable() != null)); // the default background shows at once
        // The first run writes a non-empty bg_1.jpeg into the folder from Helpers.getUltimateFile
        // and stores the path of an existing image under IMGPATH_LABEL.
        assertTrue(new File(Helpers.getUltimateFile(a), "bg_1.jpeg").length() > 0);
        assertTrue(new File(PreferenceManager.getDefaultSharedPreferences(a).getString("IMGPATH_LABEL", "")).exists());
        assertFalse(PreferencesUtility.getInstance(a).getFirstRunValue());
        List<String> presets = new ArrayList<>();
        for (EqPreset p : new PresetDatabaseHandler(a).getAllEqPresets()) presets.add(p.get_presetName());
        // The presets must come back with exactly these names in exactly this order, User first.
        assertEquals("[User, Speaker(Loud), Full Bass, Full Treble, Full Bass & Treble]", presets.toString());
        List<String> playlists = new ArrayList<>();
        for (Playlist p : PlaylistLoader.getPlaylists(a, false)) playlists.add(p.name);
        assertEquals("[Favourites]", playlists.toString());
        assertTrue(a.findViewById(R.id.drawerlayout).isShown());
        // The side menu holds 10 entries, the positions SideMenuTest taps.
        assertEquals(10, ((ListView) a.findViewById(R.id.lv_drawer)).getAdapter().getCount());
        assertTrue(shown(a) instanceof MainFragment);
    }

    @Test
    public void firstRunOnApi22ShowsTheMenuAndSeeds() {
        // Reporting API 22, before Android's runtime permissions, the start must still show the
        // side menu, clear the first-run flag and seed all five presets.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 22);
        MainActivity a = start(null);
        assertTrue(a.findViewById(R.id.drawerlayout).isShown());
        assertFalse(PreferencesUtility.getInstance(a).getFirstRunValue());
        assertEquals(5, new PresetDatabaseHandler(a).getAllEqPresets().size());
    }

    @Test
    public void storagePermissionIsAskedAndLoadsWhenGranted() {
        shadowOf(app).denyPermissions(PERMS);
        // With a rationale due, the activity shows its own dialog and no fragment; the dialog's
        // left button leads on to the permission request.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(PERMS[0], true);
        MainActivity a = start(null);
        assertNull(shown(a));
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_left).performClick();
        // The request code is read from the recorded request, so the result below answers whatever
        // code the activity used.
        int code = shadowOf(a).getLastRequestedPermission().requestCode;
        // Granting in the shadow before delivering the result keeps later permission checks
        // consistent with the granted result array.
        shadowOf(app).grantPermissions(PERMS);
        a.onRequestPermissionsResult(code, PERMS, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        Launcher.idle(500);
        assertTrue(shown(a) instanceof MainFragment);

        shadowOf(app).denyPermissions(PERMS);
        // Without a rationale no dialog is clicked; the request is already recorded, and denying
        // both permissions makes the activity finish.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(PERMS[0], false);
        MainActivity b = start(null);
        b.onRequestPermissionsResult(shadowOf(b).getLastRequestedPermission().requestCode, PERMS, new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        assertTrue(b.isFinishing());
    }

    @Test
    public void intentActionsOpenTheirScreen() {
        // navigate_album with the first loaded album's id opens AlbumDetailFragment, which shows
        // that album's name.
        Intent album = new Intent(app, MainActivity.class).setAction("navigate_album")
                .putExtra("album_id", AlbumLoader.getAllAlbums(app).get(0).id);
        MainActivity a = start(album);
        assertTrue(shown(a) instanceof AlbumDetailFragment);
        assertTrue(Launcher.screenText(a).contains("First Album"));

        Intent artist = new Intent(app, MainActivity.class).setAction("navigate_artist")
                .putExtra("artist_id", ArtistLoader.getAllArtists(app).get(0).id);
        // navigate_artist and navigate_queue put ArtistDetailFragment and QueueFragment in the
        // container.
        assertTrue(shown(start(artist)) instanceof ArtistDetailFragment);
        assertTrue(shown(start(new Intent(app, MainActivity.class).setAction("navigate_queue"))) instanceof QueueFragment);

        // navigate_nowplaying keeps MainFragment in the container and starts NowPlayingActivity on
        // top.
        MainActivity np = start(new Intent(app, MainActivity.class).setAction("navigate_nowplaying"));
        assertTrue(shown(np) instanceof MainFragment);
        assertEquals(NowPlayingActivity.class.getName(), shadowOf(np).getNextStartedActivity().getComponent().getClassName());

        // an audio file opened from another app plays and the header shows it; content links are not taken
        assertNotNull(app.getPackageManager().resolveActivity(new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(new File(dir, "a.mp3")), "audio/mpeg"), 0));
        // The package manager resolves these against the manifest: a file: URI of audio/mpeg finds
        // an activity, while a content: URI of the same type does not.
        assertNull(app.getPackageManager().resolveActivity(new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.parse("content://media/external/audio/media/1"), "audio/mpeg"), 0));
        // Opening the file with ACTION_VIEW starts playback, puts the song title in the header and
        // starts NowPlayingActivity.
        MainActivity view = start(new Intent(Intent.ACTION_VIEW, Uri.fromFile(new File(dir, "a.mp3")), app, MainActivity.class));
        assertTrue(MusicPlayer.isPlaying());
        assertEquals("Morning Light", ((TextView) view.findViewById(R.id.song_title)).getText().toString());
        assertEquals(NowPlayingActivity.class.getName(), shadowOf(view).getNextStartedActivity().getComponent().getClassName());
    }
}
