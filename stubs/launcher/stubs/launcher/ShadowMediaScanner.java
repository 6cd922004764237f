// Stand-in for the device's media scanner (Robolectric's records paths only): a scan reads the file into the
// media-store stand-in and reports its uri to the callback, as the device does.
package stubs.launcher;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;

import stubs.media.MediaStoreProvider;

@Implements(MediaScannerConnection.class)
public class ShadowMediaScanner {

    @Implementation
    protected static void scanFile(Context context, String[] paths, String[] mimeTypes,
                                   MediaScannerConnection.OnScanCompletedListener callback) {
        for (String path : paths) {
            Uri uri = MediaStoreProvider.scanFile(context, new File(path));
            if (callback != null) callback.onScanCompleted(path, uri);
        }
    }
}
