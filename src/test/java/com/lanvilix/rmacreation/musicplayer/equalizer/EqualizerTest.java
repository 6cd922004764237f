/*
 * Robolectric tests that drive the equalizer screen and its backing service together. open()
 * starts the main activity so playback is bound, then starts the service and wraps its binder as
 * the EqInterface proxy in eq. It registers the same binder for the screen's bindService, so the
 * screen and the test share one service instance, and it zeroes the effects before building the
 * screen. Tests act on views or on the service and read the results back through eq, the prefs
 * singleton and the sc controller. All three are set by open(), so every test calls it before
 * using them.
 */
package com.lanvilix.rmacreation.musicplayer.equalizer;

import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.hardware.Sensor;
import android.media.audiofx.AudioEffect;
import android.support.v7.widget.AppCompatSpinner;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.SeekBar;

import com.lanvilix.rmacreation.musicplayer.MusicPlayer;
import com.lanvilix.rmacreation.musicplayer.MusicService;
import com.lanvilix.rmacreation.musicplayer.R;
import com.lanvilix.rmacreation.musicplayer.TestSupport;
import com.lanvilix.rmacreation.musicplayer.activities.MainActivity;
import com.lanvilix.rmacreation.musicplayer.dataloaders.SongLoader;
import com.lanvilix.rmacreation.musicplayer.equalizer.AudioEqualizerActivity;
import com.lanvilix.rmacreation.musicplayer.equalizer.EqInterface;
import com.lanvilix.rmacreation.musicplayer.equalizer.EqualizerService;
import com.lanvilix.rmacreation.musicplayer.equalizer.PresetDatabaseHandler;
import com.lanvilix.rmacreation.musicplayer.utils.PreferencesUtility;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

import stubs.launcher.Launcher;
import stubs.launcher.ShadowMediaScanner;

import static com.lanvilix.rmacreation.musicplayer.utils.TimberUtils.IdType.NA;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.lanvilix.rmacreation.musicplayer.TestSupport.settle;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowMediaScanner.class)
public class EqualizerTest {

