/*
 * Loads the widgets selected for one sport ID on a loader background thread; unlike the other
 * classes here, it is an AsyncTaskLoader rather than a ServerRequest.
 */
package com.dorrador.tracknblog.api.async;

import android.content.Context;

import androidx.loader.content.AsyncTaskLoader;

import com.dorrador.tracknblog.widget.Widget;

import java.util.List;

public class CurrentWidgetsLoader extends AsyncTaskLoader<List<Widget>> {

    int sportID;

    public CurrentWidgetsLoader(Context context, int sportID) {
        super(context);
        this.sportID = sportID;
    }

    @Override
    public List<Widget> loadInBackground() {
        return Widget.getSelectedWidgets(sportID);
    }
}
