/*
 * Groups the eight answered questions of a patient survey and a completion flag, as Gson maps them
 * from one JSON object. Each question arrives under a numbered key, q1 to q8, and lands in a field
 * of its own class, Q1 to Q8, whose Java name describes the topic instead of echoing the key.
 * Getters and setters are the only code that acts on the data.
 */
package com.prisania.model.doctor.patient;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Survey {

    /**
     * This is a boxed Boolean, so it is null when the JSON has no complete key, and unboxing it
     * without a check throws.
     */
    @SerializedName("complete")
    @Expose
    private Boolean complete;
    @SerializedName("q1")
    @Expose
    private Q1 cost;
    @SerializedName("q2")
    @Expose
    private Q2 experience;
    @SerializedName("q3")
    @Expose
    private Q3 hear_me_out;
    @SerializedName("q4")
    @Expose
    private Q4 hospital_association;
    @SerializedName("q5")
    @Expose
    private Q5 location;
    @SerializedName("q6")
    @Expose
    private Q6 privacy;
    @SerializedName("q7")
    @Expose
    private Q7 reference;
    @SerializedName("q8")
    @Expose
    private Q8 treatment;

    public Boolean getComplete() {
        return complete;
    }

    public void setComplete(Boolean complete) {
        this.complete = complete;
    }

    public Q1 getCost() {
        return cost;
    }

    public void setCost(Q1 cost) {
        this.cost = cost;
    }

    public Q2 getExperience() {
        return experience;
    }

    public void setExperience(Q2 experience) {
        this.experience = experience;
    }

    public Q3 getHear_me_out() {
        return hear_me_out;
    }

    public void setHear_me_out(Q3 hear_me_out) {
        this.hear_me_out = hear_me_out;
    }

    public Q4 getHospital_association() {
        return hospital_association;
    }

    public void setHospital_association(Q4 hospital_association) {
        this.hospital_association = hospital_association;
    }

    public Q5 getLocation() {
        return location;
    }

    public void setLocation(Q5 location) {
        this.location = location;
    }

    public Q6 getPrivacy() {
        return privacy;
    }

    public void setPrivacy(Q6 privacy) {
        this.privacy = privacy;
    }

    public Q7 getReference() {
        return reference;
    }

    public void setReference(Q7 reference) {
        this.reference = reference;
    }

    public Q8 getTreatment() {
        return treatment;
    }

    public void setTreatment(Q8 treatment) {
        this.treatment = treatment;
    }

}
