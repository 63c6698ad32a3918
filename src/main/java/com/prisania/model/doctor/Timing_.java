package com.prisania.model.doctor;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * One opening of a doctor's day, as Gson reads it from a day's "timings" list. Both times are the
 * display text the add-slot screen writes, for example "9:00 AM".
 */
public class Timing_ implements Serializable {

    @SerializedName("begin_time")
    @Expose
    private String begin_time;

    @SerializedName("end_time")
    @Expose
    private String end_time;

    public String getBegin_time() {
        return begin_time;
    }

    public void setBegin_time(String begin_time) {
        this.begin_time = begin_time;
    }

    public String getEnd_time() {
        return end_time;
    }

    public void setEnd_time(String end_time) {
        this.end_time = end_time;
    }

}
