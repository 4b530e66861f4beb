/*
 * Shows the contacts returned by RingtoneHelper.getContacts as a list grouped under first-letter
 * header rows, with an alphabet index bar and a header text that follows scrolling. loadContacts
 * runs from onResume or setUserVisibleHint, checks read and write contacts permission, then passes
 * the contacts through buildSections and computeSectionStarts once per fragment instance.
 * buildSections inserts the header items and computeSectionStarts records where each header sits.
 * The scroll listener uses those positions to pick the header text for the first visible row. A
 * denial reported to onRequestPermissionsResult shows a dialog that can open the app's settings
 * screen.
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
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.view.ContextThemeWrapper;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.fensarix.ringtonemaker.R;
import com.fensarix.ringtonemaker.adapter.ContactAdapter;
import com.fensarix.ringtonemaker.model.ContactItem;
import com.fensarix.ringtonemaker.util.RingtoneHelper;

import in.myinnos.alphabetsindexfastscrollrecycler.IndexFastScrollRecyclerView;

import java.util.ArrayList;

public class ContactFragment extends Fragment {
    private static final String TAG = "ContactFragment";

    @BindView(R.id.fast_scroller_recycler)
    IndexFastScrollRecyclerView scrollRecyclerView;

    @BindView(R.id.header_text)
    TextView txtHeader;

    /**
     * This flag is per instance, unlike the static flags in the media fragments. Once it is set,
     * onResume() starts a load only when both contact permissions are granted.
     */
    private boolean permissionRequested;

    /**
     * Non-null means the contacts were loaded, and loadContacts skips the load after that.
     */
    private ContactAdapter adapter;
    private LinearLayoutManager layoutManager;
    /**
     * Positions of the header rows in the adapter's list, followed by one end marker; filled by
     * loadContacts and read by the scroll listener.
     */
    private ArrayList<Integer> sectionStarts;
    /**
     * The list given to the adapter, with header rows mixed in among the contacts.
     */
    private ArrayList<ContactItem> contactList;

    public IndexFastScrollRecyclerView getScrollRecyclerView() {
        return scrollRecyclerView;
    }

    public ContactAdapter getAdapter() {
        return adapter;
    }

    public ArrayList<ContactItem> getContactList() {
        return contactList;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.contact_screen, container, false);

        ButterKnife.bind(this, rootView);

        layoutManager = new LinearLayoutManager(getActivity());
        scrollRecyclerView.setLayoutManager(layoutManager);
        // The list stays hidden until an adapter is set, either below for a view made again or in
        // loadContacts.
        scrollRecyclerView.setVisibility(View.GONE);
        scrollRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // Only the first visible row decides the header text.
                int firstVisible = layoutManager.findFirstVisibleItemPosition();

                // find our section
                for (int i = 0; i < sectionStarts.size() - 1; i++) {
                    // Position p belongs to section i when start i <= p < start i+1. Example:
                    // items A, Amy, Ann, B, Bob give starts [0, 3, 6]. Positions 0 to 2 show A,
                    // and 3 and 4 show B.
                    if (firstVisible >= sectionStarts.get(i)
                            && firstVisible < sectionStarts.get(i + 1)) {
                        // The loop stops one short of the end because the last entry is the end
                        // marker, which only closes the final section; the item at a section's
                        // start is its header, so its name is the letter.
                        txtHeader.setText(adapter.getContacts().get(sectionStarts.get(i)).getName());
                        break;
                    }
                }
            }
        });

        // change indexbar bg color
        scrollRecyclerView.setIndexBarColor("#229e9e9e");
        // change indexBar transparency
        scrollRecyclerView.setIndexBarTransparentValue(0.2f);

        // A view made again after the old one was destroyed shows the list already loaded.
        if (adapter != null) {
            // The adapter and sectionStarts survive from the first load, so only the new view
            // needs them again.
            scrollRecyclerView.setAdapter(adapter);
            scrollRecyclerView.setVisibility(View.VISIBLE);
            // Item 0 is a header in every list buildSections makes, so this shows the first
            // letter, or an empty text when there are no contacts.
            txtHeader.setText(adapter.getContacts().get(0).getName());
        }

        return rootView;
    }

    public void loadContacts() {
        // A late call after detaching finds no activity and stops here.
        if (getActivity() == null || !isAdded()) {
            return;
        }

        // checkContactsPermission runs first and may ask for permissions even when the adapter
        // exists; the adapter test keeps the load to once.
        if (checkContactsPermission() && adapter == null) {
            // buildSections sets the kind on the contact objects it receives, so the returned list
            // holds those same objects.
            contactList = buildSections(RingtoneHelper.getContacts(getActivity()));

            adapter = new ContactAdapter(getActivity(), contactList);
            scrollRecyclerView.setAdapter(adapter);
            scrollRecyclerView.setVisibility(View.VISIBLE);

            // Built from the list the adapter reports, which is the list the scroll listener also
            // indexes.
            sectionStarts = computeSectionStarts(adapter.getContacts());

            // The first row is a header, so the header text starts at the first letter.
            txtHeader.setText(adapter.getContacts().get(0).getName());
        }
    }

    /**
     * Returns the index of every kind 1 item, then sections.size() + 1 as an end marker. For A,
     * Amy, Ann, B, Bob this gives [0, 3, 6]; for the single empty header made when there are no
     * contacts it gives [0, 2].
     */
    public static ArrayList<Integer> computeSectionStarts(ArrayList<ContactItem> sections) {
        ArrayList<Integer> sectionStarts = new ArrayList<>();

        for (int i = 0; i < sections.size(); i++) {
            // type 1 marks a letter header
            if (sections.get(i).getKind() == 1) {
                sectionStarts.add(i);
            }
        }

        // The marker is larger than any index, so in the scroll listener the last section reaches
        // to the end of the list.
        sectionStarts.add(sections.size() + 1);

        return sectionStarts;
    }

    /**
     * Puts a kind 1 header item before each run of contacts whose names share an uppercased first
     * letter, and marks each contact kind 2. Runs are found by comparing neighbours, so the input
     * must be sorted by first letter for each letter to get only one header. Example: Amy, ann,
     * Bob gives A, Amy, ann, B, Bob.
     */
    public static ArrayList<ContactItem> buildSections(ArrayList<ContactItem> contacts) {

        ArrayList<ContactItem> sections = new ArrayList<>();

        // handle empty contact list
        if (contacts.isEmpty()) {

            // With no contacts, one header with an empty name is returned, so callers can still
            // read item 0.
            ContactItem contactItem = new ContactItem();
            contactItem.setName("");
            contactItem.setKind(1);

            sections.add(contactItem);
            return sections;
        }

        ContactItem header = new ContactItem();
        // The first header uses the first contact's letter; later headers are added in the loop
        // wherever the letter changes.
        header.setName(String.valueOf(Character.toUpperCase(contacts.get(0).getName().charAt(0))));
        header.setKind(1);

        sections.add(header);

        int i;
        // Stops before the last contact because each step compares contact i with contact i + 1.
        for (i = 0; i < contacts.size() - 1; i++) {
            // A new header object is made each step but added only when the letter changes.
            header = new ContactItem();
            char firstCharOne = Character.toUpperCase(contacts.get(i).getName().charAt(0));
            char firstCharTwo = Character.toUpperCase(contacts.get(i + 1).getName().charAt(0));

            if (firstCharOne == firstCharTwo) {
                contacts.get(i).setKind(2);
                sections.add(contacts.get(i));
            } else {
                contacts.get(i).setKind(2);
                sections.add(contacts.get(i));

                // The header goes after contact i and carries the letter of contact i + 1, which
                // starts the next run.
                header.setName(String.valueOf(firstCharTwo));
                header.setKind(1);

                sections.add(header);
            }
        }

        // After the loop i is contacts.size() - 1, the last contact, which the loop never added;
        // with one contact, i is 0.
        contacts.get(i).setKind(2);
        sections.add(contacts.get(i));

        return sections;
    }

    @Override
    public void onResume() {
        super.onResume();

        // A grant given meanwhile, e.g. in the app's settings, loads the list.
        if (!permissionRequested || (getActivity().checkSelfPermission(Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED
                && getActivity().checkSelfPermission(Manifest.permission.WRITE_CONTACTS) == PackageManager.PERMISSION_GRANTED)) {
            // Before any request, loadContacts checks and asks if needed; after one, both grants
            // are required so the prompt does not come back on every resume.
            loadContacts();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // When the fragment is not yet resumed, onResume does the load instead.
        if (isVisibleToUser && isResumed()) {
            loadContacts();
        }
    }

    public boolean checkContactsPermission() {
        // Below Android M both permissions are granted at install time.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            // Both branches check the same two permissions and ask for them with code 14; only the
            // order in the request array differs, which sets the order of grantResults.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                if (getActivity().checkSelfPermission(Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED
                        && getActivity().checkSelfPermission(Manifest.permission.WRITE_CONTACTS) == PackageManager.PERMISSION_GRANTED) {
                    return true;
                }

                ActivityCompat.requestPermissions(getActivity(),
                        new String[]{Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS},
                        14);

                // Makes onResume wait for both grants instead of asking again.
                permissionRequested = true;
                return false;
            } else {
                int hasWriteContactsPermission = getActivity().checkSelfPermission(Manifest.permission.WRITE_CONTACTS);
                int hasContactsPermission = getActivity().checkSelfPermission(Manifest.permission.READ_CONTACTS);

                if (hasWriteContactsPermission == PackageManager.PERMISSION_GRANTED
                        && hasContactsPermission == PackageManager.PERMISSION_GRANTED) {
                    return true;
                } else {
                    ActivityCompat.requestPermissions(getActivity(),
                            new String[]{Manifest.permission.WRITE_CONTACTS, Manifest.permission.READ_CONTACTS},
                            14);

                    permissionRequested = true;
                    return false;
                }
            }
        } else {
            return true;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != 14) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            return;
        }

        // A one-entry grant is enough to try loading; loadContacts checks both permissions again
        // and asks for any still missing.
        if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            loadContacts();
        } else if (grantResults.length == 2 && grantResults[0] == PackageManager.PERMISSION_GRANTED &&
                grantResults[1] == PackageManager.PERMISSION_GRANTED) {
            loadContacts();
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
                    // Opens this app's details page in the system settings; returning runs
                    // onResume, which loads once both permissions are granted.
                    i.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    i.setData(Uri.fromParts("package", getActivity().getPackageName(), null));
                    startActivity(i);
                }
            });
            // Cancel only dismisses, and the list stays hidden until a later grant.
            alertDialog.setNegativeButton(android.R.string.cancel, null);

            alertDialog.create().show();
        }
    }

}
