/*
 * Shows one album from the device media store: a header with its art, title and an artist,
 * song-count and year line, a list of its songs, and menu actions on the album. newInstance stores
 * the album id in the arguments, onCreate reads it, and onCreateView finds the views, loads the
 * Album and runs setUpEverything to fill the toolbar, the header text and the song list.
 * onViewCreated then loads the art and takes a theme color from it with Palette, keeping it in
 * primaryColor so onResume can apply it again. Menu and FAB actions save a sort order and reload
 * the songs in the background, rewrite album, genre and year tags in every song file, delete the
 * album's files, or compress a picked image and record it as the album art in the media store.
 * Most entrance animations run only when the animation preference is on, timed with Handler
 * delays.
 */
package com.lanvilix.rmacreation.musicplayer.fragments;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.graphics.Palette;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.transition.Transition;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lanvilix.rmacreation.musicplayer.MusicPlayer;
import com.lanvilix.rmacreation.musicplayer.R;
import com.lanvilix.rmacreation.musicplayer.activities.MainActivity;
import com.lanvilix.rmacreation.musicplayer.adapters.AlbumSongsAdapter;
import com.lanvilix.rmacreation.musicplayer.dataloaders.AlbumLoader;
import com.lanvilix.rmacreation.musicplayer.dataloaders.AlbumSongLoader;
import com.lanvilix.rmacreation.musicplayer.dialogs.IosAlertDialog;
import com.lanvilix.rmacreation.musicplayer.listeners.SimplelTransitionListener;
import com.lanvilix.rmacreation.musicplayer.models.Album;
import com.lanvilix.rmacreation.musicplayer.models.Song;
import com.lanvilix.rmacreation.musicplayer.utils.ATEUtils;
import com.lanvilix.rmacreation.musicplayer.utils.FabAnimationUtils;
import com.lanvilix.rmacreation.musicplayer.utils.Helpers;
import com.lanvilix.rmacreation.musicplayer.utils.ImageUtils;
import com.lanvilix.rmacreation.musicplayer.utils.PreferencesUtility;
import com.lanvilix.rmacreation.musicplayer.utils.TimberUtils;
import com.lanvilix.rmacreation.musicplayer.widgets.DividerItemDecoration;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.syd.oden.circleprogressdialog.core.CircleProgressDialog;

import java.io.File;
import java.io.IOException;
import java.util.List;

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
 * Meant to be built through newInstance so its arguments carry the album id; the empty public
 * constructor is the one the framework calls when it re-creates the fragment.
 */
public class AlbumDetailFragment extends Fragment {
    private FrameLayout album_detail_cardview;
    TextView albumTitle;
    TextView albumDetails;
    ImageView albumArt;
    ImageView artistArt;
    CollapsingToolbarLayout collapsingToolbarLayout;
    AppBarLayout appBarLayout;
    RecyclerView recyclerView;
    FloatingActionButton fab;
    AlbumSongsAdapter mAdapter;
    Album album;

    /**
     * Stays -1 when the fragment has no arguments, and is the id used for every loader call, art
     * URI and media-store row in this class.
     */
    long albumID = -1;
    private Context context;
    View rootView;
    /**
     * Holds -1 until a Palette swatch or the load-failure fallback sets a color; onResume applies
     * it again only once it differs from -1.
     */
    private int primaryColor = -1;
    private PreferencesUtility mPreferences;
    Toolbar toolbar;
    ImageView imageView;
    /**
     * Shared by the tag-saving task and the image-compression task; each one's onPreExecute
     * replaces it with a new dialog before showing it.
     */
    private CircleProgressDialog progressDialog;
    /**
     * Request code passed to both image-picker launches and matched again in onActivityResult.
     */
    private static int RESULT_LOAD_IMAGE = 1;

