/*
 * Serializable holder pairing a time-type string with a list of WeekTime entries, read and written
 * through plain getters and setters that do no checking.
 */
package com.calsabex.vancouver.bean;

import java.io.Serializable;
import java.util.List;

public class OpenTime implements Serializable{

    private static final long serialVersionUID = -125451274660406497L;

    private static final String TAG = OpenTime.class.getSimpleName();

    private String timetype;

    /**
     * Kept by reference, not copied, and null is accepted.
     */
    private List<WeekTime> weektime;


    public String getTimetype() {
        return timetype;
    }

    public void setTimetype(String timetype) {
        this.timetype = timetype;
    }

    public List<WeekTime> getWeektime() {
        return weektime;
    }

    public void setWeektime(List<WeekTime> weektime) {
        this.weektime = weektime;
    }
}
