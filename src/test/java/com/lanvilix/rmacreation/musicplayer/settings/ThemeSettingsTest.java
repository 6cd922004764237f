/*
 * Checks how the theme picker and the settings screen shape the main screen. ChangeTheme stores a
 * choice in PreferencesUtility and in default SharedPreferences (image paths under keys such as
 * IMGPATH_LABEL), then finishes and starts MainActivity. The test renders MainActivity's main_bg
 * image to read a colour from it. MainActivity's back press rotates built-in backgrounds according
 * to the open counter, and the settings switch decides whether the toolbar shows shuffle.
 * ChangeTheme.constan.photoMap is static state that outlives a test, so setUp clears it first.
 */
package com.lanvilix.rmacreation.musicplayer.settings;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.support.v7.widget.Toolbar;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.lanvilix.rmacreation.musicplayer.R;
import com.lanvilix.rmacreation.musicplayer.TestSupport;
import com.lanvilix.rmacreation.musicplayer.activities.ChangeTheme;
import com.lanvilix.rmacreation.musicplayer.activities.MainActivity;
import com.lanvilix.rmacreation.musicplayer.activities.SettingsActivity;
import com.lanvilix.rmacreation.musicplayer.utils.PreferencesUtility;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import stubs.launcher.Launcher;
import stubs.launcher.ShadowMediaScanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.lanvilix.rmacreation.musicplayer.TestSupport.settle;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = ShadowMediaScanner.class)
public class ThemeSettingsTest {
    PreferencesUtility prefs;
    SharedPreferences shared;

    @Before
    public void setUp() throws Exception {
        // Cleared before anything reads it, since a photo picked in an earlier test would
        // otherwise still be held here.
        ChangeTheme.constan.photoMap = null;
        Launcher.setUpDevice(TestSupport.oneSongFolder());
        prefs = PreferencesUtility.getInstance(RuntimeEnvironment.getApplication());
        shared = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        Robolectric.buildActivity(MainActivity.class).setup();   // first run: the themes open from here
        settle(10);
    }

