/*
 * Connects a SendCoordinatesFragment to the views of its inflated layout. The constructor looks up
 * 18 views by id in the given root and stores each one in a field of the fragment. unbind sets all
 * of those fields back to null. The constructor needs the layout to exist already, and unbind
 * works once per binding.
 */
package com.dorrador.tracknblog.ui.fragments.main;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dorrador.tracknblog.R;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

/**
 * Holds the fragment only between construction and unbind; a null target is how unbind knows it
 * already ran.
 */
public class SendCoordinatesFragment_ViewBinding implements Unbinder {
  private SendCoordinatesFragment target;

  @UiThread
  public SendCoordinatesFragment_ViewBinding(SendCoordinatesFragment target, View source) {
    this.target = target;

    // Each typed lookup throws if the id is missing from source or the view is not of the named
    // class. The quoted text names the field in that error.
    target.txtLocationType = Utils.findRequiredViewAsType(source, R.id.txt_location_type, "field 'txtLocationType'", TextView.class);
    target.txtCoordinates = Utils.findRequiredViewAsType(source, R.id.txt_coordinates, "field 'txtCoordinates'", TextView.class);
    target.txtAccuracy = Utils.findRequiredViewAsType(source, R.id.txt_accuracy, "field 'txtAccuracy'", TextView.class);
    target.txtLink = Utils.findRequiredViewAsType(source, R.id.txt_link, "field 'txtLink'", TextView.class);
    target.txt_message = Utils.findRequiredViewAsType(source, R.id.txt_message, "field 'txt_message'", TextView.class);
    target.imgLink = Utils.findRequiredViewAsType(source, R.id.img_link, "field 'imgLink'", ImageView.class);
    target.fabSend = Utils.findRequiredViewAsType(source, R.id.fab_send, "field 'fabSend'", FloatingActionButton.class);
    target.fabAddContact = Utils.findRequiredViewAsType(source, R.id.fab_add_contact, "field 'fabAddContact'", FloatingActionButton.class);
    target.fabAddPhone = Utils.findRequiredViewAsType(source, R.id.fab_add_phone, "field 'fabAddPhone'", FloatingActionButton.class);
    target.fabLink = Utils.findRequiredViewAsType(source, R.id.fab_link, "field 'fabLink'", FloatingActionButton.class);
    target.fabLocation = Utils.findRequiredViewAsType(source, R.id.fab_location, "field 'fabLocation'", FloatingActionButton.class);
    target.fabText = Utils.findRequiredViewAsType(source, R.id.fab_text, "field 'fabText'", FloatingActionButton.class);
    target.fabType = Utils.findRequiredViewAsType(source, R.id.fab_type, "field 'fabType'", FloatingActionButton.class);
    // The separators and blocks are stored as plain View, so they are checked only for presence,
    // not for type.
    target.linkSeparator = Utils.findRequiredView(source, R.id.line_link_separator, "field 'linkSeparator'");
    target.msgSeparator = Utils.findRequiredView(source, R.id.line_msg_separator, "field 'msgSeparator'");
    target.blockProgress = Utils.findRequiredView(source, R.id.block_progress, "field 'blockProgress'");
    target.blockInfo = Utils.findRequiredView(source, R.id.block_info, "field 'blockInfo'");
    target.list = Utils.findRequiredViewAsType(source, R.id.list, "field 'list'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SendCoordinatesFragment target = this.target;
    // A second unbind throws, because the first one cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The reference to the fragment is dropped before its fields are cleared.
    this.target = null;

    // Nulling the fields means the fragment no longer holds these views once they are gone.
    target.txtLocationType = null;
    target.txtCoordinates = null;
    target.txtAccuracy = null;
    target.txtLink = null;
    target.txt_message = null;
    target.imgLink = null;
    target.fabSend = null;
    target.fabAddContact = null;
    target.fabAddPhone = null;
    target.fabLink = null;
    target.fabLocation = null;
    target.fabText = null;
    target.fabType = null;
    target.linkSeparator = null;
    target.msgSeparator = null;
    target.blockProgress = null;
    target.blockInfo = null;
    target.list = null;
  }
}
