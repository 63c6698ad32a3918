package com.prisania.model.doctor;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * A doctor's record under doctors/<user_id>, as Gson reads it. Serializable with everything it
 * holds, since the screens pass it in Intents. Sign-up writes only the names, email and user id,
 * so every other field may be null.
 */
public class DoctorModel implements Serializable {

    @SerializedName("user_id")
    @Expose
    private String user_id;

    @SerializedName("firstname")
    @Expose
    private String firstname;

    @SerializedName("lastname")
    @Expose
    private String lastname;

    @SerializedName("email")
    @Expose
    private String email;

    @SerializedName("gender")
    @Expose
    private String gender;

    @SerializedName("image_url")
    @Expose
    private String image_url;

    @SerializedName("qualifications")
    @Expose
    private String qualifications;

    /**
     * Experience in years, fee in rupees and wait time in minutes are boxed: a doctor who has not
     * filled in the profile yet has none, and the profile form leaves those fields empty.
     */
    @SerializedName("experience")
    @Expose
    private Integer experience;

    @SerializedName("fee")
    @Expose
    private Integer fee;

    @SerializedName("wait_time")
    @Expose
    private Integer wait_time;

    @SerializedName("private_practice")
    @Expose
    private Boolean private_practice;

    @SerializedName("hospital")
    @Expose
    private String hospital;

    @SerializedName("location")
    @Expose
    private Location location;

    @SerializedName("schedule")
    @Expose
    private Schedule schedule;

    /**
     * The services offered, as Category ordinals, so the stored numbers follow the declaration
     * order of Category.
     */
    @SerializedName("services_available")
    @Expose
    private List<Integer> services_available;

    @SerializedName("ratings")
    @Expose
    private Ratings ratings;

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public String getFirstname() {
        return firstname;
    }

    public void setFirstname(String firstname) {
        this.firstname = firstname;
    }

    public String getLastname() {
        return lastname;
    }

    public void setLastname(String lastname) {
        this.lastname = lastname;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getImage_url() {
        return image_url;
    }

    public void setImage_url(String image_url) {
        this.image_url = image_url;
    }

    public String getQualifications() {
        return qualifications;
    }

    public void setQualifications(String qualifications) {
        this.qualifications = qualifications;
    }

    public Integer getExperience() {
        return experience;
    }

    public void setExperience(Integer experience) {
        this.experience = experience;
    }

    public Integer getFee() {
        return fee;
    }

    public void setFee(Integer fee) {
        this.fee = fee;
    }

    public Integer getWait_time() {
        return wait_time;
    }

    public void setWait_time(Integer wait_time) {
        this.wait_time = wait_time;
    }

    public Boolean getPrivate_practice() {
        return private_practice;
    }

    public void setPrivate_practice(Boolean private_practice) {
        this.private_practice = private_practice;
    }

    public String getHospital() {
        return hospital;
    }

    public void setHospital(String hospital) {
        this.hospital = hospital;
    }

    public Location getLocation() {
        return location;
    }

    public void setLocation(Location location) {
        this.location = location;
    }

    public Schedule getSchedule() {
        return schedule;
    }

    public void setSchedule(Schedule schedule) {
        this.schedule = schedule;
    }

    public List<Integer> getServices_available() {
        return services_available;
    }

    public void setServices_available(List<Integer> services_available) {
        this.services_available = services_available;
    }

    public Ratings getRatings() {
        return ratings;
    }

    public void setRatings(Ratings ratings) {
        this.ratings = ratings;
    }

}
