/*
 * Tracks runtime permission requests in static state. askForPermission checks every permission
 * against the activity and calls back at once when all are held. Otherwise it files the callback
 * under a fresh request code and asks the system. The activity's result is passed to
 * onRequestPermissionsResult, which takes the callback out by that code and reports granted only
 * when every result is granted. checkPermission reads the context stored by init, so init must run
 * first.
 */
package com.lanvilix.rmacreation.musicplayer.permissions;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.HashMap;

/**
 * Runtime permissions. init(Context) is called once by the application; an activity forwards
 * onRequestPermissionsResult here so the waiting PermissionCallback hears the outcome.
 */
public class MpPer {

    private static Context context;
    /**
     * Callbacks waiting for a system answer, keyed by request code; each is removed once its
     * answer arrives.
     */
    private static final HashMap<Integer, PermissionCallback> callbacks = new HashMap<>();
    private static int nextRequestCode = 1;

    public static void init(Context ctx) {
        // Storing the application context rather than ctx keeps no activity referenced from this
        // static field.
        context = ctx.getApplicationContext();
    }

    public static boolean checkPermission(String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean hasPermission(Activity activity, String permission) {
        return ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /** Calls back at once when all are granted already, otherwise after the system dialog. */
    public static void askForPermission(Activity activity, String[] permissions, PermissionCallback callback) {
        boolean granted = true;
        // One missing permission is enough to make the system request go out for the whole array.
        for (String permission : permissions) granted &= hasPermission(activity, permission);
        if (granted) {
            callback.permissionGranted();
            return;
        }
        // The mask keeps codes in 0..255, so the counter wraps; for example, a counter of 257
        // gives code 1.
        int requestCode = nextRequestCode++ & 0xff;
        callbacks.put(requestCode, callback);
        ActivityCompat.requestPermissions(activity, permissions, requestCode);
    }

    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        PermissionCallback callback = callbacks.remove(requestCode);
        // Codes not issued here, or already answered, are ignored.
        if (callback == null) return;
        // An empty result array counts as refused.
        boolean granted = grantResults.length > 0;
        for (int result : grantResults) granted &= result == PackageManager.PERMISSION_GRANTED;
        if (granted) callback.permissionGranted();
        else callback.permissionRefused();
    }
}
