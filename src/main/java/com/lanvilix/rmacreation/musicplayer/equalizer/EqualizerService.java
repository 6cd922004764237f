/*
 * Attaches an Equalizer, BassBoost and Virtualizer to the player's audio session when the service
 * is created and exposes them to clients through an EqInterface binder. Most binder methods return
 * 0, false or an empty string when their effect was not created. The service also listens to the
 * accelerometer and skips to the next track when a filtered shake measure passes the sensitivity
 * stored in preferences and shake control is switched on. onDestroy releases the effects and stops
 * the sensor listening. isRunning is a static flag that onStartCommand sets and onDestroy clears.
 */
package com.lanvilix.rmacreation.musicplayer.equalizer;

import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.audiofx.BassBoost;
import android.media.audiofx.Equalizer;
import android.media.audiofx.Virtualizer;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaBrowserServiceCompat;
import android.util.Log;

import com.lanvilix.rmacreation.musicplayer.MusicPlayer;
import com.lanvilix.rmacreation.musicplayer.utils.PreferencesUtility;

import java.util.List;

public class EqualizerService extends MediaBrowserServiceCompat implements SensorEventListener{
    boolean init;
    SensorManager sensorManager;
    Sensor accelerometer;
    float x1, x2, x3;
    private static final float ERROR = (float) 50.0;
    private static final String TAG = EqualizerService.class.getSimpleName();
    public static final String MEDIA_ID_ROOT = "__ROOT__";
    PreferencesUtility mPreference;
    /**
     * Static, so every object in the process sees the state of the last service instance; true
     * from the first start command until onDestroy.
     */
    public static boolean isRunning = false;
    private Equalizer myEq;
    private Virtualizer mVirtualizer;
    private BassBoost mBassBoost;
    /**
     * Band level bounds in millibels, read once in onCreate; both stay 0 when no equalizer was
     * created.
     */
    private int minLevel;
    private int maxLevel;
    int MAX_STRENGTH_FOR_BASS = 1000;

    /**
     * Shake filter state: mAccel is the smoothed change in acceleration magnitude, and current and
     * last start at gravity so the first reading on a still phone gives a delta near 0.
     */
    private float mAccel = 0.00f;
    private float mAccelCurrent = SensorManager.GRAVITY_EARTH;
    private float mAccelLast = SensorManager.GRAVITY_EARTH;

