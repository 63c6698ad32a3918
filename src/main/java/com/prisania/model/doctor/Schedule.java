/*
 * Holds the seven day entries Gson reads from a doctor's schedule object, each under its
 * SerializedName key. Each accessor reads or replaces one day and checks nothing, so callers must
 * handle a null day themselves.
 */
package com.prisania.model.doctor;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A doctor's week under doctors/<id>/schedule, one entry per day keyed "mon" to "sun". A day with
 * no entry is null: it is neither open nor closed.
 */
public class Schedule implements Serializable {

    /**
     * Only this field is typed Mon itself, while the other six use subclasses of Mon, so code that
     * treats the days alike can take any of them as a Mon.
     */
    @SerializedName("mon")
    @Expose
    private Mon mon;

    @SerializedName("tue")
    @Expose
    private Tue tue;

    @SerializedName("wed")
    @Expose
    private Wed wed;

    @SerializedName("thu")
    @Expose
    private Thu thu;

    @SerializedName("fri")
    @Expose
    private Fri fri;

    @SerializedName("sat")
    @Expose
    private Sat sat;

    @SerializedName("sun")
    @Expose
    private Sun sun;

    /**
     * Null when the stored week has no mon key, so check it before calling isIs_open or
     * getTimings.
     */
    public Mon getMon() {
        return mon;
    }

    public void setMon(Mon mon) {
        this.mon = mon;
    }

    public Tue getTue() {
        return tue;
    }

    public void setTue(Tue tue) {
        this.tue = tue;
    }

    public Wed getWed() {
        return wed;
    }

    public void setWed(Wed wed) {
        this.wed = wed;
    }

    public Thu getThu() {
        return thu;
    }

    public void setThu(Thu thu) {
        this.thu = thu;
    }

    public Fri getFri() {
        return fri;
    }

    public void setFri(Fri fri) {
        this.fri = fri;
    }

    public Sat getSat() {
        return sat;
    }

    public void setSat(Sat sat) {
        this.sat = sat;
    }

    public Sun getSun() {
        return sun;
    }

    public void setSun(Sun sun) {
        this.sun = sun;
    }

}
