package com.dorrador.tracknblog.ui.map;

import com.dorrador.tracknblog.R;
import com.google.android.gms.maps.GoogleMap;

/**
 * The map types a user can pick, each with its GoogleMap constant and its name.
 */
public enum MapType {
    NORMAL(GoogleMap.MAP_TYPE_NORMAL, R.string.map_type_normal),
    SATELLITE(GoogleMap.MAP_TYPE_SATELLITE, R.string.map_type_satellite),
    TERRAIN(GoogleMap.MAP_TYPE_TERRAIN, R.string.map_type_terrain),
    HYBRID(GoogleMap.MAP_TYPE_HYBRID, R.string.map_type_hybrid);

    private final int type;
    private final int title;

    MapType(int type, int title) {
        this.type = type;
        this.title = title;
    }

    /**
     * The GoogleMap.MAP_TYPE_ constant.
     */
    public int getType() {
        return type;
    }

    public int getTitle() {
        return title;
    }
}
