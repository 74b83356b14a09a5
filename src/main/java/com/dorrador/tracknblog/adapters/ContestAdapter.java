/*
 * Adapter for a list of contests. Each row shows the title, place and period next to calendar and
 * location icons drawn with the icon font. The check-in label is shown on the row whose contest id
 * matches the current check-in. That check-in is read at construction and read again in
 * notifyDataSetChanged. Callers must call notifyDataSetChanged after a check-in changes, or the
 * label stays on the old row.
 */
package com.dorrador.tracknblog.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dorrador.tracknblog.R;
import com.dorrador.tracknblog.db.ContestRepo;
import com.dorrador.tracknblog.db.models.CheckIn;
import com.dorrador.tracknblog.db.models.Contest;
import com.dorrador.tracknblog.utils.RetinaIconsFont;

import java.util.List;

public class ContestAdapter extends BaseAdapter {
    Context context;
    private List<Contest> contests;
    private CheckIn currentCheckIn;

    public ContestAdapter(Context context, List<Contest> contests) {
        this.context = context;
        this.contests = contests;
        this.currentCheckIn = ContestRepo.getInstance().getCheckIn();
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows, so getView and getItem are not asked for positions.
        return contests != null ? contests.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return contests.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Lint's view holder warning is suppressed because a new row is inflated on each call.
     */
    @SuppressLint("ViewHolder")
    @Override
    public View getView(int position, View view, ViewGroup parent) {
        Contest contest = (Contest) getItem(position);
        LayoutInflater inflater = LayoutInflater.from(context);
        View v = inflater.inflate(R.layout.contest_list_item, parent, false);

        Typeface typeFont = RetinaIconsFont.getInstance();
        TextView icoCalendar = (TextView) v.findViewById(R.id.ico_calendar);
        TextView icoLocation = (TextView) v.findViewById(R.id.ico_location);
        icoCalendar.setTypeface(typeFont);
        icoLocation.setTypeface(typeFont);

        TextView name = (TextView) v.findViewById(R.id.contest_name);
        TextView place = (TextView) v.findViewById(R.id.contest_place);
        TextView date = (TextView) v.findViewById(R.id.contest_date);

        name.setText(contest.getTitle());
        place.setText(contest.getFullPlace());
        date.setText(contest.getPeriod());

        if (currentCheckIn != null) {
            Long readyConId = currentCheckIn.getContestId();
            // A null contest id on the check-in simply fails this equals, so no label is shown.
            if (contest.getContestId().equals(readyConId)) {
                TextView txtCheckIn = (TextView) v.findViewById(R.id.contest_check_in);
                // Each row is inflated fresh, so a label made visible for one contest never
                // carries over to another row.
                txtCheckIn.setVisibility(View.VISIBLE);
            }
        }

        return v;
    }

    @Override
    public void notifyDataSetChanged() {
        // The check-in is refreshed before super, so the redraw it triggers uses the latest value.
        currentCheckIn = ContestRepo.getInstance().getCheckIn();
        super.notifyDataSetChanged();
    }
}
