/*
 * Carries one booking between Gson and the screens, with each field tied to a key by its
 * SerializedName, which Gson uses in place of the Java field name. The class only stores values
 * and checks none of them, so each reader decides what a given mix of ids, time text and flags
 * means.
 */
package com.prisania.model.doctor.appointement;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One booking under appointments/<appointment_id>. The time is the text "dd MMMM yyyy, h:mm am"
 * the slot screen writes. The four flags are plain booleans, false when missing.
 */
public class AppointementModel {

    @SerializedName("appointment_id")
    @Expose
    private String appointment_id;

    @SerializedName("doctor_id")
    @Expose
    private String doctor_id;

    @SerializedName("doctor_name")
    @Expose
    private String doctor_name;

    @SerializedName("patient_id")
    @Expose
    private String patient_id;

    @SerializedName("patient_name")
    @Expose
    private String patient_name;

    /**
     * Text, not a timestamp. It begins with the day of the month, so comparing two times as
     * strings does not order them by date; parse them with the same pattern to sort or compare.
     */
    @SerializedName("time")
    @Expose
    private String time;

    /**
     * The four flags are separate fields, and nothing here keeps more than one of them from being
     * true at once.
     */
    @SerializedName("confirmed")
    @Expose
    private boolean confirmed;

    @SerializedName("completed")
    @Expose
    private boolean completed;

    @SerializedName("canceled")
    @Expose
    private boolean canceled;

    @SerializedName("rated")
    @Expose
    private boolean rated;

    public String getAppointment_id() {
        return appointment_id;
    }

    public void setAppointment_id(String appointment_id) {
        this.appointment_id = appointment_id;
    }

    public String getDoctor_id() {
        return doctor_id;
    }

    public void setDoctor_id(String doctor_id) {
        this.doctor_id = doctor_id;
    }

    public String getDoctor_name() {
        return doctor_name;
    }

    public void setDoctor_name(String doctor_name) {
        this.doctor_name = doctor_name;
    }

    public String getPatient_id() {
        return patient_id;
    }

    public void setPatient_id(String patient_id) {
        this.patient_id = patient_id;
    }

    public String getPatient_name() {
        return patient_name;
    }

    public void setPatient_name(String patient_name) {
        this.patient_name = patient_name;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public boolean isConfirmed() {
        return confirmed;
    }

    public void setConfirmed(boolean confirmed) {
        this.confirmed = confirmed;
    }

    public boolean isCompleted() {
        return completed;
    }

    public void setCompleted(boolean completed) {
        this.completed = completed;
    }

    public boolean isCanceled() {
        return canceled;
    }

    public void setCanceled(boolean canceled) {
        this.canceled = canceled;
    }

    public boolean isRated() {
        return rated;
    }

    /**
     * Plain assignment, like every setter here: it changes only this object, not the stored
     * record.
     */
    public void setRated(boolean rated) {
        this.rated = rated;
    }

}
