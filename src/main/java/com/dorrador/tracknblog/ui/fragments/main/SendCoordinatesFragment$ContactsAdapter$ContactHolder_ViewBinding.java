/*
 * Connects a ContactHolder's title and phone fields to the matching TextViews inside a row view,
 * and clears them again. The constructor fills both fields at once. Unbind can succeed once,
 * because it drops the held target and a second call throws.
 */
package com.dorrador.tracknblog.ui.fragments.main;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dorrador.tracknblog.R;

public class SendCoordinatesFragment$ContactsAdapter$ContactHolder_ViewBinding implements Unbinder {
  private SendCoordinatesFragment.ContactsAdapter.ContactHolder target;

  @UiThread
  public SendCoordinatesFragment$ContactsAdapter$ContactHolder_ViewBinding(
      SendCoordinatesFragment.ContactsAdapter.ContactHolder target, View source) {
    this.target = target;

    // findRequiredViewAsType looks the id up under source and casts the view to TextView. The
    // quoted field name appears in the error raised when that view is absent.
    target.txtTitle = Utils.findRequiredViewAsType(source, R.id.txt_title, "field 'txtTitle'", TextView.class);
    target.txtPhone = Utils.findRequiredViewAsType(source, R.id.txt_phone, "field 'txtPhone'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SendCoordinatesFragment.ContactsAdapter.ContactHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.txtTitle = null;
    target.txtPhone = null;
  }
}
