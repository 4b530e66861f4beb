/*
 * Finds the header row's text view, stores it in a ContactAdapter.HeaderHolder and releases it
 * again on unbind. The lookup fails if the layout has no view with that id or that view is not a
 * TextView.
 */
package com.fensarix.ringtonemaker.adapter;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.fensarix.ringtonemaker.R;

public class ContactAdapter$HeaderHolder_ViewBinding implements Unbinder {
    private ContactAdapter.HeaderHolder target;

    public ContactAdapter$HeaderHolder_ViewBinding(ContactAdapter.HeaderHolder target, View source) {
        this.target = target;

        target.header = Utils.findRequiredViewAsType(source, R.id.txt_header, "field 'header'", TextView.class);
    }

    @Override
    public void unbind() {
        ContactAdapter.HeaderHolder target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.header = null;
    }
}
