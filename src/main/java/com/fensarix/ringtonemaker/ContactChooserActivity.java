/*
 * Lets the user pick a contact from an alphabetically sectioned, fast-scrolling list and sets that
 * contact's custom ringtone. onCreate applies the saved theme background and reads two extras from
 * the launching intent, an AudioTrack under "media_selected" and a Uri under "uri". It then calls
 * loadContacts, which fills the list only once contact permissions are held;
 * onRequestPermissionsResult calls it again after a grant. A tap reaches onContactClick: with a
 * track, the track is written into MediaStore as a ringtone and the new media Uri is stored on the
 * contact; without one, the passed Uri is stored directly. A successful assignment finishes the
 * activity.
 */
package com.fensarix.ringtonemaker;

import android.Manifest;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.TypedArray;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ContextThemeWrapper;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.fensarix.ringtonemaker.adapter.ContactAdapter;
import com.fensarix.ringtonemaker.fragments.ContactFragment;
import com.fensarix.ringtonemaker.model.AudioTrack;
import com.fensarix.ringtonemaker.model.ContactItem;
import com.fensarix.ringtonemaker.util.RingtoneHelper;

import in.myinnos.alphabetsindexfastscrollrecycler.IndexFastScrollRecyclerView;

import java.io.File;
import java.util.ArrayList;

public class ContactChooserActivity extends AppCompatActivity implements ContactAdapter.ContactClickListener {

    private static final String TAG = "ContactChooserActivity";

    /**
     * Contacts as returned by ContactFragment.buildSections; this same list is handed to the
     * adapter.
     */
    private ArrayList<ContactItem> contacts;
    /**
     * Adapter indices where each section begins. The scroll listener reads them as ascending
     * starts. It is null until loadContacts succeeds.
     */
    private ArrayList<Integer> sectionPositions;
    private ContactAdapter contactAdapter;
    private LinearLayoutManager layoutManager;

    @BindView(R.id.fast_scroller_recycler)
    IndexFastScrollRecyclerView scrollRecyclerView;

    @BindView(R.id.header_text)
    TextView txtHeader;

    @BindView(R.id.toolbar)
    Toolbar toolbar;

    /**
     * Track to register as a ringtone. When it is null, a tap falls back to ringtoneUri.
     */
    private AudioTrack audioItem;

