package com.dorrador.tracknblog.api.models;

public class TimeStatus {

    //If the competition is now open
    public static final int WINDOW_OPEN = 0;

    //If the task time is before the open time
    public static final int TASK_TIME_BEFORE = 1;

    //If the task time is after the close time
    public static final int TASK_TIME_AFTER = 2;

    /**
     * Types are plain ints 0 to 3. setType does not check the range.
     */
    public static final int COMPLETE = 3;

    private int type;

    String timeValue;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getTimeValue() {
        return timeValue;
    }

    public void setTimeValue(String timeValue) {
        this.timeValue = timeValue;
    }
}
