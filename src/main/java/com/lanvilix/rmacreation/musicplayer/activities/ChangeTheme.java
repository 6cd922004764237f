/*
 * Lets the user pick the app background and stores the choice for the rest of the app. onCreate
 * builds one tappable row per option. Each choice copies or decodes its image into the app's file
 * directory where needed, stores the path and the mode/value pair in preferences, and clears or
 * sets the shared photoMap bitmap. It then calls backToMain. The gallery row goes through
 * startActivityForResult, and onActivityResult hands the picked URI to choosePhoto; leaving by
 * back or Up also goes through backToMain.
 */
package com.lanvilix.rmacreation.musicplayer.activities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lanvilix.rmacreation.musicplayer.R;
import com.lanvilix.rmacreation.musicplayer.utils.Helpers;
import com.lanvilix.rmacreation.musicplayer.utils.ImageUtils;
import com.lanvilix.rmacreation.musicplayer.utils.NavigationUtils;
import com.lanvilix.rmacreation.musicplayer.utils.PreferencesUtility;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Background picker. Stores what PreferencesUtility's loadPref, loadPrefOnlyBlur and
 * loadPrefOnlyClear read: bgValue 0..4 built-in images (mode 0), 5..9 gradients (mode 1),
 * 15 night (mode 2), 99 a gallery photo; then returns to a fresh main screen.
 */
public class ChangeTheme extends AppCompatActivity {

    /** The background bitmap the loaders prefer over the IMGPATH_LABEL file. */
    public static class constan {
        public static Bitmap photoMap;
    }

    /**
     * Request code for the gallery pick; onActivityResult acts only on results that carry it.
     */
    static final int REQUEST_PICK_IMAGE = 7;
    /**
     * IMAGES and IMAGE_FILES are parallel: entry i is copied to the file named at the same index,
     * and i is also the stored bgValue.
     */
    static final int[] IMAGES = {R.drawable.bg_one, R.drawable.bg_two, R.drawable.bg_3, R.drawable.bg_four, R.drawable.bg_5};
    static final String[] IMAGE_FILES = {"bg_1.jpeg", "bg_two.jpg", "bg_3.jpeg", "bg_4.jpeg", "bg_5.jpeg"};
    /**
     * Same pairing for gradients; entry i is stored as bgValue 5 + i.
     */
    static final int[] GRADIENTS = {R.drawable.gr_1, R.drawable.gr_2, R.drawable.gr_7, R.drawable.gr_8, R.drawable.gr_9};
    static final String[] GRADIENT_FILES = {"bgr_1.jpg", "bgr_2.jpg", "bgr_3.jpg", "bgr_4.jpg", "bgr_5.jpg"};

