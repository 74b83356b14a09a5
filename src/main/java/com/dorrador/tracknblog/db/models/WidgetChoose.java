/*
 * Database row that records, for a widget ID, a sport ID and an item index and whether that entry
 * is selected. New rows start selected. ORMLite fills the id on insert.
 */
package com.dorrador.tracknblog.db.models;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable
public class WidgetChoose {

    /**
     * Null until the row is first inserted, when ORMLite generates it.
     */
    @DatabaseField(generatedId = true)
    Long id;

    @DatabaseField
    boolean selected = true;

    public int getSportID() {
        return sportID;
    }

    public void setSportID(int sportID) {
        this.sportID = sportID;
    }

    @DatabaseField
    int sportID;

    public int getItemIndex() {
        return itemIndex;
    }

    public void setItemIndex(int itemIndex) {
        this.itemIndex = itemIndex;
    }

    @DatabaseField
    int itemIndex;

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public int getWidgetID() {
        return widgetID;
    }

    public void setWidgetID(int widgetID) {
        this.widgetID = widgetID;
    }

    @DatabaseField
    int widgetID;
}
