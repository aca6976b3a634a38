package com.mirinix.tillrolllib.DataModel.Usage;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Parcelable model of one answer to a usage question; the Gson annotations map each field to the
 * JSON key of the same name. answerGiven is set only by the app while the user answers.
 */
public class Answer implements Parcelable {

    @Expose
    @SerializedName("answerId")
    private String answerId;
    @Expose
    @SerializedName("text")
    private String text;
    @Expose
    @SerializedName("value")
    private String value;
    @Expose
    @SerializedName("answerGiven")
    private boolean answerGiven;

    public Answer() {
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them.
     */
    protected Answer(Parcel in) {
        answerId = (String) in.readValue(String.class.getClassLoader());
        text = (String) in.readValue(String.class.getClassLoader());
        value = (String) in.readValue(String.class.getClassLoader());
        answerGiven = (Boolean) in.readValue(Boolean.class.getClassLoader());
    }

    public String getAnswerId() {
        return answerId;
    }

    public void setAnswerId(String answerId) {
        this.answerId = answerId;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public boolean isAnswerGiven() {
        return answerGiven;
    }

    public void setAnswerGiven(boolean answerGiven) {
        this.answerGiven = answerGiven;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(answerId);
        dest.writeValue(text);
        dest.writeValue(value);
        dest.writeValue(answerGiven);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Answer> CREATOR = new Creator<Answer>() {
        @Override
        public Answer createFromParcel(Parcel in) {
            return new Answer(in);
        }

        @Override
        public Answer[] newArray(int size) {
            return new Answer[size];
        }
    };
}
