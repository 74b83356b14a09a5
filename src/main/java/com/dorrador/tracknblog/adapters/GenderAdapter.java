/*
 * Spinner adapter for gender labels: the closed spinner shows a row with an icon-font glyph and
 * the item's text, while dropdown rows come from ArrayAdapter's default rendering of the given
 * resource.
 */
package com.dorrador.tracknblog.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.dorrador.tracknblog.R;
import com.dorrador.tracknblog.utils.RetinaIconsFont;

import java.util.List;

public class GenderAdapter extends ArrayAdapter<String> {

	LayoutInflater inflater;

	public GenderAdapter(Context context, int resource, List<String> objects) {
		super(context, resource, objects);
		inflater = LayoutInflater.from(context);
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		return super.getDropDownView(position, convertView, parent);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new row is inflated on every call. The glyph view only gets the icon typeface here, so
		// its text must come from the layout.
		View v = inflater.inflate(R.layout.img_text_male, parent, false);
		TextView txt = (TextView) v.findViewById(R.id.pic);
		txt.setTypeface(RetinaIconsFont.getInstance());

		TextView name = (TextView) v.findViewById(R.id.name);
		name.setText(getItem(position));
		return v;
	}

}
