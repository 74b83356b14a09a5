/*
 * Stores, for each sport, which widgets exist, their display order and whether each is selected,
 * as WidgetSelector rows reached through the DatabaseHelper DAO. findWidgetSelector is the shared
 * lookup by (sportID, widgetID), and every save path calls it first. When it finds a row, the save
 * copies that row's id onto the object, so createOrUpdate overwrites the row instead of adding a
 * duplicate. Both list reads are sorted by position before they are returned. Every database
 * exception is swallowed: reads then give null or an empty list, and a write loop stops quietly
 * partway.
 */
package com.dorrador.tracknblog.db;

import android.content.Context;

import androidx.core.util.Pair;

import com.dorrador.tracknblog.App;
import com.dorrador.tracknblog.db.models.WidgetSelector;
import com.dorrador.tracknblog.widget.Widget;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Provider widgets list
 */
public class WidgetRepo {

    /**
     * Created on the first getInstance call from App.getContext(), then reused. Every caller
     * shares the same DatabaseHelper.
     */
    private static WidgetRepo instance;
    private DatabaseHelper helper;

    public static WidgetRepo getInstance(){
        if (instance == null)
            instance = new WidgetRepo(App.getContext());
        return instance;
    }

    private WidgetRepo(Context context){
        helper = new DatabaseHelper(context);
    }

    private DatabaseHelper getHelper(){
        return helper;
    }

    public WidgetSelector findWidgetSelector(int sportID, int widgetID){
        try {
            // Both columns must match. If several rows share the pair, the first one the query
            // returns wins.
            List<WidgetSelector> list = getHelper().getWidgetSelectorDao().queryForFieldValuesArgs(getHelper().getArgs(
                    new Pair<String, Object>("sportID", sportID),
                    new Pair<String, Object>("widgetID", widgetID)
            ));
            if (!list.isEmpty()){
                return list.get(0);
            }
        } catch (Exception e){
        }
        return null;
    }

    /**
     * The list's order becomes the stored order: a list of three items gets positions 0, 1 and 2.
     * If a save fails, the items before it stay saved and the rest are skipped.
     */
    public void saveWidgetSelector(List<WidgetSelector> list){
        try {
            for (int i = 0; i < list.size(); i++) {
                WidgetSelector item = list.get(i);
                WidgetSelector find = findWidgetSelector(item.getSportID(), item.getWidgetID());
                if (find != null) {
                    // Reusing the stored id makes createOrUpdate overwrite that row. Without it,
                    // each call would add a new row for the same sport and widget.
                    item.setId(find.getId());
                }
                item.setPosition(i);
                getHelper().getWidgetSelectorDao().createOrUpdate(item);
            }
        } catch (Exception e){
        }
    }

    /**
     * Only an existing row is changed. If no row matches, nothing is written. The arguments go to
     * findWidgetSelector in (sport, widget) order, which is the reverse of this method's parameter
     * order.
     */
    public void markWidgetAsSelected(int widgetId, int sportId){
        try {
            WidgetSelector widget = findWidgetSelector(sportId, widgetId);
            if (widget!= null) {
                widget.setSelected(true);
                getHelper().getWidgetSelectorDao().createOrUpdate(widget);
            }
        } catch (Exception e){
        }
    }

    /**
     * Returns an empty list, not null, when the query fails. The list is in the stored order.
     */
    public List<WidgetSelector> getWidgetSelectors(int sportId){
        try {
            return byPosition(getHelper().getWidgetSelectorDao().queryForEq("sportID", sportId));
        } catch (Exception e){
        }
        return new ArrayList<>();
    }

    private static List<WidgetSelector> byPosition(List<WidgetSelector> list) {
        // Sorts the DAO's list in place by ascending position.
        Collections.sort(list, (a, b) -> a.getPosition() - b.getPosition());
        return list;
    }

    /**
     * Unlike the list overload, the position already on the object is kept.
     */
    public void saveWidgetSelector(WidgetSelector widgetSelector){
        try {
            WidgetSelector find = findWidgetSelector(widgetSelector.getSportID(),
                    widgetSelector.getWidgetID());
            if (find != null)
                widgetSelector.setId(find.getId());
            getHelper().getWidgetSelectorDao().createOrUpdate(widgetSelector);
        } catch (Exception e){
        }
    }

    /**
     * Returns an empty list, not null, when the query fails. The list is in the stored order.
     */
    public List<WidgetSelector> getSelectedWidgets(int sportId){
        try {
           return byPosition(getHelper().getWidgetSelectorDao().queryForFieldValuesArgs(getHelper().getArgs(
                   new Pair<String, Object>("selected", true),
                   new Pair<String, Object>("sportID", sportId)
           )));
        } catch (Exception e){
        }
        return new ArrayList<>();
    }

    /**
     * Adds only widgets with no row for this sport and places them after the current last
     * position. If existing rows hold positions 0 to 4, firstPosition is 5, and two new widgets
     * get 5 and 6. This relies on getWidgetSelectors being sorted, so the last element holds the
     * highest position. With no rows, numbering starts at 0.
     */
    public void saveWidgetsIfNonExist(List<Widget> items, int sportId){
        List<Widget> widgetSelectors = new ArrayList<>();
        for (Widget widget : items){
            if (findWidgetSelector(sportId, widget.getId()) == null)
                widgetSelectors.add(widget);
        }
        List<WidgetSelector> existing = getWidgetSelectors(sportId);
        int firstPosition = existing.isEmpty() ? 0 : existing.get(existing.size() - 1).getPosition() + 1;
        saveWidgets(widgetSelectors, sportId, firstPosition);
    }

    public void saveWidgets(List<Widget> items, int sportId) {
        // Renumbers every given widget from position 0.
        saveWidgets(items, sportId, 0);
    }

    /**
     * Builds a fresh selector for each widget. For a widget that is already stored, the row id and
     * selected flag are kept, but the title and position are overwritten.
     */
    private void saveWidgets(List<Widget> items, int sportId, int firstPosition) {
        try {
            for (int i = 0; i < items.size(); i++) {
                Widget widget = items.get(i);
                WidgetSelector existWidget = findWidgetSelector(sportId, items.get(i).getId());
                WidgetSelector item = new WidgetSelector();
                item.setPosition(firstPosition + i);
                item.setTitle(widget.getName());
                item.setSelected(false);
                item.setWidgetID(widget.getId());
                item.setSportID(sportId);
                if (existWidget != null) {
                    item.setId(existWidget.getId());
                    item.setSelected(existWidget.isSelected());
                }
                getHelper().getWidgetSelectorDao().createOrUpdate(item);
            }
        } catch (Exception e){
        }
    }

}
