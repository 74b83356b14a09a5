/*
 * Adapter for a list of sports. Each row shows the sport's icon and its title in the sport's color
 * with its alpha adjusted. The list is kept by reference, so set also changes the caller's list
 * and then triggers a redraw.
 */
package com.dorrador.tracknblog.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dorrador.tracknblog.App;
import com.dorrador.tracknblog.R;
import com.dorrador.tracknblog.models.Sport;
import com.dorrador.tracknblog.ui.helper.IconsHelper;

import java.util.List;

public class CurrentSportsAdapter extends BaseAdapter {
    List<Sport> sports;
    LayoutInflater inflater;

    public CurrentSportsAdapter(Context context, List<Sport> sports) {
        inflater = LayoutInflater.from(context);
        this.sports = sports;
    }

    @Override
    public int getCount() {
        return sports.size();
    }

    @Override
    public Object getItem(int position) {
        // Positions at or past the end return null instead of throwing. Negative positions still
        // fall through to List.get.
        return position < sports.size() ? sports.get(position) : null;
    }

    public void set(int pos, Sport sport) {
        // List.set requires pos to be an existing index and throws otherwise.
        sports.set(pos, sport);
        notifyDataSetChanged();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        Sport sport = (Sport) getItem(position);
        LayoutInflater layoutInflater = inflater;
        View view = layoutInflater.inflate(R.layout.current_sport_item, parent, false);

        TextView txtIcon = (TextView) view.findViewById(R.id.sport_icon);
        TextView txtTitle = (TextView) view.findViewById(R.id.txt_title);

        IconsHelper.setSportIcon(sport, txtIcon);
        txtTitle.setText(sport.getTitle());
        // The color resource is read from the app context, then its alpha is changed by
        // IconsHelper.adjustAlpha before the title uses it.
        txtTitle.setTextColor(IconsHelper.adjustAlpha(App.getContext().getResources().getColor(sport.getColor()), 75f));
        return view;
    }
}
