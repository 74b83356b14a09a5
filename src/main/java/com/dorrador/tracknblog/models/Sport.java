/*
 * Describes one selectable sport: numeric id, title, icon text, group, color resource and
 * priority. The static constants are sport ids, and several pairs share a value (GLIDING and
 * PARAGLIDING are 0, BICYCLE and WATER are 5, RUNNING equals BOARDING), so an id alone cannot tell
 * such names apart. Sports order by priority through compareTo, which SportManager relies on when
 * sorting.
 */
package com.dorrador.tracknblog.models;

public class Sport implements Comparable<Sport> {
    public static final int GLIDING = 0;
    public static final int PARAGLIDING = 0;
    public static final int PARAGLIDING_TANDEM = 1;
    public static final int GROUND = 1;
    public static final int MACHINE = 2;
    public static final int HANG_GLIDING = 2;
    public static final int GLIDING_S = 3;
    static final int AIRCRAFT = 3;
    public static final int BOARDING = 4;
    static final int WATER = 5;
    public static final int BICYCLE = 5;
    public static final int WALKING = 6;
    public static final int MOTO = 7;
    public static final int AUTO = 8;
    public static final int TRAIN = 9;
    public static final int HIKING = 10;
    public static final int PLANE = 11;
    public static final int QUAD_BIKING = 12;
    public static final int SNOWMOBILING = 13;
    public static final int XC_SKIING = 14;
    public static final int SKI_TOURING = 15;
    public static final int RUNNING = BOARDING;
    public static final int MOTOR_YACHTING = 25;
    public static final int BOATING = 27;
    public static final int JET_SKIING = 26;
    public static final int ROLLER_SKATING = 28;
    public static final int PARAMOTOR = 29;



    public static final int WIND_SURFING = 20;

    public static final int KAYAKING = 21;
    public static final int CANOEING = 22;
    public static final int ROWING = 23;
    public static final int SAILING = 24;
    public static final int SPEED_FLYING = 18;
    public static final int KITE_SURFING = 19;
    public static final int SKI = 16;
    public static final int SNOWBOARDING = 17;

    /**
     * SportManager stores each sport in its map under the same constant it passes here, so this id
     * and the map key agree.
     */
    private int sportId = 0;

    public int getSportId() {
        return sportId;
    }

    public void setSportId(int id) {
        this.sportId = id;
    }

    private String title;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    private int color;

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    private String icon;

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    /**
     * Group number that SportManager assigns per sport; the values used there are 0, 1, 2, 3 and
     * 5.
     */
    private int groupID;

    public int getGroup() {
        return groupID;
    }

    public void setGroup(int groupID) {
        this.groupID = groupID;
    }

    private int priority = 0;

    public int getPriority() {
        return priority;
    }

    /**
     * Ascending by priority; equal priorities compare as 0, and Collections.sort is stable, so
     * such sports keep their relative order.
     */
    @Override
    public int compareTo(Sport compare) {
        return Integer.compare(this.priority, compare.getPriority());
    }

    /**
     * Priority defaults to 0 and can only be set here, as it has no setter.
     */
    public Sport(int sportID, String title, String icon, int group, int color, int priority) {
        this.sportId = sportID;
        this.title = title;
        this.icon = icon;
        this.groupID = group;
        this.color = color;
        this.priority = priority;
    }
}
