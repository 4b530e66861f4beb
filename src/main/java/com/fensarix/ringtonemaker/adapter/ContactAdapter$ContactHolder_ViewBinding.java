/*
 * Fills a ContactAdapter.ContactHolder's image, name and ringtone views from its row view, and
 * nulls them on unbind. ContactHolder's constructor runs this through ButterKnife.bind, so a row
 * layout without any one of the three ids fails as soon as the holder is created.
 */
package com.fensarix.ringtonemaker.adapter;

import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.fensarix.ringtonemaker.R;

public class ContactAdapter$ContactHolder_ViewBinding implements Unbinder {
    private ContactAdapter.ContactHolder target;

    public ContactAdapter$ContactHolder_ViewBinding(ContactAdapter.ContactHolder target, View source) {
        this.target = target;

        target.imageView = Utils.findRequiredViewAsType(source, R.id.image_contact, "field 'imageView'", AppCompatImageView.class);
        target.textName = Utils.findRequiredViewAsType(source, R.id.name_contact, "field 'textName'", TextView.class);
        target.textRingtone = Utils.findRequiredViewAsType(source, R.id.text_rintone, "field 'textRingtone'", TextView.class);
    }

    @Override
    public void unbind() {
        ContactAdapter.ContactHolder target = this.target;
        // A second unbind throws, because the first one already cleared target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.imageView = null;
        target.textName = null;
        target.textRingtone = null;
    }
}
