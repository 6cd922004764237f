// The app's start here (not a test): runs Stylo in Robolectric over a folder of audio files.
// mvn test -Dtest=Launcher -Dmusic=<folder> [-Daction=navigate_nowplaying]; without -Dmusic it makes three
// tagged MP3 files itself. It prints the text on screen and saves a PNG of it to target/screen.png.
package stubs.launcher;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanvilix.rmacreation.musicplayer.MusicService;
import com.lanvilix.rmacreation.musicplayer.activities.MainActivity;
import com.lanvilix.rmacreation.musicplayer.dataloaders.AlbumLoader;
import com.lanvilix.rmacreation.musicplayer.dataloaders.ArtistLoader;
import com.lanvilix.rmacreation.musicplayer.utils.PreferencesUtility;

import org.jaudiotagger.audio.AudioFile;
import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.tag.FieldKey;
import org.jaudiotagger.tag.Tag;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import stubs.media.MediaStoreProvider;

import static org.robolectric.Shadows.shadowOf;

@RunWith(org.robolectric.RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = ShadowMediaScanner.class)
public class Launcher {

    /** Writes silent MPEG-1 Layer III frames (128 kbit/s, 44.1 kHz, 26 ms each) and tags them. */
    public static File makeMp3(File dir, String name, String title, String artist, String album,
                               String genre, int track, int frames) throws Exception {
        File file = new File(dir, name);
        byte[] frame = new byte[417];
        frame[0] = (byte) 0xFF; frame[1] = (byte) 0xFB; frame[2] = (byte) 0x90; frame[3] = (byte) 0x64;
        try (FileOutputStream out = new FileOutputStream(file)) {
            for (int i = 0; i < frames; i++) out.write(frame);
        }
        AudioFile audio = AudioFileIO.read(file);
        Tag tag = audio.getTagOrCreateAndSetDefault();
        tag.setField(FieldKey.TITLE, title);
        tag.setField(FieldKey.ARTIST, artist);
        tag.setField(FieldKey.ALBUM, album);
        tag.setField(FieldKey.GENRE, genre);
        tag.setField(FieldKey.TRACK, String.valueOf(track));
        tag.setField(FieldKey.YEAR, "2020");
        audio.commit();
        return file;
    }

    /** Drops the preferences singleton (it outlives Robolectric's per-test application), registers the media-store
     *  stand-in, filled by a scan of the folder, binds the playback service (Robolectric starts none by itself) and
     *  lets MediaPlayer play any file. */
    public static void setUpDevice(File folder) {
        ReflectionHelpers.setStaticField(PreferencesUtility.class, "sInstance", null);
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO);
        // Every data source here reports a 30000 ms duration with no preparation delay, whatever
        // the file holds, unlike a device's MediaPlayer, which reads the length from the file; the
        // 300-frame sample of about 26 ms a frame lasts about 7.8 s, yet plays as 30 s.
        ShadowMediaPlayer.setMediaInfoProvider((DataSource ds) -> new ShadowMediaPlayer.MediaInfo(30000, 0));
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        MediaStoreProvider.scan(app, folder);
        MusicService service = Robolectric.setupService(MusicService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MusicService.class), service.onBind(null));
    }

    public static File sampleFolder() throws Exception {
        File dir = Files.createTempDirectory("music").toFile();
        makeMp3(dir, "morning.mp3", "Morning Light", "Aria Band", "First Album", "Pop", 1, 300);
        makeMp3(dir, "river.mp3", "River Song", "Aria Band", "First Album", "Pop", 2, 200);
        makeMp3(dir, "night.mp3", "Night Drive", "Blue Motors", "Roads", "Rock", 1, 250);
        return dir;
    }

    public static void idle(long ms) {
        for (long t = 0; t < ms; t += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
        }
    }

    /** The text of the visible views under the activity's window, one a line. */
    public static String screenText(Activity activity) {
        StringBuilder text = new StringBuilder();
        collectText(activity.getWindow().getDecorView(), text);
        return text.toString();
    }

    private static void collectText(View v, StringBuilder out) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) out.append(((TextView) v).getText()).append('\n');
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collectText(((ViewGroup) v).getChildAt(i), out);
    }

    @Test
    public void launch() throws Exception {
        String music = System.getProperty("music", "");
        File folder = music.isEmpty() || music.startsWith("${") ? sampleFolder() : new File(music);
        setUpDevice(folder);
        String action = System.getProperty("action", "");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
        if (!action.isEmpty() && !action.startsWith("${")) intent.setAction(action);
        // navigate_album and navigate_artist open the first album / artist of the library.
        if (action.equals("navigate_album")) intent.putExtra("album_id", AlbumLoader.getAllAlbums(RuntimeEnvironment.getApplication()).get(0).id);
        if (action.equals("navigate_artist")) intent.putExtra("artist_id", ArtistLoader.getAllArtists(RuntimeEnvironment.getApplication()).get(0).id);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        idle(5000);
        Activity shown = controller.get();
        // Robolectric only records the intents passed to startActivity and opens no activity,
        // unlike a device, so an activity that MainActivity starts during its first 5 s has to be
        // built and set up here by hand to be the one shown.
        Intent next = shadowOf(shown).getNextStartedActivity();
        if (next != null) {
            shown = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
            idle(2000);
        }
        View root = shown.getWindow().getDecorView();
        System.out.println("=== " + shown.getClass().getSimpleName() + " ===\n" + screenText(shown));
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File(System.getProperty("png", "target/screen.png"));
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen saved to " + png.getAbsolutePath());
    }
}
