/*
 * Shows a browsable list of folders and .mp3 files under a current directory, limited to audio
 * files that the MediaStore has indexed. When the view is created it starts at the shared static
 * currentPath, which defaults to the external storage root. Once storage permission is held or
 * granted, it loads that directory into a RecyclerView. Each load rebuilds the mp3 path list from
 * a MediaStore query, filters the directory listing against it, counts the mp3 files under each
 * folder, and sorts folders first and then by name before giving a new FileAdapter to the view.
 * navigateUp and openEntry change currentPath and reload.
 */
package com.fensarix.ringtonemaker.fragments;

import android.Manifest;
import android.content.ContentResolver;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fensarix.ringtonemaker.R;
import com.fensarix.ringtonemaker.adapter.FileAdapter;
import com.fensarix.ringtonemaker.model.FileItem;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class RingtoneFileBrowserFragment extends Fragment {
    /**
     * Static, so the browsed directory carries over to later instances of this fragment; null
     * means no directory has been chosen yet.
     */
    public static String currentPath = null;
    public FileAdapter adapter;
    /**
     * Replaced on every load; openEntry indexes into it, so its order must match the list handed
     * to the adapter.
     */
    private ArrayList<FileItem> entries;
    private RecyclerView recyclerView;
    /**
     * Absolute paths of .mp3 audio files reported by the MediaStore, refilled on each
     * loadDirectory through scanMediaStore.
     */
    private ArrayList<String> mp3Paths;

    /**
     * Accepts directories and names ending in lowercase ".mp3"; the check is case-sensitive, so a
     * name ending in ".MP3" is rejected here.
     */
    FileFilter mp3Filter = new FileFilter() {
        @Override
        public boolean accept(File file) {
            return file.isDirectory() || file.getName().endsWith(".mp3");
        }
    };


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.media_screen, container, false);
        recyclerView = rootView.findViewById(R.id.recycler_view);

        if (currentPath == null)
            currentPath = Environment.getExternalStorageDirectory().getAbsolutePath();

        // hasStoragePermission may start a permission request instead; in that case the list is
        // built later in onRequestPermissionsResult.
        if (hasStoragePermission())
            initRecyclerView();

        return rootView;
    }


    private void initRecyclerView() {
        loadDirectory(currentPath, null);
        recyclerView.setHasFixedSize(true);
        final LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
    }

    /**
     * Returns true below API 23, where no runtime grant is needed, or when the grant is already
     * held; otherwise it requests WRITE_EXTERNAL_STORAGE with request code 12 and returns false.
     */
    public boolean hasStoragePermission() {
        int writeExternalPermission;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            writeExternalPermission = getActivity().checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if (writeExternalPermission == PackageManager.PERMISSION_GRANTED)
                return true;

            ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 12);
        } else
            return true;
        return false;
    }


    private void loadDirectory(String path, Parcelable parcelable) {
        entries = new ArrayList<>();
        mp3Paths = new ArrayList<>();
        // Must run after mp3Paths is reset, because scanMediaStore appends to it.
        scanMediaStore();

        FileItem fileItem;

        File fileDir = new File(path);
        ArrayList<File> indexedFiles = new ArrayList<>();

        //Keep only folders and mp3 files known to the media store
        File[] fileList = fileDir.listFiles(mp3Filter);
        if (fileList != null) {
            for (int i = 0; i < fileList.length; i++) {
                for (int j = 0; j < mp3Paths.size(); j++) {
                    // An entry is kept if any indexed path contains its absolute path; for a
                    // folder /sdcard/Music this matches /sdcard/Music/a.mp3, so folders with no
                    // indexed mp3 beneath them drop out.
                    if (mp3Paths.get(j).contains(fileList[i].getAbsolutePath())) {
                        // A folder matches once per mp3 beneath it, so this check keeps it from
                        // being added more than once.
                        if (!indexedFiles.contains(fileList[i]))
                            indexedFiles.add(fileList[i]);
                    }
                }
            }
        }

        for (int i = 0; i < indexedFiles.size(); i++) {
            File file = indexedFiles.get(i);
            if (!file.isHidden()) {
                if (file.canRead()) {
                    if (file.isDirectory()) {
                        FileItem folderItem = new FileItem();
                        folderItem.setPath(file.getAbsolutePath());
                        folderItem.setName(file.getName());

                        File[] folderMembers = file.listFiles();

                        //Count no. of mp3 files under the folder
                        int mp3Count = 0;
                        for (int k = 0; k < mp3Paths.size(); k++) {
                            // The trailing "/" limits the count to paths inside this folder,
                            // nested subfolders included; Music holding Music/a.mp3 and
                            // Music/Old/b.mp3 gets a count of 2.
                            if (mp3Paths.get(k).contains(file.getAbsolutePath() + "/"))
                                mp3Count++;
                        }

                        // Only folders with a nonzero count are listed; if listFiles returned
                        // null, the item is still added but setDirectory(true) and the subtitle
                        // are skipped.
                        if (mp3Count != 0) {
                            if (folderMembers != null) {
                                folderItem.setDirectory(true);
                                if (mp3Count == 1)
                                    folderItem.setSubtitle(mp3Count + "");
                                else
                                    folderItem.setSubtitle(mp3Count + "");
                            }
                            entries.add(folderItem);
                        }
                    }
                    //Add only mp3 files to the list
                    else {
                        fileItem = new FileItem();
                        // A file whose canonical path cannot be resolved is left out of the list
                        // entirely.
                        try {
                            String canonicalPath = file.getCanonicalPath();
                            fileItem.setPath(canonicalPath);
                        } catch (IOException e) {
                            continue;
                        }
                        fileItem.setName(file.getName());
                        String canonicalPath;
                        try {
                            canonicalPath = file.getCanonicalPath();
                        } catch (IOException exception) {
                            exception.printStackTrace();
                            canonicalPath = "";
                        }


                        // Extensions are compared case-insensitively; each branch marks the item
                        // as a plain file with an empty subtitle.
                        if (getFileExtension(canonicalPath).equalsIgnoreCase("mp3") ||
                                getFileExtension(canonicalPath).equalsIgnoreCase("3gp") ||
                                getFileExtension(canonicalPath).equalsIgnoreCase("mp4") ||
                                getFileExtension(canonicalPath).equalsIgnoreCase("m4a") ||
                                getFileExtension(canonicalPath).equalsIgnoreCase("aac") ||
                                getFileExtension(canonicalPath).equalsIgnoreCase("ts") ||
                                getFileExtension(canonicalPath).equalsIgnoreCase("flac") ||
                                getFileExtension(canonicalPath).equalsIgnoreCase("mid") ||
                                getFileExtension(canonicalPath).equalsIgnoreCase("xmf") ||
                                getFileExtension(canonicalPath).equalsIgnoreCase("mxmf") ||
                                getFileExtension(canonicalPath).equalsIgnoreCase("midi") ||
                                getFileExtension(canonicalPath).equalsIgnoreCase("rtttl") ||
                                getFileExtension(canonicalPath).equalsIgnoreCase("rtx") ||
                                getFileExtension(canonicalPath).equalsIgnoreCase("ota") ||
                                getFileExtension(canonicalPath).equalsIgnoreCase("imy") ||
                                getFileExtension(canonicalPath).equalsIgnoreCase("ogg") ||
                                getFileExtension(canonicalPath).equalsIgnoreCase("mkv") ||
                                getFileExtension(canonicalPath).equalsIgnoreCase("wav")) {
                            fileItem.setDirectory(false);
                            fileItem.setSubtitle("");
                        } else if (getFileExtension(canonicalPath).equalsIgnoreCase("jpg") ||
                                getFileExtension(canonicalPath).equalsIgnoreCase("gif") ||
                                getFileExtension(canonicalPath).equalsIgnoreCase("png") ||
                                getFileExtension(canonicalPath).equalsIgnoreCase("bmp") ||
                                getFileExtension(canonicalPath).equalsIgnoreCase("webp")) {
                            fileItem.setDirectory(false);
                            fileItem.setSubtitle("");
                        } else if (getFileExtension(canonicalPath).equalsIgnoreCase("3gp") ||
                                getFileExtension(canonicalPath).equalsIgnoreCase("mp4") ||
                                getFileExtension(canonicalPath).equalsIgnoreCase("3gp") ||
                                getFileExtension(canonicalPath).equalsIgnoreCase("ts") ||
                                getFileExtension(canonicalPath).equalsIgnoreCase("webm") ||
                                getFileExtension(canonicalPath).equalsIgnoreCase("mkv")) {
                            fileItem.setDirectory(false);
                            fileItem.setSubtitle("");
                        } else {
                            fileItem.setDirectory(false);
                            fileItem.setSubtitle("");
                        }

                        entries.add(fileItem);
                    }
                }
            }
        }

        // The first pass orders by name with String.compareTo, which is case-sensitive, so "Zoo"
        // sorts before "apple".
        Collections.sort(entries, new Comparator<FileItem>() {
            @Override
            public int compare(FileItem first, FileItem second) {
                return compareByName(first, second);
            }

            public int compareByName(FileItem first, FileItem second) {
                return first.getName().compareTo(second.getName());
            }
        });
//Sort by directory
        Collections.sort(entries, new Comparator<FileItem>() {
            @Override
            public int compare(FileItem first, FileItem second) {
                return compareByDirectory(first, second);
            }

            // Collections.sort is stable, so this second pass moves folders ahead of files and
            // keeps the name order from the first pass within each group.
            public int compareByDirectory(FileItem first, FileItem second) {
                if (first.isDirectory() == second.isDirectory()) {
                    return 0;
                } else if (first.isDirectory() && !second.isDirectory()) {
                    return -1;
                } else {
                    return 1;
                }
            }
        });

        // A new adapter replaces the previous one on every load, so the view always shows the
        // latest entries.
        adapter = new FileAdapter(getActivity(), entries);
        recyclerView.setAdapter(adapter);
    }


    /**
     * Returns true only when currentPath is the filesystem root, meaning there is no parent to go
     * to; otherwise it moves currentPath to the parent's canonical path, reloads and returns
     * false.
     */
    public boolean navigateUp() {
        String path;

        if (currentPath.equals("/"))
            return true;

        File file = new File(currentPath);
        try {
            // If the parent cannot be resolved, the catch sets path to an empty string, which then
            // becomes currentPath and is loaded.
            path = file.getParentFile().getCanonicalPath();
        } catch (Exception e) {
            e.printStackTrace();
            path = "";
        }

        currentPath = path;
        loadDirectory(path, null);
        return false;
    }

    /**
     * position is an index into entries as shown by the adapter; tapping a file does nothing here.
     */
    public void openEntry(int position) {
        FileItem fileItem = entries.get(position);
        String path = fileItem.getPath();
        // Only directory items change currentPath and trigger a reload.
        if (fileItem.isDirectory()) {
            currentPath = path;
            loadDirectory(path, null);
        }
    }

    public void scanMediaStore() {
        ContentResolver contentResolver = getActivity().getContentResolver();
        // Queries the MediaStore Files table on the external volume for rows whose media type is
        // audio, with all columns, ordered by title.
        Cursor cursor  = contentResolver.query(MediaStore.Files.getContentUri("external"), null, "media_type=" + MediaStore.Files.FileColumns.MEDIA_TYPE_AUDIO, null, "title");
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    // The DATA column holds the absolute file path; only paths ending in ".mp3"
                    // are kept, and duplicates are skipped.
                    String path = cursor.getString(cursor.getColumnIndex(MediaStore.MediaColumns.DATA));
                    if (path != null && path.endsWith(".mp3")) {
                        if (!mp3Paths.contains(path))
                            mp3Paths.add(path);
                    }
                }
            }
            // The cursor is closed whether or not it returned any rows.
            cursor.close();
        }
    }

    /**
     * Splits on literal dots and returns the last piece: "song.MP3" gives "MP3", and a name with
     * no dot returns the whole name.
     */
    public String getFileExtension(String fileName) {
        String[] split = fileName.split("\\.");
        return split[split.length - 1];
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // 12 is the request code used by hasStoragePermission; any other code goes to the default
        // handling.
        if (requestCode != 12) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            return;
        }

        // Only the first result is checked, since a single permission was requested.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            initRecyclerView();
            AllMediaFragment.storagePermissionRequested = true;
            SavedMediaFragment.storagePermissionRequested = true;
        } else
            Toast.makeText(getActivity(), R.string.permission_failed_storage, Toast.LENGTH_LONG).show();
    }
}
