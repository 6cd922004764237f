/*
 * Drives screen changes and two editing dialogs for the player. Album and artist details are shown
 * by hiding the fragment in R.id.fragment_container and adding a new one on the back stack; other
 * screens are reached through intents whose actions and extras come from Constants.
 * showNoticeDialog reads an audio file's tags with jaudiotagger to prefill a form, and on save
 * rewrites them on a background task, rescans the file and recreates the activity. showTimerDialog
 * turns hours, minutes and seconds into a delayed pause posted on a Handler.
 */
package com.lanvilix.rmacreation.musicplayer.utils;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.InputType;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.lanvilix.rmacreation.musicplayer.MusicPlayer;
import com.lanvilix.rmacreation.musicplayer.R;
import com.lanvilix.rmacreation.musicplayer.activities.GenreDetailActivity;
import com.lanvilix.rmacreation.musicplayer.activities.MainActivity;
import com.lanvilix.rmacreation.musicplayer.activities.NowPlayingActivity;
import com.lanvilix.rmacreation.musicplayer.activities.PlaylistDetailActivity;
import com.lanvilix.rmacreation.musicplayer.activities.SearchActivity;
import com.lanvilix.rmacreation.musicplayer.fragments.AlbumDetailFragment;
import com.lanvilix.rmacreation.musicplayer.fragments.ArtistDetailFragment;
import com.syd.oden.circleprogressdialog.core.CircleProgressDialog;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import org.jaudiotagger.audio.AudioFile;
import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.audio.exceptions.CannotReadException;
import org.jaudiotagger.audio.exceptions.InvalidAudioFrameException;
import org.jaudiotagger.audio.exceptions.ReadOnlyFileException;
import org.jaudiotagger.tag.FieldKey;
import org.jaudiotagger.tag.Tag;
import org.jaudiotagger.tag.TagException;
import org.jaudiotagger.tag.TagOptionSingleton;

/**
 * A collection of helpers directing the current
 * {@link Activity}s
 * and switching {@link Fragment}s
 *
 */

public class NavigationUtils {

    /**
     * Request code for the ringtone editor; its result reaches the calling activity's
     * onActivityResult with this value.
     */
    private static final int REQUEST_CODE_EDIT = 1;
    /**
     * Package-private flag forwarded as the was_get_content_intent extra; as a static boolean it
     * holds false unless code in this package assigns it.
     */
    static boolean mWasGetContentIntent;

