/*
 * Drives MainActivity's side menu, the lv_drawer list inside SlideSideMenuTransitionLayout, by
 * clicking entries by position. Most entries start another activity; position 0 swaps in a fresh
 * MainFragment, 7 opens the sleep-timer dialog, 8 starts a store link and 9 shows an About dialog.
 * setUp prepares a one-song device and starts the MainActivity each test uses, and tap() clicks an
 * item with the adapter's own row view and then idles. The last test follows back presses through
 * the background rotation, the open counter in PreferencesUtility, and the rating and feedback
 * dialogs.
 */
package com.lanvilix.rmacreation.musicplayer.start;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.lanvilix.rmacreation.musicplayer.MusicPlayer;
import com.lanvilix.rmacreation.musicplayer.R;
import com.lanvilix.rmacreation.musicplayer.TestSupport;
import com.lanvilix.rmacreation.musicplayer.activities.MainActivity;
import com.lanvilix.rmacreation.musicplayer.dataloaders.SongLoader;
import com.lanvilix.rmacreation.musicplayer.fragments.MainFragment;
import com.lanvilix.rmacreation.musicplayer.utils.PreferencesUtility;
import com.lanvilix.rmacreation.musicplayer.utils.TimberUtils;
import com.lanvilix.rmacreation.musicplayer.widgets.SlideSideMenuTransitionLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;


import stubs.launcher.Launcher;
import stubs.launcher.ShadowMediaScanner;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Side menu: sleep timer, More Apps, About, the rate dialog, background rotation on exit. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowMediaScanner.class)
public class SideMenuTest {
    private MainActivity a;
    private ListView menu;

    @Before
    public void setUp() throws Exception {
        Launcher.setUpDevice(TestSupport.oneSongFolder());
        a = start();
        menu = (ListView) a.findViewById(R.id.lv_drawer);
    }

    private static MainActivity start() {
        MainActivity m = Robolectric.buildActivity(MainActivity.class).setup().get();
        Launcher.idle(5000);
        return m;
    }

    private void tap(int item) {
        // performItemClick needs a row view, so getView builds the one for that position; the
        // position also serves as the id.
        menu.performItemClick(menu.getAdapter().getView(item, null, menu), item, item);
        Launcher.idle(500);
    }

    private static String dialogTitle(Dialog d) {
        // alertTitle is the title view of AlertDialog's layout, used to read the rate and feedback
        // dialog titles.
        return ((TextView) d.findViewById(R.id.alertTitle)).getText().toString();
    }

