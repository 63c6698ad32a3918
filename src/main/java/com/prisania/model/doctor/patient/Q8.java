/*
 * Holds one survey question and its answer, mapped by Gson from the JSON keys answer, is_yes_no
 * and qText; Survey holds it under key q8. The fields are boxed, so missing keys stay null.
 */
package com.prisania.model.doctor.patient;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Q8 {

    @SerializedName("answer")
    @Expose
    private Integer answer;
    @SerializedName("is_yes_no")
    @Expose
    private Boolean isYesNo;
    @SerializedName("qText")
    @Expose
    private String qText;

    public Integer getAnswer() {
        return answer;
    }

    public void setAnswer(Integer answer) {
        this.answer = answer;
    }

    public Boolean getIsYesNo() {
        return isYesNo;
    }

    public void setIsYesNo(Boolean isYesNo) {
        this.isYesNo = isYesNo;
    }

    public String getQText() {
        return qText;
    }

    public void setQText(String qText) {
        this.qText = qText;
    }

}