    /**
     * Reads every entry of the preset spinner's adapter in order, so index 5 is the first preset
     * saved after the five seeded ones; each item is cast to String.
     */
    static List<String> presets(AudioEqualizerActivity a) {
        AppCompatSpinner s = (AppCompatSpinner) a.findViewById(R.id.preset_spinner);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < s.getCount(); i++) names.add((String) s.getItemAtPosition(i));
        return names;
    }

    /**
     * Set by open(); null before it runs.
     */
    EqInterface eq;
    PreferencesUtility prefs;
    ServiceController<EqualizerService> sc;

    /** The app started once (seeds the 5 presets, binds playback), the equalizer service bound, then the screen. */
    ActivityController<AudioEqualizerActivity> open() throws Exception {
        Launcher.setUpDevice(TestSupport.oneSongFolder());
        Robolectric.buildActivity(MainActivity.class).setup();
        settle(20);
        Application app = RuntimeEnvironment.getApplication();
        prefs = PreferencesUtility.getInstance(app);
        // Runs create and then onStartCommand with flags 0 and start id 1, so the service is both
        // created and started.
        sc = Robolectric.buildService(EqualizerService.class).create().startCommand(0, 1);
        EqualizerService service = sc.get();
        // For an in-process binder, standard AIDL asInterface returns the local stub, so calls
        // through eq reach this service instance directly.
        eq = EqInterface.Stub.asInterface(service.onBind(null));
        // Without this registration the activity's bindService would find no service under
        // Robolectric.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, EqualizerService.class), service.onBind(null));
        // The five bands set here match the five band rows the first test counts.
        for (int i = 0; i < 5; i++) eq.setBandLevel(i, 0);   // Robolectric's effects keep no defaults
        eq.setBassBoostStrength(0);
        eq.setVirtualizerStrength(0);
        // setup() runs the activity through create, start and resume; settle(5) then lets posted
        // work finish before the screen is read.
        ActivityController<AudioEqualizerActivity> c = Robolectric.buildActivity(AudioEqualizerActivity.class).setup();
        settle(5);
        return c;
    }

    @Test
    public void bandsChangeAndASavedPresetIsListedAppliedAndDeleted() throws Exception {
        ActivityController<AudioEqualizerActivity> c = open();
        AudioEqualizerActivity a = c.get();
        // The layout holds two children per band, so halving the child count gives the band count,
        // 5.
        assertEquals(5, ((android.view.ViewGroup) a.findViewById(R.id.eq_main_layout)).getChildCount() / 2);
        assertTrue(((View) a.findViewById(R.id.eq_mask).getParent()).getHeight() > 0); // the body: the ad banner takes no room
        assertEquals("[User, Speaker(Loud), Full Bass, Full Treble, Full Bass & Treble]", presets(a).toString());
        // dragging band 2 sets its level in the effect
        SeekBar band2 = (SeekBar) a.findViewById(2);
        // Calls the listener directly with fromUser true to stand for a drag; with the service's
        // minimum level still 0, progress 300 reads back as level 300.
        shadowOf(band2).getOnSeekBarChangeListener().onProgressChanged(band2, 300, true);
        assertEquals(300, eq.getBandLevel(2));

        // minLevel and maxLevel are private service fields, so reflection widens the range before
        // the preset is saved and the spinner positions are checked.
        ReflectionHelpers.setField(sc.get(), "minLevel", -1500); // Robolectric's range is 0..0
        ReflectionHelpers.setField(sc.get(), "maxLevel", 1500);
        a.findViewById(R.id.btn_save_preset).performClick();
        // The save dialog is the most recent one; its name field is the view with id
        // edit_text_artist_name.
        Dialog save = ShadowDialog.getLatestDialog();
        ((EditText) save.findViewById(R.id.edit_text_artist_name)).setText("Mine");
        save.findViewById(R.id.bt_left).performClick();
        settle(10);
        a = c.get();
        // The saved preset is listed after the five seeded ones.
        assertEquals("Mine", presets(a).get(5));

        AppCompatSpinner spinner = (AppCompatSpinner) a.findViewById(R.id.preset_spinner);
        // Position 2 in the seeded order is Full Bass.
        spinner.setSelection(2);   // Full Bass
        settle(2);
        assertEquals(1500, eq.getBandLevel(0));
        // Progress is measured from minLevel: 1500 - (-1500) = 3000.
        assertEquals(3000, ((SeekBar) a.findViewById(0)).getProgress()); // the preset's level
        // An unknown preset id yields null rather than an exception.
        assertNull(new PresetDatabaseHandler(a).getPreset(99));
        // "Mine" was saved with band 2 at 300 and the other bands at 0, so selecting it puts those
        // levels back.
        spinner.setSelection(5);   // Mine
        settle(2);
        assertEquals(0, eq.getBandLevel(0));
        assertEquals(300, eq.getBandLevel(2));

        // Confirming the settings dialog drops the saved preset: the list returns to 5 entries and
        // the stored selection to 0.
        a.findViewById(R.id.eq_settings).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_left).performClick();
        settle(10);
        assertEquals(5, presets(c.get()).size());
        assertEquals(0, prefs.getselectedPresetValue());
    }

    /**
     * Sends a down and up pair at the same point, offset by dx and dy pixels from the view centre;
     * with no move in between this reads as a tap, and the circular dials take their value from
     * where it lands.
     */
    static void touch(View v, float dx, float dy) {
        float x = v.getWidth() / 2f + dx, y = v.getHeight() / 2f + dy;
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
    }

    @Test
    public void switchTurnsEffectsOnAndDialsSetBassBoostAndBalance() throws Exception {
        // Pausing and resuming must not unbind the service, which the empty list of unbound
        // connections confirms.
        AudioEqualizerActivity a = open().pause().resume().get(); // leave and return: still bound
        assertTrue(shadowOf(a.getApplication()).getUnboundServiceConnections().isEmpty());
        View mask = a.findViewById(R.id.eq_mask);
        // The mask covers the controls while the effects are off.
        assertEquals(View.VISIBLE, mask.getVisibility());
        a.findViewById(R.id.eq_switch).performClick();
        // One switch click enables the equalizer and bass boost and stores the switch state.
        assertTrue(eq.isEqEnabled() && eq.isBassBoostEnabled() && prefs.getEqSwitchValue());
        assertEquals(View.GONE, mask.getVisibility());
        // a quarter turn: bass boost 250 of 1000; balance 25 halves the right channel, 75 the left
        touch(a.findViewById(R.id.bb_progress_circular), 10, 0);
        assertEquals(250, eq.getBassBoostStrength());
        View balance = a.findViewById(R.id.balance_progress_circular);
        // Right of centre sets balance 25: right 0.5, left 1.
        touch(balance, 10, 0);
        assertEquals(0.5f, prefs.getRightVolValue(), 0.001f);
        assertEquals(1f, prefs.getLeftVolValue(), 0.001f);
        // Left of centre sets balance 75: left 0.5, right 1.
        touch(balance, -10, 0);
        assertEquals(0.5f, prefs.getLeftVolValue(), 0.001f);
        assertEquals(1f, prefs.getRightVolValue(), 0.001f);
        assertEquals(75, prefs.getBalanceSBValue());
        // The expected values fit a left volume of (100 - value) / 50 above the midpoint: 75 gives
        // 0.5 and 60 gives 0.8.
        touch(balance, -1, 2);   // 57: the step up to 60
        assertEquals(0.8f, prefs.getLeftVolValue(), 0.001f);
    }

    @Test
    public void oneShakeSkipsOnceAndTheEffectsGoWithTheService() throws Exception {
        // With no music service there is no audio session, so this service builds no effects and
        // usePreset has nothing to apply, leaving the current preset at 0.
        MusicPlayer.mService = null;   // no session: no effects
        EqInterface none = EqInterface.Stub.asInterface(Robolectric.buildService(EqualizerService.class).create().get().onBind(null));
        none.usePreset(1);
        assertEquals(0, none.getCurrentPreset());
        open();
        Application app = RuntimeEnvironment.getApplication();
        // Starts playing the first song so that a skip sends META_CHANGED.
        MusicPlayer.playAll(app, new long[]{SongLoader.getAllSongs(app).get(0).id}, 0, -1, NA, false);
        // Shake handling acts only once this preference is set.
        prefs.setShakeValue(true);
        // The broadcast count before the shake is the baseline.
        long skips = metas(app);
        Sensor s = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        // Two x-axis spikes well above gravity followed by a resting 9.81 sample; the single extra
        // META_CHANGED expected below shows the spikes count as one skip.
        for (float g : new float[]{20, 22, 9.81f}) sc.get().onSensorChanged(SensorEventBuilder.newBuilder(s, new float[]{g, 0, 0}).build());
        settle(2);
        assertEquals(skips + 1, metas(app));
        // The effects are read by reflection before destroy, because the test needs the instances
        // the service held.
        AudioEffect bass = ReflectionHelpers.getField(sc.get(), "mBassBoost"), virt = ReflectionHelpers.getField(sc.get(), "mVirtualizer");
        // Destroying the service releases both effects, so getEnabled throws IllegalStateException
        // on each.
        sc.destroy();   // a released effect can't be used
        assertThrows(IllegalStateException.class, bass::getEnabled);
        assertThrows(IllegalStateException.class, virt::getEnabled);
    }

    /**
     * Broadcasts accumulate over the whole test, so callers compare a count taken before an action
     * with one taken after.
     */
    static long metas(Application app) {
        return shadowOf(app).getBroadcastIntents().stream().filter(i -> MusicService.META_CHANGED.equals(i.getAction())).count();
    }
}