    /**
     * The transition name is stored only when useTransition is true, so the transition_name key is
     * absent otherwise.
     */
    public static AlbumDetailFragment newInstance(long id, boolean useTransition, String plName) {
        AlbumDetailFragment fragment = new AlbumDetailFragment();
        Bundle args = new Bundle();
        args.putLong("album_id", id);
        args.putBoolean("transition", useTransition);
        if (useTransition)
            args.putString("transition_name", plName);
        fragment.setArguments(args);
        return fragment;
    }

    public AlbumDetailFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are null only when the fragment was built with the bare constructor; albumID
        // then keeps its -1 default.
        if (getArguments() != null) {
            albumID = getArguments().getLong("album_id");
        }
        // The hosting activity is cached here and later cast to AppCompatActivity in many places,
        // so the host has to be one.
        context = getActivity();
        mPreferences = PreferencesUtility.getInstance(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The local shadows the field of the same name; copying it to the field lets later code
        // reach the root view.
        View rootView = inflater.inflate(R.layout.fragment_album_detail, container, false);
        this.rootView = rootView;


        // The transparent status bar is set again in onResume.
        Helpers.setStatusBarColor((AppCompatActivity) context, Color.TRANSPARENT);

        albumArt = (ImageView) rootView.findViewById(R.id.album_art);
        artistArt = (ImageView) rootView.findViewById(R.id.artist_art);
        albumTitle = (TextView) rootView.findViewById(R.id.album_title);
        albumDetails = (TextView) rootView.findViewById(R.id.album_details);
        album_detail_cardview = (FrameLayout) rootView.findViewById(R.id.album_detail_cardview);

        toolbar = (Toolbar) rootView.findViewById(R.id.toolbar);
        // imageView is the view that onResume passes to loadPrefOnlyBlur.
        imageView = (ImageView) rootView.findViewById(R.id.t);
        fab = (FloatingActionButton) rootView.findViewById(R.id.fab);

        if (imageView != null) {
            imageView.setVisibility(View.VISIBLE);
        }

        // With animations on, the FAB appears 400 ms later with a scale-up animation; with them
        // off it becomes visible at once.
        if (mPreferences.getanimationSwitchValue()) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    fab.setVisibility(View.VISIBLE);
                    Helpers.animateScaleSToL(fab, (AppCompatActivity) context);
                }
            }, 400);
        } else {
            fab.setVisibility(View.VISIBLE);
        }

        if (mPreferences.getanimationSwitchValue()) {
            Helpers.animateImg(albumArt, (AppCompatActivity) context);
        }
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerview);
        collapsingToolbarLayout = (CollapsingToolbarLayout) rootView.findViewById(R.id.collapsing_toolbar);
        appBarLayout = (AppBarLayout) rootView.findViewById(R.id.app_bar);
        recyclerView.setHasFixedSize(true);

        if (mPreferences.getanimationSwitchValue()) {
            Helpers.animateImg(collapsingToolbarLayout, (AppCompatActivity) context);
            Helpers.animateImg(albumArt, (AppCompatActivity) context);
            Helpers.animateFromBottom(albumTitle, (AppCompatActivity) context);
            Helpers.animateFromBottom(albumDetails, (AppCompatActivity) context);

            // With animations on, the list is made visible only when this runnable fires 200 ms
            // later, with the layout_from_top layout animation applied if it loaded.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    LayoutAnimationController animation = AnimationUtils.loadLayoutAnimation(context, R.anim.layout_from_top);
                    recyclerView.setVisibility(View.VISIBLE);
                    if (animation != null) {
                        recyclerView.setLayoutAnimation(animation);
                    }
                }
            }, 200);
        } else {
            recyclerView.setVisibility(View.VISIBLE);
        }

        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        // The album has to be loaded before setUpEverything, because setAlbumDetails reads its
        // song count, year, title and artist.
        album = AlbumLoader.getAlbum(context, albumID);

        setUpEverything();
        // Each tap opens a popup menu 50 ms later with two actions: pick new album art, as the
        // options menu also does, or open a web search for the title on screen.
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        PopupMenu popUp = new PopupMenu(getContext(), v);
                        popUp.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                            public boolean onMenuItemClick(MenuItem item) {
                                switch (item.getItemId()) {
                                    case R.id.update_albumart:
                                        // The chosen image comes back in onActivityResult under
                                        // RESULT_LOAD_IMAGE.
                                        Intent i = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                                        i.setType("image/*");
                                        startActivityForResult(i, RESULT_LOAD_IMAGE);
                                        return true;
                                    case R.id.album_browse_internet:
                                        String albumName = albumTitle.getText().toString();
                                        // Uri.encode escapes the title so it stays inside the q
                                        // parameter, e.g. "Rock & Roll" becomes
                                        // "Rock%20%26%20Roll" rather than ending the query at the
                                        // ampersand.
                                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.google.com/search?site=&source=hp&q=" + Uri.encode(albumName)));
                                        startActivity(intent);
                                        return true;
                                    default:
                                        return false;
                                }
                            }
                        });
                        MenuInflater inflater = popUp.getMenuInflater();
                        inflater.inflate(R.menu.popup_update_albumart, popUp.getMenu());
                        popUp.show();
                    }
                }, 50);
            }
        });


        // The root view has to be focusable and focused, or the key listener below never receives
        // the back key.
        rootView.setFocusableInTouchMode(true);
        rootView.requestFocus();
        rootView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the ACTION_DOWN of the back key is consumed and passed to
                // fragmentSuperBack, so one press acts once; every other key event returns false
                // and is handled as usual.
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        MainActivity.getInstance().fragmentSuperBack();
                        return true;
                    }
                }
                return false;
            }
        });

        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The art is loaded here, after onCreateView has found every view that setAlbumart and its
        // callbacks recolor.
        setAlbumart();
    }

    /**
     * Makes the fragment's toolbar the activity's action bar with an Up arrow and an empty title,
     * since the header views show the album name; with animations on, the toolbar appears 200 ms
     * later.
     */
    private void setupToolbar() {
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
        Helpers.setStatusBarMargin((AppCompatActivity) context, toolbar);

        // Show the Up button in the action bar.
        ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle("");
        }
        if (mPreferences.getanimationSwitchValue()) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    toolbar.setVisibility(View.VISIBLE);
                    Helpers.animatetoolbar(toolbar, (AppCompatActivity) context);
                }
            }, 200);
        } else {
            toolbar.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Nothing loads when the context is missing or the art URI equals the one for album id -1. Two
     * loads run on the same URI: Universal Image Loader puts the image into albumArt and shows
     * bcg_guiter2 on failure, which doCompressStuff later checks for, while Glide fetches a bitmap
     * only to derive the theme colors.
     */
    private void setAlbumart() {
        if (context != null &&
                !TimberUtils.getAlbumArtUri(albumID).equals(Uri.parse("content://media/external/audio/albumart/-1"))) {

            ImageLoader.getInstance().displayImage(TimberUtils.getAlbumArtUri(albumID).toString(), albumArt,
                    new DisplayImageOptions.Builder().cacheInMemory(false)
                            .showImageOnFail(R.drawable.bcg_guiter2)
                            .resetViewBeforeLoading(true)
                            .build()
            );

            Glide.with(context)
                    .load(TimberUtils.getAlbumArtUri(albumID).toString())
                    .asBitmap()
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .animate(R.anim.image_fade_in)
                    .into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(final Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                            // Any exception from building or running the Palette is swallowed, so
                            // the header keeps its current colors.
                            try {
                                // The dark vibrant swatch is tried first and the dark muted one
                                // second; when neither exists nothing changes and primaryColor
                                // keeps its previous value. The title and details text get the
                                // black or white color that getBlackWhiteColor picks for the
                                // chosen background.
                                new Palette.Builder(resource).generate(new Palette.PaletteAsyncListener() {
                                    @Override
                                    public void onGenerated(Palette palette) {
                                        Palette.Swatch swatch = palette.getDarkVibrantSwatch();
                                        if (swatch != null) {
                                            primaryColor = swatch.getRgb();
                                            collapsingToolbarLayout.setContentScrimColor(primaryColor);
                                            album_detail_cardview.setBackgroundColor(primaryColor);
                                            collapsingToolbarLayout.setBackgroundColor(primaryColor);
                                            ATEUtils.setFabBackgroundTint(fab, primaryColor);
                                            albumTitle.setTextColor(TimberUtils.getBlackWhiteColor(primaryColor));
                                            albumDetails.setTextColor(TimberUtils.getBlackWhiteColor(primaryColor));
                                        } else {
                                            Palette.Swatch swatch2 = palette.getDarkMutedSwatch();
                                            if (swatch2 != null) {
                                                primaryColor = swatch2.getRgb();
                                                collapsingToolbarLayout.setContentScrimColor(primaryColor);
                                                album_detail_cardview.setBackgroundColor(primaryColor);
                                                collapsingToolbarLayout.setBackgroundColor(primaryColor);
                                                ATEUtils.setFabBackgroundTint(fab, primaryColor);
                                                albumTitle.setTextColor(TimberUtils.getBlackWhiteColor(primaryColor));
                                                albumDetails.setTextColor(TimberUtils.getBlackWhiteColor(primaryColor));
                                            }
                                        }
                                    }
                                });
                            } catch (Exception e) {

                            }
                        }

                        @Override
                        public void onLoadFailed(Exception e, Drawable errorDrawable) {
                            // On a failed load the header, card, FAB and text take a fixed
                            // fallback color instead; the FAB tint is skipped once the fragment
                            // has no activity.
                            if (context != null) {
                                primaryColor = Color.parseColor("#004064");
                                collapsingToolbarLayout.setContentScrimColor(primaryColor);
                                album_detail_cardview.setBackgroundColor(primaryColor);
                                collapsingToolbarLayout.setBackgroundColor(primaryColor);
                                if (getActivity() != null) {
                                    ATEUtils.setFabBackgroundTint(fab, primaryColor);
                                }
                                albumTitle.setTextColor(TimberUtils.getBlackWhiteColor(primaryColor));
                                albumDetails.setTextColor(TimberUtils.getBlackWhiteColor(primaryColor));
                            }

                        }
                    });
        }
    }

    /**
     * Builds the details line as artist, song label and an optional year: with the artist "X", a
     * label of "12 songs" and year 2001 it reads "X - 12 songs - 2001", and with year 0 it is "X -
     * 12 songs".
     */
    private void setAlbumDetails() {
        String songCount = TimberUtils.makeLabel(getActivity(), R.plurals.Nsongs, album.songCount);
        String albumYear;
        if (album.year != 0)
            albumYear = " - " + String.valueOf(album.year);
        else
            albumYear = "";
        albumTitle.setText(album.title);
        albumDetails.setText(album.artistName + " - " + songCount + albumYear);
    }

    /**
     * Loads the songs on the calling thread and adds a divider decoration on each call, so it runs
     * only once, from setUpEverything.
     */
    private void setUpAlbumSongs() {
        List<Song> songs = AlbumSongLoader.getSongsForAlbum(getActivity(), albumID);
        mAdapter = new AlbumSongsAdapter((AppCompatActivity) getActivity(), songs, albumID);
        recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL_LIST));
        recyclerView.setAdapter(mAdapter);
    }

    /**
     * The toolbar is set up before the header text and songs, and all three depend on the views
     * found in onCreateView and on album.
     */
    private void setUpEverything() {
        setupToolbar();
        setAlbumDetails();
        setUpAlbumSongs();
    }

    /**
     * Reloads the songs off the main thread after a sort change. The adapter gets them and is
     * notified in onPostExecute, which runs on the main thread.
     */
    private void reloadAdapter() {
        new AsyncTask<Void, Void, List<Song>>() {
            @Override
            protected List<Song> doInBackground(Void... voids) {
                return AlbumSongLoader.getSongsForAlbum(getActivity(), albumID);
            }

            @Override
            protected void onPostExecute(List<Song> albumSongsList) {
                // The adapter takes the new list and is then told that every row may have changed.
                mAdapter.updateDataSet(albumSongsList);
                mAdapter.notifyDataSetChanged();
            }
        }.execute();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Without this call the fragment's onCreateOptionsMenu and onOptionsItemSelected would not
        // be invoked.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Three menu resources are merged into the one toolbar menu: sort options, album-art
        // actions and deletion.
        inflater.inflate(R.menu.album_song_sort_by, menu);
        inflater.inflate(R.menu.update_albumart, menu);
        inflater.inflate(R.menu.delete_album, menu);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {


        // Hides the equalizer and search items that another part of the menu supplies, and only
        // when both of them are present.
        if (menu.findItem(R.id.action_equalizer) != null && menu.findItem(R.id.action_search) != null) {
            final MenuItem equalizerItem = menu.findItem(R.id.action_equalizer);
            final MenuItem searchItem = menu.findItem(R.id.action_search);
            equalizerItem.setVisible(false);
            searchItem.setVisible(false);
        }
        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            // Each sort choice saves a MediaStore ORDER BY clause and reloads the list: A-Z uses
            // title_key, Z-A the same with DESC, year and duration sort descending, and track
            // number sorts by track with ties broken by title_key.
            case R.id.menu_sort_by_az:
                mPreferences.setAlbumSongSortOrder(MediaStore.Audio.Media.DEFAULT_SORT_ORDER);
                reloadAdapter();
                return true;
            case R.id.menu_sort_by_za:
                mPreferences.setAlbumSongSortOrder(MediaStore.Audio.Media.DEFAULT_SORT_ORDER + " DESC");
                reloadAdapter();
                return true;
            case R.id.menu_sort_by_year:
                mPreferences.setAlbumSongSortOrder(MediaStore.Audio.Media.YEAR + " DESC");
                reloadAdapter();
                return true;
            case R.id.menu_sort_by_track_number:
                mPreferences.setAlbumSongSortOrder(MediaStore.Audio.Media.TRACK + ", " + MediaStore.Audio.Media.DEFAULT_SORT_ORDER);
                reloadAdapter();
                return true;
            case R.id.menu_sort_by_duration:
                mPreferences.setAlbumSongSortOrder(MediaStore.Audio.Media.DURATION + " DESC");
                reloadAdapter();
                return true;
            case R.id.delete_album:
                deleteAlbum();
                return true;
            case R.id.update_albumart:
                // Same image-picker launch as the FAB popup, under the same request code.
                Intent i = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                i.setType("image/*");
                startActivityForResult(i, RESULT_LOAD_IMAGE);
                return true;
            case R.id.album_browse_internet:
                String albumName = albumTitle.getText().toString();
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.google.com/search?site=&source=hp&q=" + Uri.encode(albumName)));
                startActivity(intent);
                return true;
            case R.id.edit_album_tag:
                editAlbumTag();
                return true;
            default:
                return super.onOptionsItemSelected(menuItem);
        }
    }

    /**
     * Shows a dialog prefilled with the title on screen, the year (blank when it is 0) and the
     * genre of the first song. Saving writes album, genre and year to every song file of the album
     * in the background, rescans each file, then closes this screen and recreates the activity.
     */
    private void editAlbumTag() {
        LayoutInflater li = LayoutInflater.from(context);
        View promptsView = li.inflate(R.layout.edit_album_tags, null);
        final EditText editAlbum = (EditText) promptsView.findViewById(R.id.edit_album);
        final EditText editGenre = (EditText) promptsView.findViewById(R.id.edit_genre);
        final EditText editYear = (EditText) promptsView.findViewById(R.id.edit_year);
        final Button btnLeft = (Button) promptsView.findViewById(R.id.bt_left);
        final Button btnRight = (Button) promptsView.findViewById(R.id.bt_right);
        final List<Song> songList = AlbumSongLoader.getSongsForAlbum(getActivity(), albumID);
        String albumYear;
        if (album.year != 0)
            albumYear = String.valueOf(album.year);
        else
            albumYear = "";
        String albumName = albumTitle.getText().toString();
        editAlbum.setText(albumName);
        editYear.setText(albumYear);
        // The genre is read only from the first song's tags; any read failure is printed and
        // leaves the genre field empty.
        File file = new File(songList.get(0).path);
        try {
            // Switches jaudiotagger into its Android mode before the file is read.
            TagOptionSingleton.getInstance().setAndroid(true);
            AudioFile f = AudioFileIO.read(file);
            Tag tag = f.getTag();
            if (tag != null) {
                String genre = tag.getFirst(FieldKey.GENRE);
                editGenre.setText(genre);
            }
        } catch (CannotReadException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (TagException e) {
            e.printStackTrace();
        } catch (ReadOnlyFileException e) {
            e.printStackTrace();
        } catch (InvalidAudioFrameException e) {
            e.printStackTrace();
        }
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
        alertDialogBuilder.setView(promptsView);
        final AlertDialog dialog = alertDialogBuilder.create();
        // The right button closes the dialog without saving.
        btnRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        // The left button closes the dialog, then reads the three fields, whose text is still
        // there after dismissal, and starts the save task.
        btnLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                final String newAlbum = editAlbum.getText().toString();
                final String newGenre = editGenre.getText().toString();
                final String newYear = editYear.getText().toString();

                new AsyncTask<Void, Void, Void>() {
                    // Set when any file throws; the loop still goes on to the remaining songs, and
                    // the final toast reports a failure if even one file failed.
                    boolean failed;

                    @Override
                    protected Void doInBackground(Void... voids) {
                        // The loop counter is the shared songIndex field, reset to 0 before each
                        // run.
                        songIndex = 0;
                        while (songIndex < songList.size()) {
                            String songPath = songList.get(songIndex).path;

                            TagOptionSingleton.getInstance().setAndroid(true);
                            final File file = new File(songPath);

                            try {
                                TagOptionSingleton.getInstance().setAndroid(true);
                                final AudioFile f = AudioFileIO.read(file);
                                Tag tag = f.getTag();
                                // A file with a tag has its three fields overwritten; a file with
                                // none gets a default tag created first, and the same three fields
                                // are then written.
                                if (tag != null) {
                                    tag.setField(FieldKey.ALBUM, newAlbum);
                                    tag.setField(FieldKey.GENRE, newGenre);
                                    tag.setField(FieldKey.YEAR, newYear);
                                    AudioFileIO.write(f);
                                } else if (tag == null) {
                                    tag = f.getTagOrCreateAndSetDefault();
                                    tag.setField(FieldKey.ALBUM, newAlbum);
                                    tag.setField(FieldKey.GENRE, newGenre);
                                    tag.setField(FieldKey.YEAR, newYear);
                                    AudioFileIO.write(f);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                failed = true;
                            }
                            // Every file is rescanned, including one that failed, so the media
                            // store reads its tags again from disk.
                            MusicPlayer.performScan(getActivity(), file);
                            songIndex++;
                        }
                        return null;
                    }

                    @Override
                    protected void onPreExecute() {
                        progressDialog = new CircleProgressDialog(getActivity());
                        progressDialog.setCancelable(false);
                        progressDialog.setText("saving...");
                        progressDialog.setTextColor(Color.WHITE);
                        progressDialog.showDialog();
                    }

                    @Override
                    protected void onPostExecute(Void aVoid) {
                        // Waits 500 ms before closing the progress dialog; the back-stack pop,
                        // recreate and toast are skipped once the fragment has lost its activity.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (progressDialog.isShowing())
                                    progressDialog.dismiss();
                                if (getActivity() != null) {
                                    getActivity().getSupportFragmentManager().popBackStack();
                                    // Recreating the activity reloads every screen, so lists built
                                    // from the old tags are rebuilt.
                                    getActivity().recreate();
                                    Toast.makeText(getActivity(), failed ? "Tags not changed !" : "Tags Changed !", Toast.LENGTH_LONG).show();
                                }
                            }
                        }, 500);
                    }
                }.execute();
            }
        });
        dialog.show();
    }

    int songIndex;
    /**
     * After the user confirms, asks the media scanner for each song path; each scan callback
     * deletes the file and, when the scanner returned a content URI, that media-store row. The
     * back-stack pop and recreate are scheduled 250 ms after the scans start, whether or not the
     * callbacks have run.
     */
    private void deleteAlbum() {
        final List<Song> songList = AlbumSongLoader.getSongsForAlbum(getActivity(), albumID);
        String albumName = albumTitle.getText().toString();
        IosAlertDialog iosAlertDialog = new IosAlertDialog(getActivity());
        iosAlertDialog.setTitle("Confirm")
                .setMsg("Delete album " + albumName + " ?")
                .setRightButton("Cancel", null)
                .setLeftButton("OK", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        songIndex = 0;
                        while (songIndex < songList.size()) {
                            final String songPath = songList.get(songIndex).path;
                            try{
                                // scanFile's callback supplies the content URI for the path; a
                                // null URI means no media-store row was found, so only the file
                                // itself is deleted.
                                MediaScannerConnection.scanFile(context, new String[]{songPath}, null, new MediaScannerConnection.OnScanCompletedListener()
                                {
                                    public void onScanCompleted(String path, Uri uri)
                                    {
                                        File deleteFile = new File(path);
                                        deleteFile.delete();
                                        if (uri != null)
                                            context.getContentResolver().delete(uri, null, null);
                                    }
                                });
                            }
                            catch (Exception e)
                            {
                                e.printStackTrace();
                            }

                            songIndex++;
                        }

                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (getActivity() == null)
                                    return;
                                getActivity().getSupportFragmentManager().popBackStack();
                                getActivity().recreate();
                                Toast.makeText(getActivity(), "Album Deleted !", Toast.LENGTH_SHORT).show();
                            }
                        }, 250);
                    }
                }).show();
    }

    @Override
    public void onPause() {
        super.onPause();

    }

    @Override
    public void onResume() {
        super.onResume();
        // On every resume the status bar is made transparent again and, once a color is known, the
        // toolbar scrim and FAB are tinted again.
        Helpers.setStatusBarColor((AppCompatActivity) context, Color.TRANSPARENT);
        if (primaryColor != -1 && getActivity() != null) {
            collapsingToolbarLayout.setContentScrimColor(primaryColor);
            ATEUtils.setFabBackgroundTint(fab, primaryColor);
        }
        if (getActivity() != null) {
            // Passes imageView and a value of 6.0f to loadPrefOnlyBlur, and only while the
            // fragment is attached.
            mPreferences.loadPrefOnlyBlur(getActivity(), imageView, 6.0f);
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The image path comes from the MediaStore DATA column. When the resolver returns no
        // cursor, no row or no such column, the URI's own path is used instead.
        if (requestCode == RESULT_LOAD_IMAGE && resultCode == Activity.RESULT_OK && data != null) {
            Uri selectedImage = data.getData();
            String[] filePathColumn = {MediaStore.Images.Media.DATA};

            // Get the cursor
            Cursor cursor = getActivity().getContentResolver().query(selectedImage, null, null, null, null);
            String imgDecodableString;
            // Move to first row
            if (cursor == null) {
                imgDecodableString = selectedImage.getPath();
            } else {
                // The cursor has to be moved to its first row before getString; on an empty cursor
                // hasRow is false and the URI path is used.
                boolean hasRow = cursor.moveToFirst();
                int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                imgDecodableString = hasRow && columnIndex != -1 ? cursor.getString(columnIndex) : selectedImage.getPath();
                cursor.close();
            }
                // The compression and the media-store write both happen in doCompressStuff.
                doCompressStuff(context, imgDecodableString);

        }
    }

    /**
     * In the background, the image is compressed only when external storage is available and its
     * free-space figure, once its commas are removed, is above 5120; for example "12,345" becomes
     * 12345 and passes. A failed compression or too little space returns null, and then
     * onPostExecute only closes the progress dialog.
     */
    private void doCompressStuff(final Context context, final String imagePath) {

        new AsyncTask<String, Void, String>() {
            @Override
            protected String doInBackground(String... imagePaths) {
                String compressedStuff = null;

                // FIRST CHECK EXTERNAL MEMORY AVAILABLE SIZE
                String availableMemorySize = Helpers.getAvailableExternalMemorySize();
                // Commas are stripped because Integer.parseInt rejects grouping separators.
                String availableKb = availableMemorySize.replace(",", "");

                if (Helpers.externalMemoryAvailable() && Integer.parseInt(availableKb) > 5120) {
                    try {
                        compressedStuff = ImageUtils.compressAlbumArt(imagePaths[0], context);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                return compressedStuff;

            }

            @Override
            protected void onPreExecute() {
                progressDialog = new CircleProgressDialog(getActivity());
                progressDialog.setCancelable(false);
                progressDialog.setText("saving...");
                progressDialog.setTextColor(Color.WHITE);
                progressDialog.showDialog();
            }

            @Override
            protected void onPostExecute(String comResult) {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }

                if (comResult != null) {
                    // PREVIOUS ALBUM ART VARIABLE
                    Uri nUri = Uri.parse("content://media/external/audio/albumart");
                    Uri myUri = TimberUtils.getAlbumArtUri(albumID);

                    // Whether the view still shows the placeholder or the load-failure drawable
                    // decides between inserting a new album art row and updating the existing one.
                    if (albumArt.getDrawable().getConstantState() == getResources().getDrawable(R.drawable.ic_empty_music2).getConstantState()) {
                        // no album art yet: drop any stale row and insert a new one
                        context.getContentResolver().delete(ContentUris.withAppendedId(nUri, albumID), null, null);
                        ContentValues values = new ContentValues();
                        values.put("album_id", albumID);
                        values.put("_data", comResult);
                        context.getContentResolver().insert(nUri, values);

                    } else if (albumArt.getDrawable().getConstantState() == ContextCompat.getDrawable(getActivity(), R.drawable.bcg_guiter2).getConstantState()) {
                        context.getContentResolver().delete(ContentUris.withAppendedId(nUri, albumID), null, null);
                        ContentValues values = new ContentValues();
                        values.put("album_id", albumID);
                        values.put("_data", comResult);
                        context.getContentResolver().insert(nUri, values);

                    } else {
                        // When the view shows real art, the existing row at the album's art URI is
                        // updated to point at the compressed file.
                        ContentValues values_new = new ContentValues();
                        values_new.put("album_id", albumID);
                        values_new.put("_data", comResult);
                        context.getContentResolver().update(myUri, values_new, null, null);

                    }
                    // The new image is shown from its file path at once, and the toast shows that
                    // path.
                    Glide.with(context)
                            .load(comResult)
                            .placeholder(R.drawable.ic_empty_music2)
                            .into(albumArt);
                    Toast.makeText(getActivity(), comResult, Toast.LENGTH_SHORT).show();

                }
            }
        }.execute(imagePath);

    }

    /**
     * Hides the FAB while an enter transition runs and scales it back in when the transition ends;
     * the end callback is marked for Lollipop and later.
     */
    private class EnterTransitionListener extends SimplelTransitionListener {
        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        @Override
        public void onTransitionEnd(Transition transition) {
            FabAnimationUtils.scaleIn(fab);
        }

        @Override
        public void onTransitionStart(Transition transition) {
            FabAnimationUtils.scaleOut(fab, 0, null);

        }
    }


}
