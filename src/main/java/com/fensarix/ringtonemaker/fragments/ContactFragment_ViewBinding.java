/*
 * Connects ContactFragment's txtHeader and scrollRecyclerView fields to the views with ids
 * header_text and fast_scroller_recycler inside a given root view, and clears both on unbind. A
 * missing view, or one of another type, makes the constructor throw, and a second unbind throws
 * IllegalStateException.
 */
package com.fensarix.ringtonemaker.fragments;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.fensarix.ringtonemaker.R;

import in.myinnos.alphabetsindexfastscrollrecycler.IndexFastScrollRecyclerView;

public class ContactFragment_ViewBinding implements Unbinder {
  private ContactFragment target;

  public ContactFragment_ViewBinding(ContactFragment target, View source) {
    this.target = target;

    target.txtHeader = Utils.findRequiredViewAsType(source, R.id.header_text, "field 'txtHeader'", TextView.class);
    target.scrollRecyclerView = Utils.findRequiredViewAsType(source, R.id.fast_scroller_recycler, "field 'scrollRecyclerView'", IndexFastScrollRecyclerView.class);
  }

  @Override
  public void unbind() {
    ContactFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.txtHeader = null;
    target.scrollRecyclerView = null;
  }
}
