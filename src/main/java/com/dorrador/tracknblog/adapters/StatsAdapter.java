/*
 * Shows statistic entries as rows with an icon-font glyph, an uppercase title, a value and an
 * optional image on the right. Only the first MIN_COUNT entries appear until showAll is set. In
 * each row the value's auto-sizing text view reports its chosen size, and the title is shrunk to
 * at most 40 percent of it.
 */
package com.dorrador.tracknblog.adapters;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorrador.tracknblog.App;
import com.dorrador.tracknblog.R;
import com.dorrador.tracknblog.ui.helper.StatsViewHelper;
import com.dorrador.tracknblog.ui.view.AutoSizeTextView;
import com.dorrador.tracknblog.utils.RetinaIconsFont;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class StatsAdapter extends BaseAdapter {

    List<StatsViewHelper> statsList;

    LayoutInflater inflater;

    /**
     * Number of rows while showAll is false: with 5 entries getCount returns 2, with 1 entry it
     * returns 1.
     */
    public final static int MIN_COUNT = 2;

    boolean showAll;

    public StatsAdapter(Context context, List<StatsViewHelper> objects) {

        inflater = LayoutInflater.from(context);
        statsList = objects;


    }

    /**
     * Returns the type value of the entry at position i, read from the full list.
     */
    public int getColumnsCount(int i)
    {
        return ((StatsViewHelper)getItem(i)).getType();
    }

    @Override
    public int getCount() {
        // setShowAll does not refresh the list, so notifyDataSetChanged is needed for a new count
        // to show.
        if (showAll)
            return statsList.size();
        else if (statsList.size() > MIN_COUNT)
            return MIN_COUNT;
        else
            return statsList.size();
    }

    @Override
    public Object getItem(int i) {
        return statsList.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {

        View itemView = inflater.inflate(R.layout.stats_view_training, viewGroup, false);
        TextView iconFont = (TextView) itemView.findViewById(R.id.img_widget_icon);
        final TextView txtTitle = (TextView) itemView.findViewById(R.id.txt_title);
        final AutoSizeTextView txtValue = (AutoSizeTextView) itemView.findViewById(R.id.txt_value);
        final float maxTextSize = txtTitle.getTextSize();
        txtValue.setListener(new AutoSizeTextView.SizeListener() {
            @Override
            public void onTextSizeChanged(float size) {


                // Example: a value size of 50px caps the title at 20px, so a 24px title is set to
                // 20px. The title is only ever reduced here.
                if(txtTitle.getTextSize()>size*0.4f)
                    txtTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, size*0.4f);

            }
        });

        ImageView rightIcon = (ImageView) itemView.findViewById(R.id.img_country_flag);



        StatsViewHelper item = (StatsViewHelper)getItem(i);

        txtTitle.setText(item.getTitle().toUpperCase());
        txtValue.setText(item.getValue());


        iconFont.setTypeface(RetinaIconsFont.getInstance());
        // The glyph is parsed as HTML only when the icon string is non-empty; the colour is
        // applied either way.
        if (!TextUtils.isEmpty(item.getWidget().getIcon()))
            iconFont.setText(Html.fromHtml(item.getWidget().getIcon()));
        iconFont.setTextColor(App.getContext().getResources().getColor(item.getWidget().getColor()));

        // The right-hand image keeps its layout visibility unless a URL is present.
        if(item.getRightIcon() != null)
        {
            rightIcon.setVisibility(View.VISIBLE);
            ImageLoader.getInstance().displayImage(item.getRightIcon(),rightIcon);
        }

        return itemView;
    }

    /**
     * Divides pixels by the display's scaledDensity; for example 30px at 2.0 gives 15sp.
     */
    public static float pixelsToSp(Context context, float px) {
        float scaledDensity = context.getResources().getDisplayMetrics().scaledDensity;
        return px/scaledDensity;
    }

    public boolean isShowAll() {
        return showAll;
    }

    public void setShowAll(boolean showAll) {
        this.showAll = showAll;
    }
}
