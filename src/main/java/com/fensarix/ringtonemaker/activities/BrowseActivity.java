/*
 * Hosts the file browser fragment and an ad banner, and acts as the click listener for the
 * browser's entries. A directory click makes the fragment open that entry. A file click wraps the
 * file in an AudioTrack and starts the editor screen with it. Back and the toolbar's up arrow both
 * move up one folder until the root or an empty list is reached, and then leave the screen.
 * Permission results that reach the activity are passed on to every attached fragment.
 */
package com.fensarix.ringtonemaker.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.fensarix.ringtonemaker.MediaEditActivity2;
import com.fensarix.ringtonemaker.R;
import com.fensarix.ringtonemaker.adapter.FileAdapter;
import com.fensarix.ringtonemaker.fragments.RingtoneFileBrowserFragment;
import com.fensarix.ringtonemaker.model.AudioTrack;
import com.fensarix.ringtonemaker.model.FileItem;

import java.util.List;

public class BrowseActivity extends AppCompatActivity implements FileAdapter.OnFileClickListener {

    RingtoneFileBrowserFragment fileFragment;
    private AdView adView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_browse);

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        int index = prefs.getInt("write_theme_index", 0);

        TypedArray themeArray = getResources().obtainTypedArray(R.array.theme_array);
        getWindow().getDecorView().setBackgroundResource(themeArray.getResourceId(index, 0));
        themeArray.recycle();

        Toolbar toolbar = findViewById(R.id.file_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // The reference kept in fileFragment is used for click handling and back handling.
        fileFragment = new RingtoneFileBrowserFragment();
        getSupportFragmentManager().beginTransaction()
                .add(R.id.file_frame, fileFragment)
                .commit();

        adView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
    }

    @Override
    public void onFileClick(int position, FileItem item) {
        if (item.isDirectory()) {
            fileFragment.openEntry(position);
        } else {
            // Only the name and path are known here, so the second field is left empty.
            AudioTrack media = new AudioTrack(item.getName(), "",
                    item.getPath());
            Intent intent = new Intent(this, MediaEditActivity2.class);
            intent.putExtra("media", media);

            // FLAG_ACTIVITY_FORWARD_RESULT hands any result the editor returns to whichever
            // activity started this one for a result.
            intent.setFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);

            startActivity(intent);
        }
    }

    @Override
    public void onBackPressed() {
        // Leaves the screen at "/" or when the list is empty (no adapter before the storage grant),
        // clearing currentPath first.
        if ("/".equals(fileFragment.currentPath) || fileFragment.adapter == null
                || fileFragment.adapter.getItemCount() == 0) {
            fileFragment.currentPath = null;
            super.onBackPressed();
        } else {
            // If moving up leaves the list empty, the screen is left as well, again clearing
            // currentPath first.
            fileFragment.navigateUp();
            if (fileFragment.adapter.getItemCount() == 0) {
                fileFragment.currentPath = null;
                super.onBackPressed();
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow goes through onBackPressed so that it walks up folders the same way the
        // back key does.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRequestPermissionsResult(int code, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(code, permissions, grantResults);
        // Results are forwarded by hand so that a fragment whose request went through the activity
        // still gets the answer.
        List<Fragment> fragmentList = getSupportFragmentManager().getFragments();
        if (fragmentList != null) {
            for (Fragment fragment : fragmentList) {
                fragment.onRequestPermissionsResult(code, permissions, grantResults);
            }
        }
    }
}
