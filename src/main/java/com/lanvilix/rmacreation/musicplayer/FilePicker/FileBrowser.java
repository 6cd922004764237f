/*
 * Shows one folder of external storage as a list and lets the user walk through it: tapping a
 * folder lists that folder, the back key climbs to the parent, and tapping an audio file clears
 * the play queue and plays it. The state shared by every handler is the field file, which is the
 * folder on screen, and myList, which holds its entry names in row order. Each navigation step
 * rebuilds myList, sets the path label and re-sets the adapter together, so row i always resolves
 * to new File(file, myList.get(i)). Long-press selection is tracked in the adapter's own map,
 * which the contextual actions read to queue, playlist or share the chosen entries.
 */
package com.lanvilix.rmacreation.musicplayer.FilePicker;

import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.SparseBooleanArray;
import android.view.ActionMode;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lanvilix.rmacreation.musicplayer.MusicPlayer;
import com.lanvilix.rmacreation.musicplayer.R;
import com.lanvilix.rmacreation.musicplayer.dialogs.AddPlaylistDialog;
import com.lanvilix.rmacreation.musicplayer.utils.TimberUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * A simple {@link Fragment} subclass that browses the external storage.
 * Use the {@link FileBrowser#newInstance} factory method to
 * create an instance of this fragment.
 */
public class FileBrowser extends Fragment implements AdapterView.OnItemClickListener, AbsListView.MultiChoiceModeListener {

    /**
     * Entry names of the folder in file, in row order; the adapter is built over this same list,
     * so a ListView position indexes straight into it.
     */
    private List<String> myList = new ArrayList<>();
    /**
     * Shares myList with the list view and keeps its own selection map, which the contextual
     * actions read through getmSelectedItemsIds.
     */
    MyListViewAdapter adapter;
    /**
     * Shows the path of the folder currently listed.
     */
    TextView textView;
    /**
     * Folder currently listed; clicked names are resolved against it, and the back key replaces it
     * with its parent.
     */
    private File file;
    ListView listView;

    /**
     * Packs the folder id and transition flag into the arguments bundle; the transition name is
     * stored only when the flag is true.
     */
    public static FileBrowser newInstance(long categoryId, boolean withTransition, String TransitionName) {
        FileBrowser fragment = new FileBrowser();
        Bundle args = new Bundle();
        args.putLong("folder_id", categoryId);
        args.putBoolean("transition", withTransition);
        if (withTransition)
            args.putString("transition_name", TransitionName);
        fragment.setArguments(args);
        return fragment;
    }

    public FileBrowser() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View rootViewFolder = inflater.inflate(R.layout.app_bar_file_browser, container, false);

        listView = (ListView) rootViewFolder.findViewById(R.id.listview);
        // The adapter wraps myList itself, so later clear and add calls on myList are what change
        // the rows; each change is followed by setAdapter so the list redraws.
        adapter = new MyListViewAdapter(getActivity(), R.layout.content_file_browser, myList);

        listView.setOnItemClickListener(this);
        textView = (TextView) rootViewFolder.findViewById(R.id.text1);
         /*
        * get the root directory of the external storage
        * put the string into root string
        */
        String root_sd = Environment.getExternalStorageDirectory().toString();
        textView.setText(root_sd);

        // The first listing starts at the storage root and adds every entry's name, folders and
        // files of any type alike.
        file = new File(root_sd);
        File list[] = file.listFiles();

        // listFiles returns null when the path cannot be listed; in that case and for an empty
        // root, myList keeps whatever it already held.
        if (list != null && list.length > 0) {
            myList.clear();
            for (int i = 0; i < list.length; i++) {

                myList.add(list[i].getName());
            }
        }

        listView.setAdapter(adapter);

        // Modal multiple choice makes a long press open an action mode that reports to this
        // fragment's MultiChoiceModeListener methods.
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE_MODAL);
        listView.setMultiChoiceModeListener(this);

        // The root view must be focusable in touch mode and hold focus, or its key listener never
        // receives the back key.
        rootViewFolder.setFocusableInTouchMode(true);
        rootViewFolder.requestFocus();
        rootViewFolder.setOnKeyListener(new View.OnKeyListener() {

                                            @Override
                                            public boolean onKey(View v, int keyCode, KeyEvent event) {

                                                // Only ACTION_DOWN is handled, so one press (a down
                                                // plus an up event) climbs exactly one level; the up
                                                // event falls through to return false.
                                                if (event.getAction() == KeyEvent.ACTION_DOWN) {

                                                    if (keyCode == KeyEvent.KEYCODE_BACK) {

                                            /*
                                            * If the parents of the files have values
                                            * put those values into a string named parent
                                            */
                                                        String parent = null;
                                                        // getParent is null only at the filesystem root,
                                                        // which leads to the else branch and closes the
                                                        // activity. Example: from /storage/emulated/0/Music
                                                        // the parent is /storage/emulated/0.
                                                        if (file.getParent() != null) {
                                                            parent = file.getParent();
                                                        }

                                            /*
                                            * This if statement will check the value of the string parent
                                            */
                                                        if (parent != null) {
                                                            file = new File(parent);
                                                            File list[] = file.listFiles();
                                                            // myList is cleared even when the parent cannot be
                                                            // listed, so the names and label on screen are
                                                            // always those of the current folder.
                                                            myList.clear();
                                                            if (list != null && list.length > 0) {

                                                    /*
                                                    * Populate the ArrayList with values in the folder
                                                    * only folders and the listed audio formats
                                                    */

                                                                for (int i = 0; i < list.length; i++) {
                                                                    // Keeps directories and names ending in one of
                                                                    // twelve extensions; endsWith is case-sensitive, so
                                                                    // "SONG.MP3" is not listed.
                                                                    if (list[i].isDirectory() || list[i].getName().endsWith(".mp3") || list[i].getName().endsWith(".wav") || list[i].getName().endsWith(".amr") || list[i].getName().endsWith(".wma") || list[i].getName().endsWith(".mp2") || list[i].getName().endsWith(".mpga") || list[i].getName().endsWith(".mpega") || list[i].getName().endsWith(".m4a") || list[i].getName().endsWith(".3gpp") || list[i].getName().endsWith(".aac") || list[i].getName().endsWith(".midi") || list[i].getName().endsWith(".m3u"))
                                                                        myList.add(list[i].getName());
                                                                }
                                                            }


                                                            // The label shows the parent path, which now equals
                                                            // file.
                                                            textView.setText(parent);
                                                            listView.setAdapter(adapter);
                                                        } else {
                                                            // we are at root directory
                                                            getActivity().finish();
                                                        }

                                                        // Returning true consumes the back key, so the
                                                        // activity does not also act on it.
                                                        return true;
                                                    }
                                                }
                                                return false;
                                            }
                                        }
        );

        return rootViewFolder;

    }

    /**
     * Position i indexes myList; the name is joined to the current folder to rebuild the full
     * path.
     */
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, final int i, long l) {

               /*
                * Resolve the clicked entry inside the current folder
                */
        File temp_file = new File(file, myList.get(i));

               /*
                * Folders are opened and listed, files are played
                */
        if (!temp_file.isFile()) {
                   /*
                    * put files & folders in the folder into an array
                    */
            File list[] = temp_file.listFiles();

                   /*
                    * If the array is not empty
                    */
            if (list != null && list.length > 0) {
                       /*
                        * Get rid of the data in the ArrayList
                        * and replace the file with the list
                        */
                file = temp_file;
                // file moves to the tapped folder only when it listed at least one entry, so an
                // empty or unreadable folder keeps the current view. A folder holding only
                // notes.txt does switch, but myList ends empty because the filter drops the text
                // file.
                myList.clear();
                for (int j = 0; j < list.length; j++) {

                       /*
                        * Only allow folders and
                        * the listed formats in the File Browser
                        */
                    if (list[j].isDirectory() || list[j].getName().endsWith(".mp3") || list[j].getName().endsWith(".wav") || list[j].getName().endsWith(".amr") || list[j].getName().endsWith(".wma") || list[j].getName().endsWith(".mp2") || list[j].getName().endsWith(".mpga") || list[j].getName().endsWith(".mpega") || list[j].getName().endsWith(".m4a") || list[j].getName().endsWith(".3gpp") || list[j].getName().endsWith(".aac") || list[j].getName().endsWith(".midi") || list[j].getName().endsWith(".m3u"))
                        myList.add(list[j].getName());
                }
                // The label takes the new folder's full path.
                textView.setText(file.toString());
                listView.setAdapter(adapter);

                       /*
                        * If the folder is empty, show toast
                        */
            } else {
                // Reached when listFiles returned null or no entries, which includes a path that
                // no longer exists.
                Toast.makeText(getActivity(), "Folder is Empty", Toast.LENGTH_SHORT).show();
            }

        } else {
                   /*
                    * Split the file name into name
                    * and extension
                    */
            String fileName = temp_file.getName();
            // Splits at the last dot: "live.set.mp3" gives filename "live.set" and filetype "mp3";
            // with no dot both stay null.
            int dotposition = fileName.lastIndexOf(".");
            String filename = null,
                    filetype = null;

            if (dotposition != -1) {
                filename = fileName.substring(0, dotposition);
                filetype = fileName.substring(dotposition + 1, fileName.length());
            }

            // The full path is checked against the same twelve extensions as the folder filter,
            // and the check is case-sensitive.
            final String filePath = temp_file.toString();

              /*
               * Only file types listed, is allow to play
               */
            if (filePath.endsWith(".mp3") || filePath.endsWith(".wav") || filePath.endsWith(".amr") || filePath.endsWith(".wma") || filePath.endsWith(".mp2") || filePath.endsWith(".mpga") || filePath.endsWith(".mpega") || filePath.endsWith(".m4a") || filePath.endsWith(".3gpp") || filePath.endsWith(".aac") || filePath.endsWith(".midi") || filePath.endsWith(".m3u")) {

                // The Handler posts to the looper of the thread that creates it (here the UI
                // thread), so after 200 ms the queue is cleared, the file opened and playOrPause
                // called, in that order.
                Handler audioDelay = new Handler();
                audioDelay.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        MusicPlayer.clearQueue();
                        MusicPlayer.openFile(filePath);
                        MusicPlayer.playOrPause();
                    }
                }, 200);
            } else {
                // If the file type is other than the listed
                // extensions, show toast
                Toast.makeText(getActivity(), "can't play this type of file", Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onItemCheckedStateChanged(ActionMode actionMode, int position, long id, boolean checked) {
        // getCheckedItemCount already includes this change, so the title matches the number of
        // checked rows.
        final int checkedCount = listView.getCheckedItemCount();
        actionMode.setTitle(checkedCount + " selected");
        // The adapter's map is toggled in step with the list's checked state; the actions below
        // read the adapter's map, not the ListView's.
        adapter.toggleSelection(position);
    }

    @Override
    public boolean onCreateActionMode(ActionMode actionMode, Menu menu) {
        MenuInflater inflater = actionMode.getMenuInflater();
        // Returning true lets the action mode start with the inflated menu.
        inflater.inflate(R.menu.menu_context_folder, menu);
        return true;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode actionMode, Menu menu) {
        // False reports that the menu was not changed.
        return false;
    }

    @Override
    public boolean onActionItemClicked(ActionMode actionMode, MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case R.id.context_select_all:
                // The count is every row in the current folder; the adapter's map is cleared
                // first, then rows 0 to size-1 are checked.
                final int checkedCount = myList.size();
                adapter.removeSelection();
                for (int i = 0; i < checkedCount; i++) {
                    listView.setItemChecked(i, true);
                }
                // Set the CAB title according to total checked items
                actionMode.setTitle(checkedCount + " selected");
                return true;
            case R.id.context_add_to_queue:
                SparseBooleanArray selected = adapter.getmSelectedItemsIds();
                // The array is sized by the adapter's selection. Each id is stored at slot i of
                // that selection, walked from the last key down.
                long queueIds[] = new long[selected.size()];
                for (int i = (selected.size() - 1); i >= 0; i--) {
                    if (selected.valueAt(i)) {
                        try {
                            File temp_file = new File(file, myList.get(selected.keyAt(i)));
                            // Each selected entry's full path is turned into a song id by
                            // MusicPlayer.getSongIdfromPath.
                            queueIds[i] = MusicPlayer.getSongIdfromPath(temp_file.toString(), getActivity());
                        } catch (ArrayIndexOutOfBoundsException ae) {
                        }
                    }
                }
                // The collected ids go to the queue together, with -1 and IdType.NA as the
                // remaining arguments.
                MusicPlayer.addToQueue(getActivity(), queueIds, -1, TimberUtils.IdType.NA);
                // The adapter's selection is cleared once the ids have been handed over.
                adapter.removeSelection();
                return true;
            case R.id.context_add_to_playlist:
                SparseBooleanArray selected1 = adapter.getmSelectedItemsIds();
                // Built the same way as the queue ids, but passed to the add-to-playlist dialog.
                long playlistIds[] = new long[selected1.size()];
                for (int i = (selected1.size() - 1); i >= 0; i--) {
                    if (selected1.valueAt(i)) {
                        try {
                            File temp_file = new File(file, myList.get(selected1.keyAt(i)));
                            playlistIds[i] = MusicPlayer.getSongIdfromPath(temp_file.toString(), getActivity());
                        } catch (ArrayIndexOutOfBoundsException ae) {
                        }
                    }
                }
                // The dialog is shown through the activity's support fragment manager under the
                // tag "ADD_PLAYLIST".
                AddPlaylistDialog.newInstance(playlistIds).show(getActivity().getSupportFragmentManager(), "ADD_PLAYLIST");
                adapter.removeSelection();
                return true;
            case R.id.context_share:
                // files holds the selected files of the folder
                List<File> files = new ArrayList<File>();
                SparseBooleanArray selected2 = adapter.getmSelectedItemsIds();
                // Files are gathered from the highest selected key down; unlike the two cases
                // above, there is no try/catch around this lookup.
                for (int i = (selected2.size() - 1); i >= 0; i--) {
                    if (selected2.valueAt(i)) {
                        File temp_file = new File(file, myList.get(selected2.keyAt(i)));
                        files.add(temp_file);
                    }
                }
                // The whole list of files is handed to MusicPlayer.shareMultiple in one call.
                MusicPlayer.shareMultiple(files, getActivity());
                adapter.removeSelection();
                return true;
            default:
                // Returning false reports that the item was not handled here.
                return false;
        }
    }

    @Override
    public void onDestroyActionMode(ActionMode actionMode) {
        // Closing the action mode clears the adapter's map, so the next long press starts with
        // nothing selected.
        adapter.removeSelection();
    }

    /**
     * Deletes depth-first, clearing children before their parent because File.delete cannot remove
     * a non-empty directory. The first failure returns false and leaves the remaining entries in
     * place. Example: for a/b.mp3, b.mp3 is deleted first and then a.
     */
    private boolean deleteDir(File dir) {
        if (dir.isDirectory()) {

            String[] children = dir.list();
            for (int i = 0; i < children.length; i++) {

                boolean success = deleteDir(new File(dir, children[i]));

                if (!success)
                    return false;
            }
        }
        // For a plain file this is the only step; for a directory, it runs after all of its
        // children have been removed.
        return dir.delete();
    }

    /**
     * Scans the path with MediaScannerConnection, and the completion callback then deletes the
     * file and its media store entry; any exception thrown while starting the scan is printed.
     */
    private void deleteFile(File file) {
        try {

            MediaScannerConnection.scanFile(
                    getActivity(), new String[]{String.valueOf(file)}, null,
                    new MediaScannerConnection.OnScanCompletedListener() {
                        // uri is null when the scan produced no media store entry, and getActivity
                        // is null once the fragment is detached; in either case only the file
                        // itself is deleted.
                        public void onScanCompleted(String path, Uri uri) {

                            File file = new File(path);
                            file.delete();

                            // Also remove the scanned entry from the media store
                            if (uri != null && getActivity() != null)
                                getActivity().getContentResolver().delete(uri, null, null);

                        }
                    }
            );
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