    private static String text(View v) {
        // Any TextView, including buttons and edit fields, is a leaf contributing its text plus a
        // newline; groups are walked depth first in child order, and other views add nothing.
        if (v instanceof TextView) return ((TextView) v).getText() + "\n";
        StringBuilder out = new StringBuilder();
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) out.append(text(((ViewGroup) v).getChildAt(i)));
        return out.toString();
    }

    @Test
    public void sideMenuItemsOpenTheirScreens() throws Exception {
        // Plays only the first loaded song, from position 0, so the header shows its title and
        // artist.
        MusicPlayer.playAll(a, new long[]{SongLoader.getAllSongs(a).get(0).id}, 0, -1, TimberUtils.IdType.NA, false);
        Launcher.idle(500);
        assertEquals("Morning Light", ((TextView) a.findViewById(R.id.song_title)).getText().toString());
        assertEquals("Aria Band", ((TextView) a.findViewById(R.id.song_artist)).getText().toString());

        Toolbar toolbar = (Toolbar) a.findViewById(R.id.toolbar);
        // The toolbar's image buttons include its navigation button, and clicking them opens the
        // side menu.
        for (int i = 0; i < toolbar.getChildCount(); i++)
            if (toolbar.getChildAt(i) instanceof ImageButton) toolbar.getChildAt(i).performClick();
        Launcher.idle(500);
        assertTrue(((SlideSideMenuTransitionLayout) a.findViewById(R.id.drawerlayout)).isSideMenuOpen());
        assertEquals(View.VISIBLE, menu.getVisibility());

        // Each index is a menu position; null marks entries that start no activity to check here
        // (0, 8, 9 follow below, 7 is the sleep-timer test).
        String[] screens = {null, "RingdroidSelectActivity", "NowPlayingActivity", "SongListActivity", "ChangeTheme",
                "NowPlayingTheme", "SettingsActivity", null, null, null};
        for (int i = 1; i < screens.length; i++) {
            if (screens[i] == null) continue;
            tap(i);
            Intent next = shadowOf(a).getNextStartedActivity();
            assertTrue(menu.getAdapter().getItem(i) + " -> " + next, next.getComponent().getClassName().endsWith("." + screens[i]));
            // Each started screen is built from its own intent, to check it does not finish at
            // once when given that intent.
            Activity screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
            Launcher.idle(1000);
            assertFalse(screens[i], screen.isFinishing());
        }
        // After these taps the side menu is closed again.
        assertFalse(((SlideSideMenuTransitionLayout) a.findViewById(R.id.drawerlayout)).isSideMenuOpen());

        Fragment library = a.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        tap(0);
        Fragment now = a.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        // Position 0 replaces the library fragment with a new MainFragment instance rather than
        // keeping the old one.
        assertTrue(now instanceof MainFragment && now != library);
        tap(8);
        // Position 8 starts an intent whose data is a developer page on Google Play.
        assertTrue(shadowOf(a).getNextStartedActivity().getDataString().startsWith("https://play.google.com/store/apps/developer"));
        tap(9);
        Dialog about = ShadowDialog.getLatestDialog();
        // The About text may sit in any view of the dialog, so the whole decor view tree is
        // gathered.
        assertTrue(about.isShowing() && text(about.getWindow().getDecorView()).contains(a.getString(R.string.about_text)));
    }

    @Test
    public void sleepTimerWithAnEmptyFieldSetsNothing() {
        MusicPlayer.playAll(a, new long[]{SongLoader.getAllSongs(a).get(0).id}, 0, -1, TimberUtils.IdType.NA, false);
        tap(7);
        Dialog d = ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.timer_min)).setText("");
        ((EditText) d.findViewById(R.id.timer_sec)).setText("1");
        // An empty minute field blocks the timer with a toast, and playback goes on through the
        // 2000 ms idle.
        d.findViewById(R.id.bt_left).performClick();
        assertEquals("One or more field is empty. Timer can not be set !", ShadowToast.getTextOfLatestToast());
        Launcher.idle(2000);
        assertTrue(MusicPlayer.isPlaying());

        tap(7);
        d = ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.timer_sec)).setText("1");
        // Only seconds are set in the second dialog; its minute field is left as the dialog
        // creates it, and the timer is accepted.
        d.findViewById(R.id.bt_left).performClick();
        assertEquals("Timer set", ShadowToast.getTextOfLatestToast());
        // After 1500 ms the one-second timer has fired: playback has stopped and "Time up !" is
        // the latest toast.
        Launcher.idle(1500);
        assertFalse(MusicPlayer.isPlaying());
        assertEquals("Time up !", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void exitRotatesTheBackgroundAndOpenCountsThreeAndFiveAskForARating() {
        PreferencesUtility prefs = PreferencesUtility.getInstance(a);
        // The first exit finishes with no rating dialog; the open counter then reads 3 and the
        // background has moved to value 1 with bg_two.jpg.
        a.onBackPressed();
        assertTrue(a.isFinishing());
        assertEquals(3, prefs.getAppOpenValue());
        assertEquals(1, prefs.getBgValue());
        assertTrue(PreferenceManager.getDefaultSharedPreferences(a).getString("IMGPATH_LABEL_99", "").endsWith("/bg_two.jpg"));

        // count 3, a good rating: thanks, and never asked again
        MainActivity b = start();
        b.onBackPressed();
        AlertDialog rate = (AlertDialog) ShadowDialog.getLatestDialog();
        // At counter 3 the exit is held back by the rate dialog, so the activity is not finishing.
        assertFalse(b.isFinishing());
        assertEquals("Rate Your Experience", dialogTitle(rate));
        ((RatingBar) rate.findViewById(R.id.rating_bar)).setRating(4);
        // A rating of 4 with the positive button points to the store and turns showRate off, so
        // the next back press finishes.
        rate.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Launcher.idle(200);
        assertEquals("Rate on Play Store", ShadowToast.getTextOfLatestToast());
        assertFalse(prefs.showRate());
        b.onBackPressed();
        assertTrue(b.isFinishing());

        // count 5, a poor rating: asks for feedback by mail
        prefs.setshowRateValue(true);
        prefs.setAppOpenValue(5);
        MainActivity c = start();
        c.onBackPressed();
        rate = (AlertDialog) ShadowDialog.getLatestDialog();
        ((RatingBar) rate.findViewById(R.id.rating_bar)).setRating(1);
        rate.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Launcher.idle(200);
        AlertDialog feedback = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Thanks For Your Time", dialogTitle(feedback));
        feedback.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Launcher.idle(200);
        // The feedback button starts a wrapping intent whose EXTRA_INTENT is an ACTION_SENDTO mail
        // intent; showRate ends up off here too.
        Intent mail = shadowOf(c).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertFalse(prefs.showRate());
    }
}