    @Override
    public void onCreate() {
        Log.i("eq", "Service creating...");
        super.onCreate();

        mPreference = PreferencesUtility.getInstance(this);

        // Effects are built only for a non-negative session id, each with priority 10; with a
        // negative id all three stay null and the binder returns defaults.
        if (MusicPlayer.getAudioSessionId() >= 0){
            myEq = new Equalizer(10, MusicPlayer.getAudioSessionId());
            myEq.setEnabled(true);

        }

        if (MusicPlayer.getAudioSessionId() >= 0){
            mBassBoost = new BassBoost(10, MusicPlayer.getAudioSessionId());
            mBassBoost.setEnabled(true);
            // Writes the effect's current rounded strength back to it, only when the device allows
            // the strength to change.
            if (mBassBoost.getStrengthSupported()) {
                short roundedStrength = mBassBoost.getRoundedStrength();
                mBassBoost.setStrength(roundedStrength);
            }
        }

        if (MusicPlayer.getAudioSessionId() >= 0) {
            mVirtualizer = new Virtualizer(10, MusicPlayer.getAudioSessionId());
            mVirtualizer.setEnabled(true);
            if (mVirtualizer.getStrengthSupported()) {
                short roundedStrength = mVirtualizer.getRoundedStrength();
                mVirtualizer.setStrength(roundedStrength);
            }
        }

        // The range array holds the minimum band level at index 0 and the maximum at index 1.
        if (myEq != null){
            maxLevel = myEq.getBandLevelRange()[1];
            minLevel = myEq.getBandLevelRange()[0];

        }


        // checkAccelerometer assigns sensorManager, so it must run before the register call below;
        // if no accelerometer exists, accelerometer stays null.
        checkAccelerometer(); //Checks if accelerometer exists in smartphone
        sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_NORMAL);

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // isRunning is set here rather than in onCreate, so a service that is only bound reports
        // that it is not running; START_STICKY asks the system to recreate the service if it is
        // killed.
        isRunning = true;
        return START_STICKY;
    }


    /**
     * Binder that onBind hands to clients; every call reads or changes the effects held by this
     * service instance.
     */
    private final EqInterface.Stub mBinder = new EqInterface.Stub() {

        @Override
        public int getBandLevelLow() throws RemoteException {
            return minLevel;
        }

        @Override
        public int getBandLevelHigh() throws RemoteException {
            return maxLevel;
        }

        @Override
        public int getNumberOfBands() throws RemoteException {
            int nob = 0;
            if(myEq!=null)
                nob = myEq.getNumberOfBands();
            return nob;
        }


        @Override
        public int getCenterFreq(int band) throws RuntimeException {
            int centerFreq = 0;
            try{
                if(myEq!=null)
                    centerFreq = myEq.getCenterFreq((short)band);
            } catch (RuntimeException e){
                e.printStackTrace();
            }
            return centerFreq;
        }

        @Override
        public int getBandLevel(int band) throws RemoteException {
            int bL = 0;
            if(myEq!=null)
                bL = myEq.getBandLevel((short)band);
            return bL;
        }

        @Override
        public void setBandLevel(int band, int level) throws RemoteException {

            if(myEq!=null)
                myEq.setBandLevel((short)band, (short)level);

        }


        @Override
        public boolean isRunning() throws RemoteException {

            return isRunning;

        }

        @Override
        public boolean isEqEnabled() throws RemoteException {
            boolean isEnabled = false;
            if(myEq!=null)
                isEnabled = myEq.getEnabled();
            return isEnabled;

        }

        @Override
        public void setEqMode(boolean on) throws RemoteException {
            if(myEq!=null)
                myEq.setEnabled(on);
        }

        @Override
        public int getNumberOfPresets() throws RemoteException {
            int nop=0;
            if(myEq!=null)
                nop = myEq.getNumberOfPresets();
            return nop;
        }

        @Override
        public String getPresetName(int position) throws RemoteException {
            // Empty string rather than null when no equalizer exists.
            String pn="";
            if (myEq != null)
                pn = myEq.getPresetName((short)position);
            return pn;
        }

        @Override
        public void usePreset(int preset) throws RemoteException {
            if (myEq != null)
                myEq.usePreset((short)preset);
        }

        @Override
        public int getCurrentPreset() throws RemoteException {
            int cp = 0;
            if (myEq != null)
                cp = myEq.getCurrentPreset();
            return cp;
        }

        @Override
        public boolean hasControl() throws RemoteException {
            boolean hasControl= false;
            if (myEq != null)
                hasControl = myEq.hasControl();
            return hasControl;
        }

        @Override
        public boolean isBassBoostEnabled() throws RemoteException {
            boolean enabled = false;
            if (mBassBoost != null) {
                enabled = mBassBoost.getEnabled();
            }
            return enabled;
        }

        @Override
        public void setBassBoostEnabled(boolean isEnabled) throws RemoteException {
            if (mBassBoost != null)
                mBassBoost.setEnabled(isEnabled);

        }

        @Override
        public int getBassBoostStrength() throws RemoteException {

            int bbS = 0;
            if (mBassBoost != null) {
                bbS = mBassBoost.getRoundedStrength();
            }
            return bbS;
        }

        @Override
        public void setBassBoostStrength(int strength) throws RemoteException {
            if (mBassBoost != null) {
                mBassBoost.setStrength((short) strength);
            }
        }

        @Override
        public boolean isBassBoostSupported() throws RemoteException {
            boolean supported = false;
            if (mBassBoost != null) {
                supported = mBassBoost.getStrengthSupported();
            }
            return supported;
        }

        @Override
        public boolean isVirtualizerEnabled() throws RemoteException {

            boolean vE = false;
            if (mVirtualizer != null) {
                vE = mVirtualizer.getEnabled();
            }
            return vE;
        }


        @Override
        public void setVirtualizerEnabled(boolean isEnabled) throws RemoteException {
            if (mVirtualizer != null)
                mVirtualizer.setEnabled(isEnabled);
        }

        @Override
        public int getVirtualizerStrength() throws RemoteException {
            int vS = 0;
            if (mVirtualizer != null) {
                vS = mVirtualizer.getRoundedStrength();
            }
            return vS;
        }

        @Override
        public void setVirtualizerStrength(int strength) throws RemoteException {
            if (mVirtualizer != null) {
                mVirtualizer.setStrength((short) strength);
            }
        }

    };


    @Override
    public IBinder onBind(Intent intent) {
            return mBinder;
    }


    @Nullable
    @Override
    public BrowserRoot onGetRoot(@NonNull String clientPackageName, int clientUid, Bundle rootHints) {

        // Fixed root with no extras, returned for any client package.
        return new BrowserRoot(MEDIA_ID_ROOT, null);
    }

    @Override
    public void onLoadChildren(@NonNull String parentId, @NonNull Result<List<MediaBrowserCompat.MediaItem>> result) {

    }


    @Override
    public void onDestroy(){

        if (myEq != null){
            myEq.release();
        }
        if (mBassBoost != null)
            mBassBoost.release();
        if (mVirtualizer != null)
            mVirtualizer.release();
        myEq = null;
        // Stops shake detection; clearing isRunning makes the binder's isRunning report false.
        sensorManager.unregisterListener(this);
        isRunning = false;
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }


    @Override
    public void onSensorChanged(SensorEvent sensorEvent) {
        // Acceleration along x, y and z in m/s², gravity included.
        float x = sensorEvent.values[0];
        float y = sensorEvent.values[1];
        float z = sensorEvent.values[2];
        mAccelLast = mAccelCurrent;
        // Magnitude of the acceleration vector, about 9.81 when the phone lies still, so delta
        // stays near 0 at rest.
        mAccelCurrent = (float) Math.sqrt(x * x + y * y + z * z);
        float delta = mAccelCurrent - mAccelLast;
        // Each step keeps 90% of the previous value and adds the new change, so steady readings
        // fade towards 0 while a sudden jolt adds up. Example: from rest, a jump to 19.81 gives
        // delta 10 and mAccel 10; falling back to 9.81 gives delta -10 and mAccel 9 - 10 = -1.
        mAccel = mAccel * 0.9f + delta; // perform low-cut filter
        // Read on every event, so a changed setting takes effect at once. With a limit of 8, the
        // jolt of 10 in the example above triggers a skip.
        int SHAKE_LIMIT = mPreference.getShakeSensitivityValue();
        if (mAccel > SHAKE_LIMIT){
            // When shake control is off, the threshold is passed but nothing happens, and mAccel
            // keeps decaying normally.
            if (mPreference.getShakeValue()) {
                // new Handler() binds to the looper of the thread that delivers the sensor event,
                // and the skip runs 50 ms later.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        MusicPlayer.next();
                    }
                }, 50);
                // One shake gives one skip: the filter starts again from rest.
                mAccel = 0;
            }
        }
    }

    /**
     * Scans every sensor and, on finding an accelerometer, takes the default one and registers for
     * it. sensorManager is assigned even when no accelerometer is found.
     */
    public void checkAccelerometer(){
        sensorManager = (SensorManager)getSystemService(Context.SENSOR_SERVICE);
        List<Sensor> listOfSensors = sensorManager.getSensorList(Sensor.TYPE_ALL);
        for (int i =0; i <listOfSensors.size(); i++){
            if (listOfSensors.get(i).getType() == Sensor.TYPE_ACCELEROMETER){
                init = false;
                accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
                sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_NORMAL);
                break;
            }
        }
    }


}