    /**
     * Ringtone Uri supplied by the caller; used only when audioItem is null.
     */
    private Uri ringtoneUri;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chooser);
        ButterKnife.bind(this);

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // The index saved under "write_theme_index" (default 0) selects a background drawable from
        // theme_array. The TypedArray is recycled right after its one lookup.
        int index = prefs.getInt("write_theme_index", 0);
        TypedArray themeArray = getResources().obtainTypedArray(R.array.theme_array);
        getWindow().getDecorView().setBackgroundResource(themeArray.getResourceId(index, 0));
        themeArray.recycle();

        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(R.string.app_name);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Bundle.get returns null for a missing key, so either field may be null; onContactClick
        // uses that to choose its path.
        audioItem = (AudioTrack) getIntent().getExtras().get("media_selected");
        ringtoneUri = (Uri) getIntent().getExtras().get("uri");
        layoutManager = new LinearLayoutManager(this);
        scrollRecyclerView.setLayoutManager(layoutManager);
        // The list stays hidden until loadContacts succeeds. If permission is still pending, it
        // stays hidden until onRequestPermissionsResult reloads.
        scrollRecyclerView.setVisibility(View.GONE);
        loadContacts();

        scrollRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Finds i with start[i] <= top < start[i+1]. With starts [0,5,12] and top 7, i=1
                // matches and the header shows the name at index 5. With top 14, no i matches and
                // the header keeps its last text.
                int topPosition = layoutManager.findFirstVisibleItemPosition();
                // show the name that starts the section currently at the top
                for (int i = 0; i < sectionPositions.size() - 1; i++) {
                    if (topPosition >= sectionPositions.get(i) && topPosition < sectionPositions.get(i + 1)) {
                        String headerText = contactAdapter.getContacts().get(sectionPositions.get(i)).getName();
                        txtHeader.setText(headerText);
                        break;
                    }
                }
            }
        });

        scrollRecyclerView.setIndexBarColor("#229e9e9e");
        scrollRecyclerView.setIndexBarTransparentValue(0.2f);
    }

    private void loadContacts() {
        // The contactAdapter == null check makes loading happen once; later calls do nothing.
        // hasContactPermissions may fire a permission request as a side effect and return false.
        if (hasContactPermissions() && contactAdapter == null) {
            contacts = ContactFragment.buildSections(RingtoneHelper.getContacts(this));
            contactAdapter = new ContactAdapter(this, contacts);
            scrollRecyclerView.setAdapter(contactAdapter);
            sectionPositions = ContactFragment.computeSectionStarts(contactAdapter.getContacts());
            // buildSections gives a header even for no contacts, so get(0) exists.
            txtHeader.setText(contactAdapter.getContacts().get(0).getName());
            scrollRecyclerView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Returns true below M, where permissions are granted at install. From O it requires both
     * READ_CONTACTS and WRITE_CONTACTS; on M up to before O it checks only WRITE_CONTACTS. When a
     * permission is missing, it requests it with code 14 and returns false; the answer arrives in
     * onRequestPermissionsResult.
     */
    public boolean hasContactPermissions() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                if (checkSelfPermission(Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED &&
                        checkSelfPermission(Manifest.permission.WRITE_CONTACTS) == PackageManager.PERMISSION_GRANTED) {
                    return true;
                }
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS}, 14);
                return false;
            } else {
                if (checkSelfPermission(Manifest.permission.WRITE_CONTACTS) == PackageManager.PERMISSION_GRANTED) {
                    return true;
                }
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_CONTACTS}, 14);
                return false;
            }
        } else {
            return true;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 14:
                boolean permissionGranted = false;
                // One result matches the single-permission request made before O, and two results
                // match the O-and-later request for both. Anything else goes to the dialog,
                // including an empty array when the request was interrupted.
                if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    permissionGranted = true;
                } else if (grantResults.length == 2 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                    permissionGranted = true;
                } else {
                    // OK opens this app's details page in system settings so the user can grant
                    // access there. Cancel only dismisses the dialog.
                    AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.Theme_AppCompat_Light_Dialog_Alert));

                    builder.setMessage(R.string.dialog_permission_title);
                    builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent = new Intent();
                            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            Uri uri = Uri.fromParts("package", getPackageName(), null);
                            intent.setData(uri);
                            startActivity(intent);
                        }
                    });
                    builder.setNegativeButton(android.R.string.cancel, null);
                    AlertDialog dialog = builder.create();
                    dialog.show();
                }
                // loadContacts checks permissions again; they now pass, so the list is built and
                // shown.
                if (permissionGranted) {
                    //Initialize contacts or reload them
                    loadContacts();
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }

    }

    @Override
    public void onContactClick(ContactItem contactItem, int position) {
        // A non-null track takes the MediaStore path. Otherwise the Uri passed by the caller is
        // assigned as is.
        if (audioItem != null) {
            setRingtoneForContact(audioItem, contactItem);
        } else {
            setUriForContact(contactItem);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home arrow closes this screen, and the item is still passed to super.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Registers the selected track as a ringtone and assigns it to the contact.
     *
     * @param audioTrack selected ringtone
     */
    private void setRingtoneForContact(AudioTrack audioTrack, ContactItem contactItem) {
        /** create new value to insert into a ContentProvider*/
        ContentValues values = new ContentValues();

        // SIZE is the file length on disk; File.length gives 0 when the path does not exist.
        // MIME_TYPE is fixed to audio/mpeg whatever the file actually holds.
        values.put(MediaStore.MediaColumns.DATA, audioTrack.getPath());
        values.put(MediaStore.MediaColumns.TITLE, audioTrack.getTitle());
        values.put(MediaStore.MediaColumns.SIZE, new File(audioTrack.getPath()).length());
        values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mpeg");
        values.put(MediaStore.Audio.Media.ARTIST, audioTrack.getArtist());
        values.put(MediaStore.Audio.Media.DURATION, audioTrack.getDuration());
        values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
        values.put(MediaStore.Audio.Media.IS_NOTIFICATION, false);
        values.put(MediaStore.Audio.Media.IS_ALARM, false);
        values.put(MediaStore.Audio.Media.IS_MUSIC, audioTrack.isMusic());

        // getContentUriForPath picks the internal or the external audio table from the path, so
        // the delete and the insert hit the same table.
        Uri uri = MediaStore.Audio.Media.getContentUriForPath(audioTrack.getPath());

         /* Delete duplicate values if any */
        String selection = MediaStore.Audio.Media.DATA + " =? ";
        String[] selectionArgs = new String[]{audioTrack.getPath()};

        // Removes any earlier row with the same DATA path, so repeated assignments of one file do
        // not pile up duplicate MediaStore entries.
        getContentResolver().delete(uri, selection, selectionArgs);

         /* Insert the new value into the ContentResolver and return the ringtone */
        Uri ringtoneUri = getContentResolver().insert(uri, values);
        // insert returns null on failure. The contact is then left untouched and the activity
        // stays open.
        if (ringtoneUri == null) {
            Toast.makeText(this, R.string.assign_failed, Toast.LENGTH_SHORT).show();
            return;
        }

        // The contact row is addressed by contactItem.getId().
        Uri contactUri = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI,
                String.valueOf(contactItem.getId()));

         /* Update the ContentResolver DB with the new ringtone reference */
        ContentValues contactValues = new ContentValues();
        // This local ringtoneUri shadows the field of the same name; the field is not changed. The
        // Uri is stored in its string form.
        contactValues.put(ContactsContract.Contacts.CUSTOM_RINGTONE, ringtoneUri + "");

        // The count of updated rows is not checked; the toast and finish follow in every case.
        getContentResolver().update(contactUri, contactValues, null, null);
        Toast.makeText(this, getString(R.string.assigned_to_contact) + contactItem.getName(), Toast.LENGTH_SHORT).show();
        finish();
    }

    /**
     * Stores the caller's Uri as the contact's custom ringtone without touching MediaStore. A null
     * Uri shows the failure toast and keeps the screen open.
     */
    private void setUriForContact(ContactItem contactItem) {
        if (ringtoneUri == null) {
            Toast.makeText(this, R.string.assign_failed, Toast.LENGTH_SHORT).show();
            return;
        }
        Uri contactUri = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI,
                String.valueOf(contactItem.getId()));

            /* Update the ContentResolver DB with the new ringtone reference */
        ContentValues contactValues = new ContentValues();
        contactValues.put(ContactsContract.Contacts.CUSTOM_RINGTONE, ringtoneUri + "");

        getContentResolver().update(contactUri, contactValues, null, null);
        Toast.makeText(this, getString(R.string.assigned_to_contact) + contactItem.getName(), Toast.LENGTH_SHORT).show();
        this.finish();
    }


}
