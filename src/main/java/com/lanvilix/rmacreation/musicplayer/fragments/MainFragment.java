/*
 * Hosts the library screen: a toolbar, a background image taken from preferences, and a ViewPager
 * of six tabs whose pages come from the nested Adapter. onCreateView opens the pager on the saved
 * start page. When "Last Opened" is the start-page setting, it saves each page the user lands on.
 * The options menu opens search and the equalizer, shuffles the whole library, and switches the
 * song and album layouts; each layout choice is written to preferences before the live tab is told
 * to rebuild.
 */
package com.lanvilix.rmacreation.musicplayer.fragments;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.lanvilix.rmacreation.musicplayer.FilePicker.FileBrowser;
import com.lanvilix.rmacreation.musicplayer.MusicPlayer;
import com.lanvilix.rmacreation.musicplayer.R;
import com.lanvilix.rmacreation.musicplayer.activities.MainActivity;
import com.lanvilix.rmacreation.musicplayer.dataloaders.SongLoader;
import com.lanvilix.rmacreation.musicplayer.models.Song;
import com.lanvilix.rmacreation.musicplayer.utils.Constants;
import com.lanvilix.rmacreation.musicplayer.utils.NavigationUtils;
import com.lanvilix.rmacreation.musicplayer.utils.PreferencesUtility;
import com.lanvilix.rmacreation.musicplayer.utils.TimberUtils;

import java.util.List;

/** The library: tabs in the order of the Settings start-page list (less "Last Opened"). */
public class MainFragment extends Fragment {

    /**
     * The tab order here must match the cases of Adapter.getItem and the start-page indices kept
     * in preferences. getCount and getPageTitle both read this array.
     */
    private static final String[] TITLES = {"Genres", "Songs", "Albums", "Artists", "Playlists", "My Files"};
    /**
     * Set in onCreate, before onCreateView and the menu callbacks use it.
     */
    private PreferencesUtility mPreferences;
    private Toolbar toolbar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPreferences = PreferencesUtility.getInstance(getActivity());
        // Without this call, onCreateOptionsMenu and the other menu callbacks below are never
        // called for this fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_main, container, false);
        toolbar = (Toolbar) rootView.findViewById(R.id.toolbar);
        setupToolbar();
        ((MainActivity) getActivity()).checkFirstRun(); // stores the default background on the first start
        mPreferences.loadPref(getActivity(), (ImageView) rootView.findViewById(R.id.main_bg), 6.0f);

        ViewPager viewPager = (ViewPager) rootView.findViewById(R.id.viewpager);
        // Uses the child fragment manager because the tabs are nested in this fragment;
        // setSongsView and setAlbumView search that same manager for live tabs.
        viewPager.setAdapter(new Adapter(getChildFragmentManager()));
        // The page is set before the listener is added, so opening on the saved page does not
        // write that page back.
        viewPager.setCurrentItem(mPreferences.getStartPageIndex());
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // with "Last Opened" as start page, the page shown last is the next start page
                if (mPreferences.lastOpenedIsStartPagePreference())
                    mPreferences.setStartPageIndex(position);
            }
        });
        ((TabLayout) rootView.findViewById(R.id.tabs)).setupWithViewPager(viewPager);
        return rootView;
    }

    private void setupToolbar() {
        AppCompatActivity activity = (AppCompatActivity) getActivity();
        activity.setSupportActionBar(toolbar);
        ActionBar ab = activity.getSupportActionBar();
        if (ab != null) {
            ab.setHomeAsUpIndicator(R.drawable.ic_menu);
            ab.setDisplayHomeAsUpEnabled(true);
            ab.setTitle(R.string.app_name);
        }
    }

    // Detail fragments are added over this one (hidden) and take the action bar; take it back.
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // getActivity() is null once the fragment is detached, and setupToolbar casts it without
        // checking.
        if (!hidden && getActivity() != null) setupToolbar();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebuilds the menu on every resume, so onPrepareOptionsMenu re-reads the shuffle
        // preference.
        getActivity().supportInvalidateOptionsMenu();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.main, menu);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        MenuItem shuffle = menu.findItem(R.id.action_shuffle);
        // The shuffle entry is visible only while the shuffle switch preference is on.
        if (shuffle != null) shuffle.setVisible(mPreferences.getShuffleSwitchValue());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_search:
                NavigationUtils.navigateToSearch(getActivity());
                return true;
            case R.id.action_equalizer:
                // Mode 0 opens the effects screen through TimberUtils; any other value opens the
                // equalizer through NavigationUtils.
                if (mPreferences.getEqModeIndex() == 0)
                    TimberUtils.createEffectsIntentStylo(getActivity());
                else NavigationUtils.navigateToEqualizer(getActivity());
                return true;
            case R.id.action_shuffle:
                List<Song> songs = SongLoader.getAllSongs(getActivity());
                long[] ids = new long[songs.size()];
                // Copies the ids of all songs in loader order; for example, three songs give a
                // three-element array.
                for (int i = 0; i < ids.length; i++) ids[i] = songs.get(i).id;
                // Skipped when the library is empty. The remaining arguments are passed to playAll
                // exactly as written.
                if (ids.length > 0) MusicPlayer.playAll(getActivity(), ids, -1, -1, TimberUtils.IdType.NA, true);
                return true;
            case R.id.menu_song_list: return setSongsView(Constants.SONG_VIEW_LIST);
            case R.id.menu_song_grid_two: return setSongsView(Constants.SONG_VIEW_GRID_TWO);
            case R.id.menu_song_grid_three: return setSongsView(Constants.SONG_VIEW_GRID_THREE);
            case R.id.menu_song_grid_four: return setSongsView(Constants.SONG_VIEW_GRID_FOUR);
            case R.id.menu_album_list: return setAlbumView(Constants.ALBUM_VIEW_LIST);
            case R.id.menu_album_grid_two: return setAlbumView(Constants.ALBUM_VIEW_GRID_TWO);
            case R.id.menu_album_grid_three: return setAlbumView(Constants.ALBUM_VIEW_GRID_THREE);
            case R.id.menu_album_grid_four: return setAlbumView(Constants.ALBUM_VIEW_GRID_FOUR);
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Saves the layout first, then rebuilds each SongsFragment the child manager holds. Null
     * entries in that list fail the instanceof test, and a tab not yet created reads the new value
     * in its own onCreateView.
     */
    private boolean setSongsView(int view) {
        mPreferences.setSongsView(view);
        for (Fragment f : getChildFragmentManager().getFragments())
            if (f instanceof SongsFragment) ((SongsFragment) f).reloadAdapter();
        return true;
    }

    /**
     * Same order as setSongsView, applied to AlbumFragment tabs and the album view preference.
     */
    private boolean setAlbumView(int view) {
        mPreferences.setAlbumView(view);
        for (Fragment f : getChildFragmentManager().getFragments())
            if (f instanceof AlbumFragment) ((AlbumFragment) f).reloadAdapter();
        return true;
    }

    /**
     * FragmentPagerAdapter calls getItem only when the manager has no fragment for a page yet and
     * reuses that instance afterwards, so getItem must return a new fragment each time.
     */
    private static class Adapter extends FragmentPagerAdapter {
        Adapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case 0: return new GenreFragment();
                case 1: return new SongsFragment();
                case 2: return new AlbumFragment();
                case 3: return new ArtistFragment();
                case 4: return new PlaylistFragment();
                // Position 5, the "My Files" title, lands here.
                default: return FileBrowser.newInstance(0, false, null);
            }
        }

        @Override
        public int getCount() {
            return TITLES.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return TITLES[position];
        }
    }
}
