/*
 * Fills ContactChooserActivity's header text, toolbar and fast-scroll list from a source view by
 * id through Utils.findRequiredViewAsType, whose quoted field names label its error when a view is
 * missing or of the wrong type. unbind nulls those three fields again. Because it also nulls
 * target, a second unbind throws IllegalStateException.
 */
package com.fensarix.ringtonemaker;

import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import in.myinnos.alphabetsindexfastscrollrecycler.IndexFastScrollRecyclerView;

public class ContactChooserActivity_ViewBinding implements Unbinder {
    private ContactChooserActivity target;

    public ContactChooserActivity_ViewBinding(ContactChooserActivity target, View source) {
        this.target = target;

        target.txtHeader = Utils.findRequiredViewAsType(source, R.id.header_text, "field 'txtHeader'", TextView.class);
        target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
        target.scrollRecyclerView = Utils.findRequiredViewAsType(source, R.id.fast_scroller_recycler, "field 'scrollRecyclerView'", IndexFastScrollRecyclerView.class);
    }

    @Override
    public void unbind() {
        ContactChooserActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.txtHeader = null;
        target.toolbar = null;
        target.scrollRecyclerView = null;
    }
}
