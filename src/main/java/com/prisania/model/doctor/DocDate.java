package com.prisania.model.doctor;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One open day offered for booking. It is built on the device from a doctor's schedule and is
 * never stored: the day's name, its date as epoch milliseconds in text, that weekday's timings,
 * and the free slot labels worked out for it. Serializable, since the slot screen receives it in
 * an Intent.
 */
public class DocDate implements Serializable {

    private String day;
    private String date;
    private List<Timing_> timeList;
    private ArrayList<String> list;

    public String getDay() {
        return day;
    }

    public void setDay(String day) {
        this.day = day;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public List<Timing_> getTimeList() {
        return timeList;
    }

    public void setTimeList(List<Timing_> timeList) {
        this.timeList = timeList;
    }

    public ArrayList<String> getList() {
        return list;
    }

    public void setList(ArrayList<String> list) {
        this.list = list;
    }

}
