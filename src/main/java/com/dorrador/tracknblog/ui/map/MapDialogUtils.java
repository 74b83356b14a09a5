package com.dorrador.tracknblog.ui.map;

import android.content.Context;

import androidx.appcompat.app.AlertDialog;

import com.dorrador.tracknblog.R;
import com.dorrador.tracknblog.utils.Prefs;

/**
 * The dialog for picking the map type.
 */
public class MapDialogUtils {

    public interface MapDialogListener {
        void onMapTypeSelected(MapType mapType);
    }

    private MapDialogUtils() {
    }

    /**
     * Lists every MapType with the saved one checked. Picking one closes the dialog and tells
     * the listener; saving the choice is up to the listener.
     */
    public static void showMapTypesAlert(Context context, final MapDialogListener listener) {
        final MapType[] types = MapType.values();
        String[] titles = new String[types.length];
        int checked = -1;
        int current = Prefs.getMapType();
        for (int i = 0; i < types.length; i++) {
            titles[i] = context.getString(types[i].getTitle());
            if (types[i].getType() == current) {
                checked = i;
            }
        }
        new AlertDialog.Builder(context)
                .setTitle(R.string.map_type)
                .setSingleChoiceItems(titles, checked, (dialog, which) -> {
                    dialog.dismiss();
                    listener.onMapTypeSelected(types[which]);
                })
                .setNegativeButton(R.string.cancel, (dialog, which) -> dialog.dismiss())
                .show();
    }
}
