package com.prisania.model.doctor;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Where a doctor practises: coordinates and the address text. The longitude is stored under the
 * key "long", a Java keyword, hence the field name _long. Both coordinates are boxed and stay null
 * when missing, so check them before unboxing.
 */
public class Location implements Serializable {

    @SerializedName("lat")
    @Expose
    private Double lat;

    @SerializedName("long")
    @Expose
    private Double _long;

    @SerializedName("location_name")
    @Expose
    private String location_name;

    public Double getLat() {
        return lat;
    }

    public void setLat(Double lat) {
        this.lat = lat;
    }

    public Double get_long() {
        return _long;
    }

    public void set_long(Double _long) {
        this._long = _long;
    }

    public String getLocation_name() {
        return location_name;
    }

    public void setLocation_name(String location_name) {
        this.location_name = location_name;
    }

}
