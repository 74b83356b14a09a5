/*
 * Lists tracks as rows showing sport icon, distance, country flag, location, date, a privacy
 * badge, like and comment counts and an offline marker. Sports are looked up in a map from sport
 * ID that the constructor builds once from SportManager. notifyDataSetChanged re-sorts the
 * caller's track list newest first before redrawing. The offline ID list is fetched from
 * TrainingRepo when the first row is drawn if the constructor received null.
 */
package com.dorrador.tracknblog.adapters;

import android.content.Context;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorrador.tracknblog.R;
import com.dorrador.tracknblog.api.http.UrlResolver;
import com.dorrador.tracknblog.db.TrainingRepo;
import com.dorrador.tracknblog.db.models.OfflineTrack;
import com.dorrador.tracknblog.db.models.Stat;
import com.dorrador.tracknblog.db.models.Track;
import com.dorrador.tracknblog.models.Sport;
import com.dorrador.tracknblog.models.SportManager;
import com.dorrador.tracknblog.ui.helper.IconsHelper;
import com.dorrador.tracknblog.ui.view.AutoCutTextView;
import com.dorrador.tracknblog.utils.DateFormat;
import com.dorrador.tracknblog.utils.RetinaIconsFont;
import com.dorrador.tracknblog.utils.ViewUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TrainingsAdapter extends BaseAdapter {

    LayoutInflater inflater;
    private List<Track> tracks;
    private List<String> offlineTracksIds;
    private Handler handler;
    private boolean showMode = true;

    /**
     * A track whose sport ID is missing here gets neither a sport icon nor distance text.
     */
    private Map<Integer, Sport> sports = new HashMap<>();

    Context context;

    public TrainingsAdapter(List<Track> tracks, List<String> offlineTracksIds, Context context) {
        super();

        this.context = context;
        inflater = LayoutInflater.from(context);
        List<Sport> sportsList = new ArrayList<>(SportManager.getInstance().getSports());

        this.handler = new Handler();
        for (Sport sport : sportsList)
            this.sports.put(sport.getSportId(), sport);
        this.tracks = tracks;
        this.offlineTracksIds = offlineTracksIds;
    }

    // newest tracks first
    private void assembleObjects() {

        // Sorts the caller's list in place by end time, latest first. If a ends before b the
        // comparator returns 1, putting b first, and equal times give 0. The constructor does not
        // sort, so the order comes from the first notifyDataSetChanged.
        Collections.sort(tracks, (training, t1) -> training.getEndTime().isBefore(t1.getEndTime()) ? 1
                : (training.getEndTime().isAfter(t1.getEndTime()) ? -1 : 0));

    }

    @Override
    public void notifyDataSetChanged() {
        assembleObjects();
        super.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return tracks.size();
    }

    @Override
    public Object getItem(int i) {
        return tracks.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        View item = inflater.inflate(R.layout.training_item, viewGroup, false);

        Track track = (Track) getItem(i);

        if (track != null) {
            int sportId = track.getSport();
            Stat stats = track.getStats();

            TextView sportImg = (TextView) item.findViewById(R.id.img_sport_icon);
            TextView txtDistance = (TextView) item.findViewById(R.id.txt_training_distance);
            ImageView flag = item.findViewById(R.id.img_country_flag);
            AutoCutTextView txtCounty = item.findViewById(R.id.txt_country_name);
            TextView txtDate = (TextView) item.findViewById(R.id.txt_training_date);
            TextView txtPublic = item.findViewById(R.id.img_public);
            TextView txtLikeCount = item.findViewById(R.id.txtLike);
            TextView txtCommentsCount = item.findViewById(R.id.txt_comments);
            TextView txtLike = item.findViewById(R.id.img_like);
            TextView txtComments = item.findViewById(R.id.img_comments);


            Sport sport = sports.get(sportId);
            if (sport != null)
                IconsHelper.setSportIcon(sport, sportImg);

            // A sport in a nonzero group always uses the distance header. Group 0 prefers the XC
            // distance and falls back to the distance header only when a distance exists;
            // otherwise the field keeps its layout text.
            if (stats != null && sport != null) {
                if (sport.getGroup() != 0) {
                    txtDistance.setText(stats.getDistaceSpannableHeader().toString());
                } else if (stats.getXcDistance() != null) {
                    txtDistance.setText(stats.getXcDistanceStr());
                } else if (stats.getDistance() != null) {
                    txtDistance.setText(stats.getDistaceSpannableHeader().toString());
                }

            }

            // The flag is requested only for a known country with a non-empty code.
            if(track.getCountry() != null) {
                String countryCode = track.getCountry().getCode();
                if (!TextUtils.isEmpty(countryCode)) {
                    String flagUrl = UrlResolver.getFlagPicUrl(countryCode);
                    ImageLoader.getInstance().displayImage(flagUrl, flag);
                }
            }

            txtDate.setText(DateFormat.getTrainingDate(track.getEndTime()));

            // A null location or the literal 'Not defined' leaves the layout's text untouched.
            if(track.getLocation() != null && !track.getLocation().equals("Not defined"))
                txtCounty.setText(track.getLocation());

            // With showMode on, the badge shows one of two icon-font glyphs on a private or public
            // background colour; with it off the badge is removed from layout.
            if(showMode) {
                if (track.getPrivateMode()) {

                    IconsHelper.setRoundBackground(R.color.private_background, txtPublic);
                    txtPublic.setText(Html.fromHtml("&#58881;"));

                } else {

                    IconsHelper.setRoundBackground(R.color.public_background, txtPublic);
                    txtPublic.setText(Html.fromHtml("&#58880;"));
                }
            }
            else
                txtPublic.setVisibility(View.GONE);



            // Counts appear only when above zero; otherwise both the icon and the count are
            // hidden.
            if(track.getRating() > 0)
            {
                txtLike.setTypeface(RetinaIconsFont.getInstance());

                txtLikeCount.setText(String.valueOf(track.getRatingStr()));
            }

            else
            {
                txtLikeCount.setVisibility(View.GONE);
                txtLike.setVisibility(View.GONE);
            }

            if(track.getNumComments() > 0 )
            {
                txtComments.setTypeface(RetinaIconsFont.getInstance());

                txtCommentsCount.setText(String.valueOf(track.getNumCommentsStr()));
            }
            else
            {
                txtCommentsCount.setVisibility(View.GONE);
                txtComments.setVisibility(View.GONE);
            }






        }

        // Fetched from the repository the first time a row is drawn with a null list, then reused
        // for later rows.
        if (offlineTracksIds == null)
            offlineTracksIds = TrainingRepo.getInstance().getOfflineTrackIDs();

        // A row is marked offline if the track object is an OfflineTrack or its ID is in the
        // offline ID list.
        if (track instanceof OfflineTrack || offlineTracksIds.contains(track.getTrackID())) {
            TextView offline = (TextView) item.findViewById(R.id.img_offline);
            offline.setTypeface(RetinaIconsFont.getInstance());
            offline.setVisibility(View.VISIBLE);
        }


        return item;
    }

    /**
     * Shows an alert whose message is the given string resource.
     */
    private void showAlert(Context context, int id) {
        ViewUtils.showAlert(context, -1 , context.getString(id));
    }

    /**
     * Affects only rows drawn afterwards; existing rows change when the list redraws.
     */
    public void setShowMode(boolean showMode) {
        this.showMode = showMode;
    }
}
