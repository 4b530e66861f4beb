/*
 * Lists the audio tracks returned by RingtoneHelper.getMusicTracks in a RecyclerView, loading them
 * at most once per fragment instance and only after write-external-storage permission is granted.
 * onResume and setUserVisibleHint both call loadMedia, which checks the permission, asks for it
 * when missing, and builds the MediaAdapter on the first successful pass. A denial reported to
 * onRequestPermissionsResult shows a dialog that can open the app's settings screen. The static
 * storagePermissionRequested flag keeps onResume from asking again on every resume. The view is
 * bound in onCreateView and released in onDestroyView, while the list and adapter outlive it.
 */
package com.fensarix.ringtonemaker.fragments;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.view.ContextThemeWrapper;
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

public class AllMediaFragment extends Fragment {
    private static final String TAG = "AllMediaFragment";

    /**
     * This flag is static, so every instance of this class shares it. Once a request has been
     * made, onResume() starts loading only when the permission is granted, and this class never
     * clears the flag.
     */
    public static boolean storagePermissionRequested;

    @BindView(R.id.recycler_view)
    RecyclerView recyclerView;

    /**
     * Null until the first successful load, and kept when the view is destroyed and made again.
     */
    private ArrayList<AudioTrack> mediaList;
    /**
     * Non-null means the list has been loaded, and loadMedia uses this to skip any later load.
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
        // Detaching the adapter before dropping the view reference means the kept adapter no
        // longer observes this destroyed RecyclerView.
        recyclerView.setAdapter(null);
        recyclerView = null;
        super.onDestroyView();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // Loads only when the fragment becomes visible and is resumed.
        if (isVisibleToUser && isResumed()) {
            loadMedia();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // A grant given meanwhile, e.g. in the app's settings, loads the list.
        if (!storagePermissionRequested || getActivity().checkSelfPermission(
                Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            // Before any request, loadMedia itself checks the permission and asks if needed; after
            // one, waiting for a grant avoids a new prompt on each resume.
            loadMedia();
        }
    }

    private void loadMedia() {
        // A late call, such as a permission result after detaching, finds no activity and stops
        // here.
        if (getActivity() == null || !isAdded()) {
            return;
        }

        // checkStoragePermission runs before the adapter test, so it can still ask for permission
        // when the list is already loaded; the adapter test keeps the load to once.
        if (checkStoragePermission() && adapter == null) {
            mediaList = RingtoneHelper.getMusicTracks(getActivity());
            adapter = new MediaAdapter(getActivity(), mediaList, true);
            // Replaces the null adapter that onCreateView set on this view.
            recyclerView.setAdapter(adapter);
        }
    }

    /**
     * Check for storage permission Android M and Up
     *
     * @return boolean whether permission is granted or not
     */
    public boolean checkStoragePermission() {
        // Below Android M permissions are granted at install time, so no runtime check is made.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int hasStoragePermission = getActivity().checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);

            if (hasStoragePermission == PackageManager.PERMISSION_GRANTED) {
                return true;
            } else {
                // The result arrives later in onRequestPermissionsResult under code 12, so this
                // returns false and the load waits for that callback or a later resume.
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
        // Any other request code goes to the default handling.
        if (requestCode != 12) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            return;
        }

        // An empty result array, which Android gives when the request is interrupted, counts as a
        // denial.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            loadMedia();
        } else {
            // The fragment may be detached when the result arrives, and without an activity no
            // dialog can be built.
            if (getActivity() == null)
                return;

            AlertDialog.Builder alertDialog =
                    new AlertDialog.Builder(new ContextThemeWrapper(getActivity(), R.style.Theme_AppCompat_Light_Dialog_Alert));

            alertDialog.setMessage(R.string.dialog_permission_title);
            alertDialog.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    Intent i = new Intent();
                    // Opens this app's details page in the system settings, where the permission
                    // can be granted; returning runs onResume, which then loads.
                    i.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    i.setData(Uri.fromParts("package", getActivity().getPackageName(), null));
                    startActivity(i);
                }
            });
            // Cancel only dismisses, and the list stays empty until a later grant.
            alertDialog.setNegativeButton(android.R.string.cancel, null);

            alertDialog.create().show();

        }
    }

    /**
     * Does nothing before the list is loaded.
     */
    public void restoreSelection() {
        if (adapter != null) {
            int pos = adapter.getSelectedPosition();
            // The selection is reset to NO_POSITION, and the previous position is passed to notifyItemChanged().
            adapter.setSelectedPosition(RecyclerView.NO_POSITION).notifyItemChanged(pos);
        }
    }
}
