/*
 * Adapter for country names. getView inflates a row with a flag image loaded from a URL built from
 * the name's locale code, and hides the image when no code is found. getCount reports one fewer
 * than the backing list, so the last list entry is never shown. Dropdown rows come from the
 * superclass and use the resource passed to the constructor.
 */
package com.dorrador.tracknblog.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorrador.tracknblog.R;
import com.dorrador.tracknblog.api.http.UrlResolver;
import com.dorrador.tracknblog.utils.Utils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class CountriesAdapter extends ArrayAdapter<String> {

    LayoutInflater inflater;

    public CountriesAdapter(Context context, int resource, List<String> objects) {
        super(context, resource, objects);
        inflater = LayoutInflater.from(context);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return super.getDropDownView(position, convertView, parent);
    }

    @Override
    public int getCount() {
        // Drops the last element. For example, a list of 10 names shows 9, and an empty list
        // returns -1.
        return super.getCount() - 1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = inflater.inflate(R.layout.img_text, parent, false);
        ImageView imageView = (ImageView) view.findViewById(R.id.pic);
        TextView textView = (TextView) view.findViewById(R.id.name);

        String item = getItem(position);
        String code = Utils.getLocaleCode(item);

        if (code == null) {
            imageView.setVisibility(View.GONE);
        } else {
            String url = UrlResolver.getFlagPicUrl(code);
            ImageLoader.getInstance().displayImage(url, imageView);
        }

        textView.setText(item);
        return view;
    }
}
