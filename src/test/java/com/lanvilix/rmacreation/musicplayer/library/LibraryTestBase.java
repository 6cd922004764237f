/*
 * Shared base for the library tests. Before each test it makes AsyncTasks run inline, builds the
 * sample folder through the overridable folder(), sets up the device with it and fetches the
 * preferences singleton. The static helpers start the main activity, find the shown fragment and
 * the tab page inside the view pager, and read or tap RecyclerView rows. Each helper that changes
 * the UI idles the looper afterwards, so posted work finishes before the next check.
 */
package com.lanvilix.rmacreation.musicplayer.library;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.lanvilix.rmacreation.musicplayer.R;
import com.lanvilix.rmacreation.musicplayer.TestSupport;
import com.lanvilix.rmacreation.musicplayer.activities.MainActivity;
import com.lanvilix.rmacreation.musicplayer.fragments.MainFragment;
import com.lanvilix.rmacreation.musicplayer.models.Song;
import com.lanvilix.rmacreation.musicplayer.utils.PreferencesUtility;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubs.launcher.Launcher;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Shared set-up: the three sample songs (Morning Light, River Song: Aria Band/First Album/Pop; Night Drive: Blue Motors/Roads/Rock). */
abstract class LibraryTestBase {
    /**
     * Taken from the Robolectric environment and used by subclasses for loaders and file checks.
     */
    final Application app = RuntimeEnvironment.getApplication();
    PreferencesUtility prefs;
    File dir;

    @Before
    public void setUpLibrary() throws Exception {
        // Each AsyncTask then runs on the calling thread instead of a pool.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run); // tasks finish in order with the looper
        // folder() runs before setUpDevice, so a subclass can supply its own files, as
        // MyFilesTabTest does with external storage.
        dir = folder();
        Launcher.setUpDevice(dir);
        prefs = PreferencesUtility.getInstance(app);
    }

    File folder() throws Exception {
        return Launcher.sampleFolder();
    }

    static MainActivity start() {
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Idles after setup so the initial library loads finish before tabs are read.
        Launcher.idle(5000);
        return a;
    }

    static Fragment shown(MainActivity a) {
        return a.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    static ViewPager pager(MainActivity a) {
        return (ViewPager) shown(a).getView().findViewById(R.id.viewpager);
    }

    /** Switches the library to a tab and returns the tab's fragment. */
    static Fragment page(MainActivity a, int index) {
        pager(a).setCurrentItem(index);
        Launcher.idle(1000);
        // The tag follows the FragmentPagerAdapter page format, "android:switcher:" plus the pager
        // id, ":" and the position; a page not yet created comes back null.
        return ((MainFragment) shown(a)).getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewpager + ":" + index);
    }

    static RecyclerView list(View root) {
        return (RecyclerView) root.findViewById(R.id.recyclerview);
    }

    static View row(RecyclerView rv, int position) {
        // A row off screen has no view holder, so scroll it in and idle before the second lookup;
        // if it is still missing, the dereference throws NullPointerException.
        if (rv.findViewHolderForAdapterPosition(position) == null) {
            rv.scrollToPosition(position);
            Launcher.idle(300);
        }
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    static void tap(RecyclerView rv, int position) {
        row(rv, position).performClick();
        Launcher.idle(500);
    }

    static void popup(View row, int item) {
        row.findViewById(R.id.popup_menu).performClick();
        ShadowPopupMenu.getLatestPopupMenu().getMenu().performIdentifierAction(item, 0);
        Launcher.idle(500);
    }

    /** The texts of one view id over the rows shown. */
    static List<String> texts(RecyclerView rv, int id) {
        List<String> out = new ArrayList<>();
        // Covers every adapter item, not only the visible ones, because row() scrolls each into
        // view.
        for (int i = 0; i < rv.getAdapter().getItemCount(); i++)
            out.add(((TextView) row(rv, i).findViewById(id)).getText().toString());
        return out;
    }

    static long[] ids(List<Song> songs) {
        long[] ids = new long[songs.size()];
        for (int i = 0; i < ids.length; i++) ids[i] = songs.get(i).id;
        return ids;
    }

    /** Builds the activity the last one started, after checking its class. */
    static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        // The started activity's class must match the expected type; it is then built with the
        // same intent so its extras arrive.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        T t = Robolectric.buildActivity(type, intent).setup().get();
        Launcher.idle(1000);
        return t;
    }

    /** Waits for work on background threads (AsyncTask) and the main looper. */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Delegates to TestSupport.waitFor with 150 and the condition.
        TestSupport.waitFor(150, done);
    }
}
