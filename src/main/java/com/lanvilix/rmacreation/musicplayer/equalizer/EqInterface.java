/*
 * Declares the equalizer, bass boost and virtualizer controls a client reaches through a binder,
 * plus an abstract Stub that a service-side object extends. The Stub registers itself under
 * DESCRIPTOR when constructed. asInterface recovers that same object with queryLocalInterface, so
 * each call goes straight to the Stub's Java method, and no transaction code is defined here.
 */
package com.lanvilix.rmacreation.musicplayer.equalizer;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Binder interface of EqualizerService. The service runs in the app's process, so clients get the
 * Stub itself back from asInterface and no marshalling takes place.
 */
public interface EqInterface extends IInterface {

    int getBandLevelLow() throws RemoteException;

    int getBandLevelHigh() throws RemoteException;

    int getNumberOfBands() throws RemoteException;

    int getCenterFreq(int band) throws RemoteException;

    int getBandLevel(int band) throws RemoteException;

    void setBandLevel(int band, int level) throws RemoteException;

    boolean isRunning() throws RemoteException;

    boolean isEqEnabled() throws RemoteException;

    void setEqMode(boolean on) throws RemoteException;

    int getNumberOfPresets() throws RemoteException;

    String getPresetName(int position) throws RemoteException;

    void usePreset(int preset) throws RemoteException;

    int getCurrentPreset() throws RemoteException;

    boolean hasControl() throws RemoteException;

    boolean isBassBoostEnabled() throws RemoteException;

    void setBassBoostEnabled(boolean isEnabled) throws RemoteException;

    int getBassBoostStrength() throws RemoteException;

    void setBassBoostStrength(int strength) throws RemoteException;

    boolean isBassBoostSupported() throws RemoteException;

    boolean isVirtualizerEnabled() throws RemoteException;

    void setVirtualizerEnabled(boolean isEnabled) throws RemoteException;

    int getVirtualizerStrength() throws RemoteException;

    void setVirtualizerStrength(int strength) throws RemoteException;

    abstract class Stub extends Binder implements EqInterface {
        /**
         * This key is used by both attachInterface and queryLocalInterface, so the two strings
         * must be identical or asInterface finds nothing.
         */
        private static final String DESCRIPTOR = "com.lanvilix.rmacreation.musicplayer.equalizer.EqInterface";

        public Stub() {
            // Registers this object as the local interface for DESCRIPTOR, which is what lets
            // asInterface hand it back.
            attachInterface(this, DESCRIPTOR);
        }

        public static EqInterface asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            // queryLocalInterface gives null for a binder from another process or one registered
            // under another descriptor, so the caller then gets null rather than a proxy.
            return (EqInterface) obj.queryLocalInterface(DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
