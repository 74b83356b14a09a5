package com.dorrador.tracknblog.db.models;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A widget offered for a sport: whether it is shown and its place in the list. WidgetChoose
 * already holds the sport, widget, selected flag and item index; the item index is the position
 * here.
 */
@DatabaseTable
public class WidgetSelector extends WidgetChoose {

    @DatabaseField
    String title;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public int getPosition() {
        return getItemIndex();
    }

    public void setPosition(int position) {
        setItemIndex(position);
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
