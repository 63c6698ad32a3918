package com.prisania.model.doctor;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * A doctor's Monday under schedule/mon: whether the day is open and its timings. A day written
 * as closed carries no timings, so getTimings() may be null. The other six day classes extend it,
 * so AddTimeSlotActivity writes a Mon to whichever day's path it edits.
 */
public class Mon implements Serializable {

    @SerializedName("is_open")
    @Expose
    private boolean is_open;

    @SerializedName("timings")
    @Expose
    private List<Timing_> timings;

    public boolean isIs_open() {
        return is_open;
    }

    public void setIs_open(boolean is_open) {
        this.is_open = is_open;
    }

    public List<Timing_> getTimings() {
        return timings;
    }

    public void setTimings(List<Timing_> timings) {
        this.timings = timings;
    }

}