    /** Opens the main screen as the intent says and returns the colour near the corner of its background. */
    static int background(Intent intent) throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        settle(20);
        Drawable d = ((ImageView) main.findViewById(R.id.main_bg)).getDrawable();
        assertNotNull(d);
        // A layered drawable is reduced to its top layer, the one painted last, so the sample
        // shows what is visible.
        if (d instanceof LayerDrawable) d = ((LayerDrawable) d).getDrawable(((LayerDrawable) d).getNumberOfLayers() - 1);
        // Drawing into a 40x40 bitmap and reading pixel (2, 2) samples the corner whatever the
        // drawable's own size; GraphicsMode NATIVE makes the draw produce real pixels.
        Bitmap b = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        d.setBounds(0, 0, 40, 40);
        d.draw(new Canvas(b));
        return b.getPixel(2, 2);
    }

    static void assertColour(int expected, int actual) {
        // Red, green and blue must each be within 15 of the expected value; alpha is ignored, and
        // the failure message is the actual colour in hex. The margin lets a re-encoded or scaled
        // image still match.
        assertTrue(Integer.toHexString(actual), Math.abs(Color.red(expected) - Color.red(actual)) < 16
                && Math.abs(Color.green(expected) - Color.green(actual)) < 16 && Math.abs(Color.blue(expected) - Color.blue(actual)) < 16);
    }

    static ChangeTheme openThemes() {
        return Robolectric.buildActivity(ChangeTheme.class).setup().get();
    }

    /** Clicks option i of the theme list and returns the main-screen intent it started. */
    static Intent choose(ChangeTheme theme, int i) {
        ((ViewGroup) theme.findViewById(R.id.theme_list)).getChildAt(i).performClick();
        // Choosing an option both finishes the picker and starts the main screen; the returned
        // intent is that start, ready for background().
        assertTrue(theme.isFinishing());
        Intent main = shadowOf(theme).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        return main;
    }

    @Test
    public void choosingAGradientOrAGalleryPhotoIsStoredAndShownOnTheMainScreen() throws Exception {
        // Gradient 2 sets background value 6 and mode 1, and writes an image file whose path is
        // stored under IMGPATH_LABEL.
        Intent main = choose(openThemes(), 6);   // Gradient 2
        assertEquals(6, prefs.getBgValue());
        assertEquals(1, prefs.getBgModeValue());
        assertTrue(new File(shared.getString("IMGPATH_LABEL", "")).exists());
        assertColour(0xFFD87A4B, background(main));

        // A solid 300x200 blue image gives one colour to expect anywhere on the photo background.
        File png = new File(Files.createTempDirectory("pics").toFile(), "photo.png");
        Bitmap photo = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        photo.eraseColor(0xFF2040C0);
        try (FileOutputStream out = new FileOutputStream(png)) { photo.compress(Bitmap.CompressFormat.PNG, 100, out); }
        ChangeTheme theme = openThemes();
        ((ViewGroup) theme.findViewById(R.id.theme_list)).getChildAt(11).performClick();
        // Option 11 asks for a gallery image through ACTION_PICK for a result instead of
        // finishing; receiveResult returns the PNG's file URI as if it had been picked.
        Intent pick = shadowOf(theme).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(theme).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
        // A gallery photo is stored as value 99, kept in the static photoMap, and written to a
        // file ending bg_photo.jpg under IMGPATH_LABEL_CLEAR.
        assertEquals(99, prefs.getBgValue());
        assertNotNull(ChangeTheme.constan.photoMap);
        assertTrue(shared.getString("IMGPATH_LABEL_CLEAR", "").endsWith("bg_photo.jpg"));
        assertColour(0xFF2040C0, background(shadowOf(theme).getNextStartedActivity()));
    }

    @Test
    public void backgroundRotatesOnExitOnlyForBuiltInsAndABadPhotoIsRefused() throws Exception {
        // image 3 chosen, open counter 2: exit moves to the next image
        choose(openThemes(), 2);
        // Option 2 stores value 2 with image bg_3.jpeg; with the open counter at 2, a back press
        // moves the value to 1 and the image to bg_two.jpg.
        assertEquals(2, prefs.getBgValue());
        assertTrue(shared.getString("IMGPATH_LABEL_99", "").endsWith("bg_3.jpeg"));
        prefs.setAppOpenValue(2);
        settle(3);
        Robolectric.buildActivity(MainActivity.class).setup().get().onBackPressed();
        assertEquals(1, prefs.getBgValue());
        assertTrue(shared.getString("IMGPATH_LABEL_99", "").endsWith("bg_two.jpg"));
        // gradient mode, counter 4
        choose(openThemes(), 5);
        prefs.setAppOpenValue(4);
        settle(3);
        Robolectric.buildActivity(MainActivity.class).setup().get().onBackPressed();
        // In gradient mode with counter 4, the exit sets value 8 and raises the counter to 5.
        assertEquals(8, prefs.getBgValue());
        assertEquals(5, prefs.getAppOpenValue());
        // night and a gallery photo stay
        choose(openThemes(), 10);
        prefs.setAppOpenValue(1);
        settle(3);
        Robolectric.buildActivity(MainActivity.class).setup().get().onBackPressed();
        // Night, option 10, keeps value 15 on exit and leaves photoMap null.
        assertEquals(15, prefs.getBgValue());
        assertNull(ChangeTheme.constan.photoMap);
        // Mode 0 with value 99, the state after a gallery photo, is left unchanged by exit.
        prefs.setBgModeValue(0);
        prefs.setBgValue(99);
        Robolectric.buildActivity(MainActivity.class).setup().get().onBackPressed();
        assertEquals(99, prefs.getBgValue());
        // a picked file that is no image is refused; the choice stays
        ChangeTheme theme = openThemes();
        ((ViewGroup) theme.findViewById(R.id.theme_list)).getChildAt(11).performClick();
        shadowOf(theme).receiveResult(shadowOf(theme).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(File.createTempFile("not", ".jpg"))));
        // An empty temp file named .jpg cannot be decoded; the picker shows a toast, stays open
        // and keeps the stored value 99.
        assertEquals("Could not open this image", ShadowToast.getTextOfLatestToast());
        assertFalse(theme.isFinishing());
        assertEquals(99, prefs.getBgValue());
    }

    @Test
    public void turningOffTheShuffleSwitchHidesShuffleOnTheMainScreen() throws Exception {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        settle(3);
        // Opened without an intent, the main screen shows shuffle before the switch is touched.
        assertTrue(menuShuffleVisible(null));
        settings.findViewById(R.id.switch_show_shuffle).performClick();
        settle(3);
        assertFalse(prefs.getShuffleSwitchValue());
        settings.onBackPressed();
        // Back from settings starts MainActivity, and the screen opened from that intent hides the
        // shuffle item.
        assertFalse(menuShuffleVisible(shadowOf(settings).getNextStartedActivity()));
    }

    /**
     * A null intent gives a plain launch; visibility is read from the shuffle item in the
     * toolbar's menu after settling.
     */
    static boolean menuShuffleVisible(Intent intent) throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        settle(5);
        return ((Toolbar) main.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_shuffle).isVisible();
    }
}
