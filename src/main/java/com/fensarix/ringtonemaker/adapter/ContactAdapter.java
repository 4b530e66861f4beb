/*
 * Shows contacts mixed with letter header rows in a RecyclerView and gives a fast scroller the
 * letters to jump between. Each item's getKind picks the row type: 1 builds a header holder, and
 * any other value builds a contact holder with name and ringtone text. Taps on contact rows go to
 * the hosting Context, which must implement ContactClickListener. updateContacts turns the
 * adapter's private copy into a new list by removing, inserting and moving one item at a time, so
 * RecyclerView gets a notification for each change, and getSections fills the start list that
 * getPositionForSection later reads.
 */
package com.fensarix.ringtonemaker.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SectionIndexer;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.fensarix.ringtonemaker.R;
import com.fensarix.ringtonemaker.model.ContactItem;

import java.util.ArrayList;
import java.util.List;

public class ContactAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements SectionIndexer {
    private static final String TAG = "ContactAdapter";

    private final Context context;
    private final ArrayList<ContactItem> contacts;
    /**
     * Start index of each section, in the same order as the letters returned by getSections; it
     * stays null until getSections has run.
     */
    private ArrayList<Integer> sectionStartPositions;

    public ContactAdapter(Context context, ArrayList<ContactItem> contacts) {
        this.context = context;
        // The cast throws ClassCastException when the context does not implement
        // ContactClickListener.
        this.listener = (ContactClickListener) context;
        // Copying the list keeps later edits by the caller away from the adapter's rows; changes
        // go through the methods below.
        this.contacts = new ArrayList<>(contacts);
    }

    private ContactClickListener listener;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 1) {
            View layoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_header, parent, false);
            return new HeaderHolder(layoutView);
        }

        View layoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_contact, parent, false);

        ContactHolder holder = new ContactHolder(layoutView);
        // layout click listener
        layoutView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The position is read at tap time rather than captured at creation, because the
                // holder is reused for other rows; NO_POSITION means the row is being removed or
                // is not laid out, so the tap is dropped.
                int pos = holder.getAdapterPosition();
                if (pos == RecyclerView.NO_POSITION) return;

                listener.onContactClick(contacts.get(pos), pos);
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder h, int position) {
        // Header rows show only the item's name; the cast holds because onCreateViewHolder builds
        // a HeaderHolder for exactly view type 1.
        if (h.getItemViewType() == 1) {
            ((HeaderHolder) h).header.setText(contacts.get(position).getName());
        } else {
            ContactHolder holder = (ContactHolder) h;
            holder.textName.setText(contacts.get(position).getName());
            holder.textRingtone.setText(contacts.get(position).getRingtone());
        }
    }

    @Override
    public int getItemViewType(int position) {
        return contacts.get(position).getKind();
    }

    @Override
    public int getItemCount() {
        return contacts.size();
    }

    @Override
    public Object[] getSections() {
        List<String> sections = new ArrayList<>(26);
        sectionStartPositions = new ArrayList<>(26);

        // Headers are skipped, and a letter is recorded only at its first contact, so in a
        // name-sorted list each letter maps to the start of its block. Example: header, "adam",
        // "Alex", "bob" gives sections A and B with start positions 1 and 3.
        for (int i = 0, size = contacts.size(); i < size; i++) {
            if (contacts.get(i).getKind() == 1)
                continue;

            // Upper-casing the first character puts "adam" and "Alex" in the same section.
            String section = String.valueOf(contacts.get(i).getName().charAt(0)).toUpperCase();
            if (!sections.contains(section)) {
                sections.add(section);
                sectionStartPositions.add(i);
            }
        }
        return sections.toArray(new String[0]);
    }

    @Override
    public int getPositionForSection(int sectionIndex) {
        // Needs getSections to have run first; with no contact rows the list is empty and every
        // section maps to position 0, otherwise sectionIndex must be within the list.
        if (sectionStartPositions.isEmpty()) {
            return 0;
        }
        return sectionStartPositions.get(sectionIndex);
    }

    @Override
    public int getSectionForPosition(int position) {
        // Every position reports section 0.
        return 0;
    }

    /**
     * Returns the live internal list, so edits made through it skip the change notifications.
     */
    public ArrayList<ContactItem> getContacts() {
        return contacts;
    }

    public ContactItem removeContact(int position) {
        ContactItem result = contacts.remove(position);
        notifyItemRemoved(position);
        return result;
    }

    public void insertContact(int position, ContactItem item) {
        contacts.add(position, item);
        notifyItemInserted(position);
    }

    public void moveContact(int fromPosition, int toPosition) {
        final ContactItem contact = contacts.remove(fromPosition);
        contacts.add(toPosition, contact);
        notifyItemMoved(fromPosition, toPosition);
    }

    /**
     * The three passes must run in this order: after removal every remaining item is in the new
     * list, and after insertion both lists hold the same items, so the last pass only has to move.
     * Items are matched with equals through contains and indexOf. Example: old A B C and new C A
     * D; B is removed giving A C, D is inserted at 2 giving A C D, then A moves from 0 to 1 giving
     * C A D.
     */
    public void updateContacts(ArrayList<ContactItem> newContacts) {
        removeMissingContacts(newContacts);
        addNewContacts(newContacts);
        reorderContacts(newContacts);
    }

    private void removeMissingContacts(ArrayList<ContactItem> newContacts) {
        // Walking backward keeps the indices still to be visited valid after each removal.
        for (int i = contacts.size() - 1; i >= 0; i--) {
            final ContactItem contact = contacts.get(i);
            if (!newContacts.contains(contact)) {
                removeContact(i);
            }
        }
    }

    private void addNewContacts(ArrayList<ContactItem> newContacts) {

        for (int i = 0, size = newContacts.size(); i < size; i++) {
            final ContactItem item = newContacts.get(i);
            if (!contacts.contains(item)) {
                // Inserting at the item's index in the new list keeps earlier new items ahead of
                // it; all of those are present by now, so when the new list has no duplicates, i
                // never exceeds the current size.
                insertContact(i, item);
            }
        }
    }

    private void reorderContacts(ArrayList<ContactItem> newContacts) {
        // Filling positions from the end means each move only shifts items at or before
        // toPosition, so the tail already placed stays where it is.
        for (int toPosition = newContacts.size() - 1; toPosition >= 0; toPosition--) {
            final ContactItem item = newContacts.get(toPosition);

            final int fromPosition = contacts.indexOf(item);
            if (fromPosition >= 0 && fromPosition != toPosition) {
                moveContact(fromPosition, toPosition);
            }
        }
    }

    public static class ContactHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.image_contact)
        AppCompatImageView imageView;
        @BindView(R.id.text_rintone)
        TextView textRingtone;
        @BindView(R.id.name_contact)
        TextView textName;

        public ContactHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }
    }

    public static class HeaderHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.txt_header)
        TextView header;

        public HeaderHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }
    }

    public interface ContactClickListener {
        void onContactClick(ContactItem contact, int position);
    }
}
