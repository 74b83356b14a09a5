/*
 * Lets the user reorder the widget selectors of one sport by dragging rows in a DragSortListView.
 * The sport ID comes from the fragment arguments and must be read by initArgs before the loader
 * starts, because it selects both the loader ID and the data loaded. WidgetsSelectorsLoader
 * delivers the list asynchronously, and onLoadFinished refills the list shared with
 * WidgetChooserAdapter. Each drop moves an item inside the adapter; the new order lives in the
 * adapter.
 */
package com.dorrador.tracknblog.ui.fragments.tracker;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.dorrador.tracknblog.App;
import com.dorrador.tracknblog.R;
import com.dorrador.tracknblog.adapters.WidgetChooserAdapter;
import com.dorrador.tracknblog.api.async.WidgetsSelectorsLoader;
import com.dorrador.tracknblog.db.models.WidgetSelector;
import com.dorrador.tracknblog.ui.activities.BaseActivity;
import com.dorrador.tracknblog.utils.ScreenNames;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.mobeta.android.dslv.DragSortController;
import com.mobeta.android.dslv.DragSortListView;

import java.util.ArrayList;
import java.util.List;

public class TrackerWidgetsFragment extends Fragment implements LoaderManager.LoaderCallbacks<List<WidgetSelector>> {
    DragSortListView dragSortListView;
    WidgetChooserAdapter adapter;
    /**
     * Shared with the adapter, so it is only cleared and refilled, never reassigned.
     */
    List<WidgetSelector> widgets = new ArrayList<WidgetSelector>();
    /**
     * Remains 0 when the arguments lack "sportID".
     */
    int sportID;
    Loader<List<WidgetSelector>> widgetLoader;
    BaseActivity activity;

    private DragSortListView.DropListener onDrop =
            new DragSortListView.DropListener() {
                @Override
                public void drop(int from, int to) {
                    adapter.moveItem(from, to);
                    adapter.notifyDataSetChanged();

                }
            };

    public static TrackerWidgetsFragment getInstance(int sportID) {
        TrackerWidgetsFragment fr = new TrackerWidgetsFragment();
        Bundle bd = new Bundle();
        bd.putInt("sportID", sportID);
        fr.setArguments(bd);
        return fr;
    }

    private void initArgs() {
        // The arguments bundle is expected to exist; containsKey only guards a missing key.
        Bundle bundle = getArguments();
        if (bundle.containsKey("sportID")) {
            sportID = bundle.getInt("sportID");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fr_widget_choose, container, false);
        dragSortListView = (DragSortListView) v.findViewById(R.id.drag_widget_list);
        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initArgs();

        activity = (BaseActivity) getActivity();
        activity.setTitle(R.string.settings);
        adapter = new WidgetChooserAdapter(widgets, activity);
        DragSortController controller = buildController(dragSortListView);
        dragSortListView.setFloatViewManager(controller);
        dragSortListView.setOnTouchListener(controller);
        dragSortListView.setDragEnabled(true);
        dragSortListView.setDropListener(onDrop);
        dragSortListView.setAdapter(adapter);
        // Each sport gets its own loader ID, e.g. sport 3 uses 603. initLoader reuses an existing
        // loader with that ID, and forceLoad starts a fresh load regardless.
        widgetLoader = activity.getSupportLoaderManager().initLoader(sportID + 600, null, this);
        widgetLoader.forceLoad();
        setScreenView();
    }

    private void setScreenView() {
        SharedPreferences preferences = activity.getSharedPreferences("Screens", Context.MODE_PRIVATE);
        SharedPreferences.Editor screenEditor = preferences.edit();
        screenEditor.putBoolean("WidgetScreen", true);
        screenEditor.apply();
    }

    @Override
    public void onStart() {
        super.onStart();
        Tracker t = ((App) getActivity().getApplication()).getTracker(App.TrackerName.APP_TRACKER);
        if (t != null) {
            t.setScreenName(ScreenNames.getName(TrackerWidgetsFragment.class));
            t.send(new HitBuilders.AppViewBuilder().build());
        }
    }

    @Override
    public Loader<List<WidgetSelector>> onCreateLoader(int i, Bundle bundle) {
        return new WidgetsSelectorsLoader(getActivity(), sportID);
    }


    @Override
    public void onLoadFinished(Loader<List<WidgetSelector>> loader, List<WidgetSelector> selectorList) {
        // Replaces the old contents in place, so repeated loads never duplicate entries.
        widgets.clear();
        widgets.addAll(selectorList);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onLoaderReset(Loader<List<WidgetSelector>> loader) {
    }

    /**
     * The drag and fling handles are the same view. Removal is off and sorting is on, so rows can
     * only be reordered. The floating row is drawn on a transparent background.
     */
    public DragSortController buildController(DragSortListView dslv) {
        DragSortController pop = new DragSortController(dslv);
        pop.setDragHandleId(R.id.drag_handle);
        pop.setRemoveEnabled(false);
        pop.setSortEnabled(true);
        pop.setBackgroundColor(App.getContext().getResources().getColor(android.R.color.transparent));
        pop.setDragInitMode(2);
        pop.setFlingHandleId(R.id.drag_handle);
        pop.setRemoveMode(1);
        return pop;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }
}
