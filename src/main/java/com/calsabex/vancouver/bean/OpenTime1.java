/*
 * Serializable holder with the same two properties as OpenTime, except that weektime is one plain
 * string rather than a list of WeekTime objects.
 */
package com.calsabex.vancouver.bean;

import java.io.Serializable;

public class OpenTime1 implements Serializable{

    /**
     * Fixes the stream version, so changing it stops earlier serialized instances from loading.
     */
    private static final long serialVersionUID = 8191021596694533654L;

    private static final String TAG = OpenTime.class.getSimpleName();

    private String timetype;

    private String weektime;


    public String getTimetype() {
        return timetype;
    }

    public void setTimetype(String timetype) {
        this.timetype = timetype;
    }

    public String getWeektime() {
        return weektime;
    }

    public void setWeektime(String weektime) {
        this.weektime = weektime;
    }
}
