/*
 * Shows one tile per widget for a single sport, each with an icon, an uppercase name and either a
 * value or an error message. Views are cached by widget ID, so updateWidget(Widget) can refresh
 * one on-screen tile without rebuilding the list. notifyDataSetChanged empties that cache so every
 * tile is inflated again. Reordering saves the new order for sportID on a background thread.
 */
package com.dorrador.tracknblog.adapters;

import android.content.Context;
import android.graphics.Color;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dorrador.tracknblog.R;
import com.dorrador.tracknblog.db.WidgetRepo;
import com.dorrador.tracknblog.utils.RetinaIconsFont;
import com.dorrador.tracknblog.widget.Widget;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WidgetShowAdapter extends BaseAdapter {
  List<Widget> widgetList;
  int sportID;
  LayoutInflater inflater;
  Context context;

  /**
   * Maps a widget ID to the tile last built for it; getView fills it and notifyDataSetChanged
   * clears it.
   */
  Map<Integer, View> widgetsMap = new HashMap<>();

  public WidgetShowAdapter(List<Widget> widgetList, Context context, int sportID) {
    this.widgetList = widgetList;
    this.inflater = LayoutInflater.from(context);
    this.sportID = sportID;
    this.context = context;
  }

  @Override
  public int getCount() {
    return widgetList.size();
  }

  @Override
  public Object getItem(int position) {
    return widgetList.get(position);
  }

  @Override
  public long getItemId(int position) {
    return position;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    final Widget widget = (Widget) getItem(position);
    // convertView is ignored; the tile cached for this widget's ID is reused, so the same view
    // keeps showing the same widget.
    View widgetView = widgetsMap.get(widget.getId());
    if (widgetView == null) {
      widgetView = inflater.inflate(R.layout.stats_view_tracker, parent, false);
      widgetsMap.put(widget.getId(), widgetView);
    }
    updateWidget(widget, widgetView);
    return widgetView;
  }

  /**
   * Does nothing when no tile is cached for the widget, for example before getView has run for it
   * since the last notifyDataSetChanged.
   */
  public void updateWidget(Widget widget) {
    View widgetView = widgetsMap.get(widget.getId());
    if (widgetView != null) {
      updateWidget(widget, widgetView);
    }
  }

  private void updateWidget(Widget widget, View view) {
    if (widget != null) {
      TextView img_icon = (TextView) view.findViewById(R.id.img_widget_icon);
      img_icon.setTypeface(RetinaIconsFont.getInstance());
      TextView txt_name = (TextView) view.findViewById(R.id.txt_title);
      TextView txt_value = (TextView) view.findViewById(R.id.txt_value);
      View infoBlock = view.findViewById(R.id.block_info);

      if (!TextUtils.isEmpty(widget.getIcon())) {
        img_icon.setText(Html.fromHtml(widget.getIcon()));
      }

      // widget.getColor() is used as a color resource ID and resolved to an ARGB value here.
      int color = context.getResources().getColor(widget.getColor());
      txt_name.setText(widget.getName().toUpperCase());
      if (widget.isError()) {
        TextView txt_error = (TextView) view.findViewById(R.id.txt_error);
        infoBlock.setVisibility(View.GONE);
        txt_error.setVisibility(View.VISIBLE);
        txt_name.setVisibility(View.GONE);
        txt_value.setVisibility(View.GONE);
        color = Color.argb(120, Color.red(color), Color.green(color), Color.blue(color));

        txt_error.setText(widget.getErrorSpannable());
        txt_error.setTextColor(color);
      } else {
        infoBlock.setVisibility(View.VISIBLE);
        // Each visibility is set in both branches because a cached tile may be switching between
        // the error and value states.
        view.findViewById(R.id.txt_error).setVisibility(View.GONE);
        txt_name.setVisibility(View.VISIBLE);
        txt_value.setVisibility(View.VISIBLE);
        txt_value.setText(widget.getSpannableValue());
      }
      img_icon.setTextColor(color);
    }
  }

  @Override
  public void notifyDataSetChanged() {
    widgetsMap.clear();
    super.notifyDataSetChanged();
  }

  public void moveItem(int oldPosition, int newPosition) {
    final Widget widget = widgetList.get(oldPosition);
    widgetList.remove(oldPosition);
    widgetList.add(newPosition, widget);
    // The copy gives the save thread a fixed order, safe from later moves on the UI thread.
    final List<Widget> snapshot = new ArrayList<>(widgetList);
    new Thread(new Runnable() {

      @Override
      public void run() {
        WidgetRepo.getInstance().saveWidgets(snapshot, sportID);
      }
    }).start();
    notifyDataSetChanged();
  }
}
