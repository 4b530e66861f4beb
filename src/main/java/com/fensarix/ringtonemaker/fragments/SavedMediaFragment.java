/*
 * Lists the audio tracks that RingtoneHelper.searchSounds returns for the artist_name string
 * resource. It uses the same load, permission and view-lifecycle flow as AllMediaFragment, but
 * with its own static request flag. onResume and setUserVisibleHint call loadMedia, which checks
 * write-external-storage permission, asks for it when missing, and builds the MediaAdapter only
 * once. A denial reported to onRequestPermissionsResult shows a toast rather than a settings
 * dialog.
 */
package com.fensarix.ringtonemaker.fragments;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.fensarix.ringtonemaker.R;
import com.fensarix.ringtonemaker.adapter.MediaAdapter;
import com.fensarix.ringtonemaker.model.AudioTrack;
import com.fensarix.ringtonemaker.util.RingtoneHelper;

import java.util.ArrayList;

public class SavedMediaFragment extends Fragment {

    private static final String TAG = "SavedMediaFragment";

    /**
     * This static flag is separate from AllMediaFragment's. Once it is set, onResume() starts a
     * load only when the permission is granted, and this class never clears it.
     */
    public static boolean storagePermissionRequested;

    @BindView(R.id.recycler_view)
    RecyclerView recyclerView;

    /**
     * Null until the first successful load, and kept when the view is destroyed.
     */
    private ArrayList<AudioTrack> mediaList;
    /**
     * Non-null once loaded, after which loadMedia does nothing.
     */
    private MediaAdapter adapter;

    public RecyclerView getRecyclerView() {
        return recyclerView;
    }

    public ArrayList<AudioTrack> getMediaList() {
        return mediaList;
    }

    public MediaAdapter getAdapter() {
        return adapter;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.media_screen, container, false);

        ButterKnife.bind(this, rootView);

        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // A view made again after onDestroyView shows the list that was already loaded.
        recyclerView.setAdapter(adapter);

        return rootView;
    }

    @Override
    public void onDestroyView() {
        // Detaching the adapter first means the kept adapter no longer observes this destroyed
        // RecyclerView.
        recyclerView.setAdapter(null);
        recyclerView = null;
        super.onDestroyView();
    }

    public void restoreSelection() {
        // Does nothing before the first load; otherwise it clears the selected row and redraws the
        // row that was selected.
        if (adapter != null) {
            int pos = adapter.getSelectedPosition();
            adapter.setSelectedPosition(RecyclerView.NO_POSITION).notifyItemChanged(pos);
        }
    }

    private void loadMedia() {
        // A late call after detaching finds no activity and stops here, which also keeps getString
        // below from running unattached.
        if (getActivity() == null || !isAdded()) {
            return;
        }

        // The permission check runs before the adapter test, so it may ask even when the list is
        // loaded; the adapter test keeps the load to once.
        if (checkStoragePermission() && adapter == null) {
            mediaList = RingtoneHelper.searchSounds(getActivity(), getString(R.string.artist_name));
            // Same adapter class as in AllMediaFragment, but with false as its last argument.
            adapter = new MediaAdapter(getActivity(), mediaList, false);
            recyclerView.setAdapter(adapter);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // A grant given meanwhile, e.g. in the app's settings, loads the list.
        if (!storagePermissionRequested || getActivity().checkSelfPermission(
                Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            // Before any request, loadMedia checks and asks if needed; after one, waiting for a
            // grant avoids a prompt on every resume.
            loadMedia();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // When the fragment is not yet resumed, onResume does the load instead.
        if (isVisibleToUser && isResumed()) {
            loadMedia();
        }
    }

    /**
     * Check for storage permission Android M and Up
     *
     * @return boolean whether permission is granted or not
     */
    public boolean checkStoragePermission() {
        // Below Android M permissions are granted at install time.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int hasStoragePermission = getActivity().checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);

            if (hasStoragePermission == PackageManager.PERMISSION_GRANTED) {
                return true;
            } else {
                // Uses the same code 12 as AllMediaFragment; this fragment's
                // onRequestPermissionsResult matches it.
                ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 12);
                storagePermissionRequested = true;
                return false;
            }
        } else {
            return true;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != 12) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            return;
        }

        // An empty result array, given when the request is interrupted, counts as a denial.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            loadMedia();
        } else {
            // Only informs the user; a later grant is picked up by onResume.
            Toast.makeText(getActivity(), R.string.permission_failed_storage, Toast.LENGTH_LONG).show();
        }
    }

}
