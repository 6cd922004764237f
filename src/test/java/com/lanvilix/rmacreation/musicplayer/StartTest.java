/*
 * Checks that the main screen lists the songs on the device. A second tagged file is added beside
 * the one from TestSupport.oneSongFolder, the device is set up from that folder, MainActivity is
 * launched, and after idling the screen text must contain both titles.
 */
package com.lanvilix.rmacreation.musicplayer;

import com.lanvilix.rmacreation.musicplayer.activities.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;

import stubs.launcher.Launcher;
import stubs.launcher.ShadowMediaScanner;

import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowMediaScanner.class)
public class StartTest {

    @Test
    public void mainActivityShowsTheSongsOfTheFolder() throws Exception {
        File dir = TestSupport.oneSongFolder();
        Launcher.makeMp3(dir, "b.mp3", "Night Drive", "Blue Motors", "Roads", "Rock", 1, 100);
        Launcher.setUpDevice(dir);
        // setup() runs the activity through create, start and resume; the long idle then gives
        // loading time to finish before the text is read.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Launcher.idle(6000);
        String text = Launcher.screenText(activity);
        assertTrue(text, text.contains("Morning Light") && text.contains("Night Drive"));
    }
}
