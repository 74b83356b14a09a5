/*
 * Loads the widget selectors stored for one sport from the local widget repository on the loader's
 * background thread, for use with the AndroidX loader framework.
 */
package com.dorrador.tracknblog.api.async;

import android.content.Context;

import androidx.loader.content.AsyncTaskLoader;

import com.dorrador.tracknblog.db.WidgetRepo;
import com.dorrador.tracknblog.db.models.WidgetSelector;

import java.util.List;

public class WidgetsSelectorsLoader extends AsyncTaskLoader<List<WidgetSelector>> {
	int sportID;
	public WidgetsSelectorsLoader(Context context, int sportID) {
		super(context);
		this.sportID=sportID;
	}

	@Override
	public List<WidgetSelector> loadInBackground() {
		return WidgetRepo.getInstance().getWidgetSelectors(sportID);
	}
}
