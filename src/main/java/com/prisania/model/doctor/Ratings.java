/*
 * Holds a doctor's rating figures as Gson maps them from JSON, one boxed number per rating key,
 * with getters and setters as the only behaviour. Being Serializable, an instance can be put in an
 * Intent or Bundle extra. Because the types are boxed, a key missing from the JSON leaves its
 * field null, so callers must null-check before unboxing.
 */
package com.prisania.model.doctor;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Ratings implements Serializable {

    /**
     * average alone is a Double; every other rating, count included, is a Float, so the key
     * "count" is read as a floating value.
     */
    @SerializedName("average")
    @Expose
    private Double average;

    @SerializedName("comfort")
    @Expose
    private Float comfort;

    @SerializedName("condescending")
    @Expose
    private Float condescending;

    @SerializedName("count")
    @Expose
    private Float count;

    @SerializedName("environment")
    @Expose
    private Float environment;

    @SerializedName("friendly")
    @Expose
    private Float friendly;

    @SerializedName("sensitive")
    @Expose
    private Float sensitive;

    @SerializedName("staff")
    @Expose
    private Float staff;

    @SerializedName("unsolicited")
    @Expose
    private Float unsolicited;

    /**
     * The field name keeps the JSON key's underscore, which is why its accessors are named
     * getVisit_again and setVisit_again.
     */
    @SerializedName("visit_again")
    @Expose
    private Float visit_again;

    private Float privacy;

    public Float getPrivacy() {
        return privacy;
    }

    public void setPrivacy(Float privacy) {
        this.privacy = privacy;
    }

    public Double getAverage() {
        return average;
    }

    public void setAverage(Double average) {
        this.average = average;
    }

    public Float getComfort() {
        return comfort;
    }

    public void setComfort(Float comfort) {
        this.comfort = comfort;
    }

    public Float getCondescending() {
        return condescending;
    }

    public void setCondescending(Float condescending) {
        this.condescending = condescending;
    }

    public Float getCount() {
        return count;
    }

    public void setCount(Float count) {
        this.count = count;
    }

    public Float getEnvironment() {
        return environment;
    }

    public void setEnvironment(Float environment) {
        this.environment = environment;
    }

    public Float getFriendly() {
        return friendly;
    }

    public void setFriendly(Float friendly) {
        this.friendly = friendly;
    }

    public Float getSensitive() {
        return sensitive;
    }

    public void setSensitive(Float sensitive) {
        this.sensitive = sensitive;
    }

    public Float getStaff() {
        return staff;
    }

    public void setStaff(Float staff) {
        this.staff = staff;
    }

    public Float getUnsolicited() {
        return unsolicited;
    }

    public void setUnsolicited(Float unsolicited) {
        this.unsolicited = unsolicited;
    }

    public Float getVisit_again() {
        return visit_again;
    }

    public void setVisit_again(Float visit_again) {
        this.visit_again = visit_again;
    }

}
