/*
 * Builds side-menu rows from the item_menu layout, inflating a row only when the list has none to
 * recycle, and writes each item's title into it.
 */
package com.dorrador.tracknblog.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.dorrador.tracknblog.R;
import com.dorrador.tracknblog.ui.fragments.main.LeftMenuFragment;

/**
 * Rows of the side menu, one per MenuItem in the given order; getItem gives the MenuItem back.
 */
public class MenuAdapter extends ArrayAdapter<LeftMenuFragment.MenuItem> {

    public MenuAdapter(Context context, LeftMenuFragment.MenuItem[] items) {
        super(context, R.layout.item_menu, items);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Inflated with attachToRoot false because the list view attaches the returned rows
        // itself.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_menu, parent, false);
        }
        TextView txtTitle = (TextView) convertView.findViewById(R.id.txt_title);
        // A recycled row still holds another item's text, so the title is set on every call.
        txtTitle.setText(getItem(position).title);
        return convertView;
    }
}