    PreferencesUtility mPreferences;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_theme);
        Helpers.applyFullscreen(this);
        mPreferences = PreferencesUtility.getInstance(this);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        Helpers.setStatusBarMargin(this, toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle("Themes");
        }

        LinearLayout list = (LinearLayout) findViewById(R.id.theme_list);
        // index is a final copy of i, so each anonymous listener keeps its own option number; rows
        // appear in the order images, gradients, night, gallery.
        for (int i = 0; i < IMAGES.length; i++) {
            final int index = i;
            addOption(list, "Image " + (i + 1), IMAGES[i], new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    chooseImage(index);
                }
            });
        }
        for (int i = 0; i < GRADIENTS.length; i++) {
            final int index = i;
            addOption(list, "Gradient " + (i + 1), GRADIENTS[i], new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    chooseGradient(index);
                }
            });
        }
        addOption(list, "Night", R.drawable.bg_night, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chooseNight();
            }
        });
        addOption(list, "Photo from Gallery", 0, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the system gallery picker; the result comes back through onActivityResult
                // with REQUEST_PICK_IMAGE.
                startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), REQUEST_PICK_IMAGE);
            }
        });

        // The main screen is rebuilt on leaving, so it shows the new background.
        Helpers.finishMainActivity();
    }

    /**
     * Builds one row: a white centered label over the option's drawable, or over dark gray when
     * background is 0, as for the gallery row.
     */
    private void addOption(LinearLayout list, String label, int background, View.OnClickListener click) {
        TextView option = new TextView(this);
        option.setText(label);
        option.setTextColor(Color.WHITE);
        option.setTextSize(18);
        option.setGravity(Gravity.CENTER);
        if (background != 0) {
            option.setBackgroundResource(background);
        } else {
            option.setBackgroundColor(Color.DKGRAY);
        }
        // Sizes are dp converted to pixels: at density 2.0 a row is 192 px high with a 16 px gap
        // below it.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                (int) (96 * getResources().getDisplayMetrics().density));
        lp.bottomMargin = (int) (8 * getResources().getDisplayMetrics().density);
        option.setLayoutParams(lp);
        option.setOnClickListener(click);
        list.addView(option);
    }

    /** Built-in image 0..4: the same copies and preferences the rotation on exit makes. */
    public void chooseImage(int index) {
        // Order matters: the file must exist before its path is stored and compressed, and
        // photoMap is cleared so the loaders fall back to the stored files instead of an earlier
        // gallery bitmap.
        String path = copyRaw(IMAGES[index], IMAGE_FILES[index]);
        PreferenceManager.getDefaultSharedPreferences(this).edit().putString("IMGPATH_LABEL_99", path).apply();
        // compressImage stores the blur source under IMGPATH_LABEL.
        ImageUtils.compressImage(path, this);
        constan.photoMap = null;
        mPreferences.setBgModeValue(0);
        mPreferences.setBgValue(index);
        backToMain();
    }

    /** Gradient 0..4 is bgValue 5..9. */
    public void chooseGradient(int index) {
        // Unlike chooseImage, this writes no IMGPATH_LABEL_99 entry; only what compressImage
        // stores changes.
        String path = copyRaw(GRADIENTS[index], GRADIENT_FILES[index]);
        ImageUtils.compressImage(path, this);
        constan.photoMap = null;
        mPreferences.setBgModeValue(1);
        mPreferences.setBgValue(5 + index);
        backToMain();
    }

    public void chooseNight() {
        // Night copies no file and leaves the stored image paths as they were; only the mode 2 /
        // value 15 pair changes.
        constan.photoMap = null;
        mPreferences.setBgModeValue(2);
        mPreferences.setBgValue(15);
        backToMain();
    }

    /** A picked photo is decoded (at most about 1280 px a side) into photoMap and saved as a JPEG. */
    public boolean choosePhoto(Uri uri) {
        Bitmap bitmap = null;
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // The first pass reads only the image size, without allocating pixels.
            options.inJustDecodeBounds = true;
            InputStream in = getContentResolver().openInputStream(uri);
            BitmapFactory.decodeStream(in, null, options);
            in.close();
            options.inSampleSize = 1;
            // Doubles the sample size until the longer side fits 1280. A 4000x3000 photo goes from
            // 1 to 2 to 4, since 4000/4 = 1000, and decodes at about 1000x750. If the size could
            // not be read, both dimensions are -1 and the loop does not run.
            while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize > 1280) {
                options.inSampleSize *= 2;
            }
            options.inJustDecodeBounds = false;
            in = getContentResolver().openInputStream(uri);
            bitmap = BitmapFactory.decodeStream(in, null, options);
            in.close();
        } catch (IOException | SecurityException e) {
            e.printStackTrace();
        }
        if (bitmap == null) {
            Toast.makeText(this, "Could not open this image", Toast.LENGTH_SHORT).show();
            return false;
        }
        // A fixed file name, so each gallery pick overwrites the previous photo.
        File file = new File(Helpers.getUltimateFile(getApplicationContext()), "bg_photo.jpg");
        try {
            OutputStream out = new FileOutputStream(file);
            // Stored at JPEG quality 90; a failed write is only logged, and the bitmap and
            // preferences are still set.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        constan.photoMap = bitmap;
        // The blurred and the clear background paths both point to the same photo file.
        PreferenceManager.getDefaultSharedPreferences(this).edit().putString("IMGPATH_LABEL", file.getAbsolutePath())
                .putString("IMGPATH_LABEL_CLEAR", file.getAbsolutePath()).apply();
        mPreferences.setBgModeValue(0);
        // Value 99 together with mode 0 marks a gallery photo.
        mPreferences.setBgValue(99);
        backToMain();
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick or a result without a URI does nothing, and the picker screen stays
        // open.
        if (requestCode == REQUEST_PICK_IMAGE && resultCode == RESULT_OK && data != null && data.getData() != null) {
            choosePhoto(data.getData());
        }
    }

    /**
     * Copies a resource to a file of the given name in the app's directory, overwriting any
     * earlier copy, and returns the file's absolute path; the path is returned even when the copy
     * failed with an IOException.
     */
    private String copyRaw(int resId, String name) {
        File file = new File(Helpers.getUltimateFile(getApplicationContext()), name);
        try {
            InputStream in = getResources().openRawResource(resId);
            OutputStream out = new FileOutputStream(file);
            byte[] buffer = new byte[1024];
            int length;
            // read returns -1 at end of stream, which ends the loop.
            while ((length = in.read(buffer)) > 0) {
                out.write(buffer, 0, length);
            }
            in.close();
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return file.getAbsolutePath();
    }

    /**
     * Every choice and every back or Up press ends here: a new main screen is opened and this one
     * is closed.
     */
    private void backToMain() {
        NavigationUtils.navigateToMain(this);
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Up is routed through onBackPressed, so it too rebuilds the main screen.
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        backToMain();
    }
}