    /**
     * Shows the album detail fragment on top of the current one.
     *
     * @param context  The {@link Activity} to start the activity from.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static void navigateToAlbum(final Activity context, final long albumID, final Pair<View, String> transitionViews) {
        // The cast requires an AppCompatActivity whose layout contains R.id.fragment_container.
        final FragmentTransaction transaction = ((AppCompatActivity) context).getSupportFragmentManager().beginTransaction();
        final Fragment fragment = AlbumDetailFragment.newInstance(albumID, false, null);
        // Hiding rather than replacing keeps the current fragment alive, and addToBackStack lets
        // Back pop the detail and show the hidden fragment again.
        transaction.hide(((AppCompatActivity) context).getSupportFragmentManager().findFragmentById(R.id.fragment_container));
        // The tag lets the detail fragment be found later with findFragmentByTag.
        transaction.add(R.id.fragment_container, fragment, Constants.ALBUM_DETAIL_FRAGMENT);
        transaction.addToBackStack(null).commit();

    }


    /**
     * Shows the artist detail fragment on top of the current one.
     *
     * @param context  The {@link Activity} to start the activity from.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static void navigateToArtist(final Activity context, final long artistID, final Pair<View, String> transitionViews) {
        // Same hide, add and back-stack sequence as navigateToAlbum, tagged with
        // ARTIST_DETAIL_FRAGMENT.
        final FragmentTransaction transaction = ((AppCompatActivity) context).getSupportFragmentManager().beginTransaction();
        final Fragment fragment = ArtistDetailFragment.newInstance(artistID, false, null);
        transaction.hide(((AppCompatActivity) context).getSupportFragmentManager().findFragmentById(R.id.fragment_container));
        transaction.add(R.id.fragment_container, fragment, Constants.ARTIST_DETAIL_FRAGMENT);
        transaction.addToBackStack(null).commit();
    }

    public static void goToArtist(final Context context, final long artistId) {
        // Routes through MainActivity instead of adding a fragment here; the action and ARTIST_ID
        // extra tell MainActivity what to show.
        final Intent intent = new Intent(context, MainActivity.class);
        intent.setAction(Constants.NAVIGATE_ARTIST);
        intent.putExtra(Constants.ARTIST_ID, artistId);
        context.startActivity(intent);
    }

    public static void goToAlbum(final Context context, final long albumId) {
        final Intent intent = new Intent(context, MainActivity.class);
        intent.setAction(Constants.NAVIGATE_ALBUM);
        intent.putExtra(Constants.ALBUM_ID, albumId);
        context.startActivity(intent);
    }

    public static void goToGenre(final Context context, final long genreId, final String name) {
        // Unlike albums and artists, genres open their own activity, with both id and name passed
        // as extras.
        final Intent intent = new Intent(context, GenreDetailActivity.class);
        intent.setAction(Constants.NAVIGATE_GENRE);
        intent.putExtra(Constants.GENRE_ID, genreId);
        intent.putExtra(Constants.GENRE_NAME, name);
        context.startActivity(intent);
    }

    //this navigates to the now playing screen
    public static void navigateToNowplaying(final Activity context, final boolean withAnimations ) {
        final Intent intent = new Intent(context, NowPlayingActivity.class);
        // When the animation preference is false, the launch transition is suppressed.
        if (!PreferencesUtility.getInstance(context).getanimationSwitchValue())
            intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        context.startActivity(intent);
    }

    /**
     * Shows the artist detail fragment on top of the current one,
     * using fade animations.
     *
     * @param context  The {@link Activity} to start the activity from.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static void navigateToArtistWithFade(final Activity context, final long artistID, final Pair<View, String> transitionViews) {
        final FragmentTransaction transaction = ((AppCompatActivity) context).getSupportFragmentManager().beginTransaction();
        // Fades are set for enter, exit, pop-enter and pop-exit, so going back fades too;
        // setCustomAnimations must come before hide and add to apply to them.
        transaction.setCustomAnimations(R.anim.activity_fade_in, R.anim.activity_fade_out, R.anim.activity_fade_in, R.anim.activity_fade_out);
        final Fragment fragment = ArtistDetailFragment.newInstance(artistID, false, null);
        transaction.hide(((AppCompatActivity) context).getSupportFragmentManager().findFragmentById(R.id.fragment_container));
        // Added without a tag, so unlike navigateToArtist this fragment cannot be found by
        // ARTIST_DETAIL_FRAGMENT.
        transaction.add(R.id.fragment_container, fragment);
        transaction.addToBackStack(null).commit();
    }

    public static Intent getNowPlayingIntent(final Context context) {
        // Builds the intent without starting it, leaving the caller to launch or wrap it.
        final Intent intent = new Intent(context, MainActivity.class);
        intent.setAction(Constants.NAVIGATE_NOWPLAYING);
        return intent;
    }

    public static void navigateToMain(final Activity context) {
        final Intent intent = new Intent(context, MainActivity.class);
        intent.setAction(Constants.NAVIGATE_MAIN);
        context.startActivity(intent);
    }

    public static void navToMain(final Activity activity) {

        // Finishes the running MainActivity, then starts a new one with NAVIGATE_MAIN;
        // onPostExecute runs only after doInBackground returns, which fixes that order.
        new AsyncTask<Void, Void, Void>() {

            @Override
            protected void onPreExecute() {

            }

            @Override
            protected Void doInBackground(final Void... params) {

                MainActivity.getInstance().finish();

                return null;
            }

            @Override
            protected void onPostExecute(final Void result) {
                navigateToMain(activity);
            }

        }.execute();

    }

    public static void navigateToSearch(final Activity context) {
        final Intent intent = new Intent(context, SearchActivity.class);
        // Search opens without a transition whatever the animation preference says.
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        intent.setAction(Constants.NAVIGATE_SEARCH);
        context.startActivity(intent);
    }

    /**
     * The caller supplies the action; playlist id, color, first album id and name travel as
     * extras, and the animation preference decides the transition as in navigateToNowplaying.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static void navigateToPlaylistDetail(final Activity context, final String action, final long firstAlbumID, final String playlistName, final int foregroundcolor, final long playlistID, final ArrayList<Pair> transitionViews) {
        final Intent intent = new Intent(context,  PlaylistDetailActivity.class);
        if (!PreferencesUtility.getInstance(context).getanimationSwitchValue())
            intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        intent.setAction(action);
        intent.putExtra(Constants.PLAYLIST_ID, playlistID);
        intent.putExtra(Constants.PLAYLIST_FOREGROUND_COLOR, foregroundcolor);
        intent.putExtra(Constants.ALBUM_ID, firstAlbumID);
        intent.putExtra(Constants.PLAYLIST_NAME, playlistName);
        context.startActivity(intent);
    }

    public static void navigateToEqualizer(final Activity context) {
        try {
            // 666 is the request code handed back to onActivityResult; if no app handles the
            // effects intent, startActivityForResult throws ActivityNotFoundException and the
            // TimberUtils fallback runs instead.
            context.startActivityForResult(TimberUtils.createEffectsIntent(), 666);
        } catch (final ActivityNotFoundException notFound) {

            TimberUtils.createEffectsIntentStylo(context);
        }
    }



    public static void navigateToRingtoneEditor(final Activity context, final String filePath) {
        Intent intentOne = new Intent();
        intentOne.setAction(Intent.ACTION_EDIT);
        // The path is parsed as a URI as it stands, with no file scheme added, and the explicit
        // class name targets the editor inside this app's own package.
        intentOne.setData(Uri.parse(filePath));
        intentOne.putExtra("was_get_content_intent", mWasGetContentIntent);
        intentOne.setClassName("com.lanvilix.rmacreation.musicplayer", "com.lanvilix.rmacreation.musicplayer.RingdroidEditActivity");
        context.startActivityForResult(intentOne,REQUEST_CODE_EDIT);
    }



    public static void showNoticeDialog(final Activity context, final String hintTitle, String hintAlbum, String hintArtist, final String path) {

        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflated with a null parent because the dialog supplies its own window, so layout params
        // on the layout's root element are not applied.
        View textenter = inflater.inflate(R.layout.edit_song, null);


        final  EditText editTitle = (EditText) textenter.findViewById(R.id.edit_title);
        final EditText editAlbum = (EditText) textenter.findViewById(R.id.edit_album);
        final EditText editArtist = (EditText) textenter.findViewById(R.id.edit_artist);
        final EditText editGenre = (EditText) textenter.findViewById(R.id.edit_genre);
        final EditText editYear = (EditText) textenter.findViewById(R.id.edit_year);

        Button btnSave = (Button) textenter.findViewById(R.id.bt_left);
        Button btnCancel = (Button) textenter.findViewById(R.id.bt_right);


        File songFile = new File(path);
        String genre;
        String year;
        String album;
        String artist;
        Tag tag;
        AudioFile f;
        // With a tag, the title still comes from hintTitle while album, artist, genre and year
        // come from the file; without one, the hints are used and genre and year read "unknown".
        // If reading throws, the fields keep their layout defaults and the dialog still opens.
        try {
            // Puts jaudiotagger into its Android mode before any file is read.
            TagOptionSingleton.getInstance().setAndroid(true);
            f = AudioFileIO.read(songFile);
            tag = f.getTag();
            if(tag!=null) {
                genre = tag.getFirst(FieldKey.GENRE);
                year = tag.getFirst(FieldKey.YEAR).toString();
                album = tag.getFirst(FieldKey.ALBUM);
                artist = tag.getFirst(FieldKey.ARTIST);
                editTitle.setText(hintTitle);
                editAlbum.setText(album);
                editArtist.setText(artist);
                editGenre.setText(genre);
                editYear.setText(year);

            }
            else if(tag==null){
                editTitle.setText(hintTitle);
                editAlbum.setText(hintAlbum);
                editArtist.setText(hintArtist);
                editGenre.setText("unknown");
                editYear.setText("unknown");
            }
        } catch (CannotReadException | IOException | ReadOnlyFileException | TagException | InvalidAudioFrameException e) {
            e.printStackTrace();
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setView(textenter);
        final AlertDialog dialog =  builder.create();

        // Cancel only closes the dialog; nothing is written.
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(dialog.isShowing()){
                    dialog.dismiss();
                }
            }
        });

        // writes the edited tags to the file, then rescans it
        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The dialog is closed and its text copied into final locals first, so the
                // background task works on plain strings instead of reading views off the UI
                // thread.
                if(dialog.isShowing()){
                    dialog.dismiss();
                }

                final String newTitle = editTitle.getText().toString();
                final String newAlbum = editAlbum.getText().toString();
                final String newArtist = editArtist.getText().toString();
                final String newGenre = editGenre.getText().toString();
                final String newYear = editYear.getText().toString();


                // progressDialog and failed are fields of the task, so onPreExecute,
                // doInBackground and onPostExecute share them; failed is set in the background and
                // read after completion.
                new AsyncTask<Void,Void,Void>(){
                    CircleProgressDialog progressDialog;
                    boolean failed;

                    @Override
                    protected Void doInBackground(Void... params) {
                        AudioFile f;
                        TagOptionSingleton.getInstance().setAndroid(true);
                        // The file is read again rather than reusing the prefill result, so the
                        // write starts from the file as it is at save time.
                        File tempFile = new File(path);
                        try {
                            TagOptionSingleton.getInstance().setAndroid(true);
                            f = AudioFileIO.read(tempFile);
                            Tag tag = f.getTag();
                            if(tag!=null) {
                                tag.setField(FieldKey.TITLE, newTitle);
                                tag.setField(FieldKey.ARTIST, newArtist);
                                tag.setField(FieldKey.ALBUM, newAlbum);
                                tag.setField(FieldKey.GENRE, newGenre);
                                tag.setField(FieldKey.YEAR, newYear);
                                AudioFileIO.write(f);
                            }

                            else if(tag==null){
                                // A file with no tag gets a default one created and attached, so
                                // the same five fields can be written.
                                tag = f.getTagOrCreateAndSetDefault();

                                tag.setField(FieldKey.TITLE, newTitle);
                                tag.setField(FieldKey.ARTIST, newArtist);
                                tag.setField(FieldKey.ALBUM, newAlbum);
                                tag.setField(FieldKey.GENRE, newGenre);
                                tag.setField(FieldKey.YEAR, newYear);
                                AudioFileIO.write(f);
                            }

                        } catch (Exception e) {
                            // A failure is printed and reported by the toast below; the scan and
                            // the UI refresh still run.
                            e.printStackTrace();
                            failed = true;
                        }

                        MusicPlayer.performScan(context, tempFile);

                        return null;
                    }



                    @Override
                    protected void onPreExecute() {
                        // Shown on the UI thread before the background work starts.
                        progressDialog = new CircleProgressDialog(context);
                        progressDialog.setText("saving...");
                        progressDialog.setTextColor(Color.WHITE);
                        progressDialog.showDialog();



                    }


                    // Waits 500 ms, then dismisses the progress dialog, recreates the activity so
                    // its views reload, and shows a toast chosen by failed.
                    @Override
                    protected void onPostExecute(Void aVoid) {
                        (new Handler()).postDelayed(new Runnable() {

                            @Override
                            public void run() {

                                if (progressDialog.isShowing()) {
                                    progressDialog.dismiss();
                                }

                                if(context !=null) {
                                    context.recreate();
                                    Toast.makeText(context, failed ? "Tags not changed !" : "Tags Changed !", Toast.LENGTH_LONG).show();
                                }

                            }
                        }, 500);
                    }



                }.execute();


            }
        });

        dialog.show();

    }


    @TargetApi(Build.VERSION_CODES.M)
    public static void askWritePermission(Activity mContext) {
            // canWrite exists from API 23, hence the TargetApi; when the permission is missing the
            // user is sent to this app's system write-settings page, and no result is awaited.
            if (!Settings.System.canWrite(mContext)) {
                Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_WRITE_SETTINGS);
                intent.setData(Uri.parse("package:" + mContext.getPackageName()));
                mContext.startActivity(intent);
            }
    }

    public static void showTimerDialog(final Context context) {

        LayoutInflater inflater = LayoutInflater.from(context);
        View textenter = inflater.inflate(R.layout.sleep_timer, null);


        final EditText hour = (EditText) textenter.findViewById(R.id.timer_hour);
        final EditText minute = (EditText) textenter.findViewById(R.id.timer_min);
        final EditText secs = (EditText) textenter.findViewById(R.id.timer_sec);

        Button btnSave = (Button) textenter.findViewById(R.id.bt_left);
        Button btnCancel = (Button) textenter.findViewById(R.id.bt_right);

        // Number input limits the keyboard to digits, and each field starts out with the
        // timer_hint string.
        hour.setInputType(InputType.TYPE_CLASS_NUMBER);
        minute.setInputType(InputType.TYPE_CLASS_NUMBER);
        secs.setInputType(InputType.TYPE_CLASS_NUMBER);
        hour.setText(R.string.timer_hint);
        minute.setText(R.string.timer_hint);
        secs.setText(R.string.timer_hint);



        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setView(textenter);
        final AlertDialog dialog =  builder.create();

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(dialog.isShowing()){
                    dialog.dismiss();
                }
            }
        });

        // sets a sleep timer that pauses playback once it runs out
        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(dialog.isShowing()){
                    dialog.dismiss();
                }

                String stringHour = hour.getText().toString();
                String stringMin = minute.getText().toString();
                String stringSec = secs.getText().toString();

                // All three fields must be non-empty; otherwise no timer is set and a toast says
                // so.
                if(!stringHour.isEmpty() && !stringMin.isEmpty() && !stringSec.isEmpty()) {

                    int newHour = Integer.parseInt(stringHour);
                    int newMinute = Integer.parseInt(stringMin);
                    int newSecs = Integer.parseInt(stringSec);

                    // Example: 1 h, 30 min and 15 s give 3600 + 1800 + 15 = 5415 s, posted as a
                    // 5,415,000 ms delay.
                    int hourToSec = (newHour * 60) * 60;
                    int minToSec = (newMinute * 60);

                    int totalSec = hourToSec + minToSec + newSecs;
                    int secToMillisec = (totalSec*1000);


                   // A timer is scheduled only while something plays, and when it fires
                   // playOrPause is called only if playback is still running, so a stop in between
                   // is left alone.
                   if(MusicPlayer.isPlaying()) {
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (MusicPlayer.isPlaying()) {
                                MusicPlayer.playOrPause();
                                Toast.makeText(context, "Time up !", Toast.LENGTH_SHORT).show();
                            }
                        }
                    }, secToMillisec);
                       Toast.makeText(context, "Timer set", Toast.LENGTH_SHORT).show();
                   }
                   else {Toast.makeText(context, "Nothing is playing", Toast.LENGTH_SHORT).show();}
                }

                else {Toast.makeText(context, "One or more field is empty. Timer can not be set !" ,Toast.LENGTH_SHORT).show();}

            }
        });

        dialog.show();

    }




    public static void navToYoutube(Context context,String url) {

        // If any app handles ACTION_VIEW for the string, a chooser titled "Open With" is shown;
        // otherwise the string is appended to a YouTube search address and opened with
        // ACTION_VIEW.
        Intent yt_play = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        Intent chooser = Intent.createChooser(yt_play, "Open With");

        if (yt_play.resolveActivity(context.getPackageManager()) != null) {
            context.startActivity(chooser);
        } else
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.youtube.com/results?search_query=" + url)));

    }



}
