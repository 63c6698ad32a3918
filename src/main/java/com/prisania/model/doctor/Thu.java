package com.prisania.model.doctor;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * A doctor's Thursday under schedule/thu: whether the day is open and its timings. A day written
 * as closed carries no timings, so getTimings() may be null.
 */
public class Thu implements Serializable {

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
