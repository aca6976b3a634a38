/*
 * Carries one usage entry between screens as a Parcelable, and Gson fills it from JSON through the
 * SerializedName keys. Both lists start empty, so an object made with the no-argument constructor,
 * or parsed from JSON that lacks those keys, holds empty lists and not null. The parcel
 * constructor depends on this, because readList fills an existing list.
 */
package com.mirinix.tillrolllib.DataModel.Usage;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * Parcelable model of one entry of usage.jsn: the article codes it applies to and their
 * questions. The app adds the shop run id when it saves the answers.
 */
public class Main implements Parcelable {

    @Expose
    @SerializedName("articlecodes")
    private List<String> articlecodes = new ArrayList<>();
    @Expose
    @SerializedName("questions")
    private List<Question> questions = new ArrayList<>();
    @Expose
    @SerializedName("shopRunId")
    private String shopRunId;

    public Main() {
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them.
     */
    protected Main(Parcel in) {
        // readList appends into the list made by the field initializer, so that list must exist
        // first; plain strings need no class loader, hence null.
        in.readList(articlecodes, null);
        // Each element is rebuilt from the parcel with the Question class loader.
        in.readList(questions, Question.class.getClassLoader());
        shopRunId = (String) in.readValue(String.class.getClassLoader());
    }

    /**
     * The live list is returned, so changes made through it alter this object and what a later
     * writeToParcel writes.
     */
    public List<String> getArticlecodes() {
        return articlecodes;
    }

    public void setArticlecodes(List<String> articlecodes) {
        this.articlecodes = articlecodes;
    }

    public List<Question> getQuestions() {
        return questions;
    }

    public void setQuestions(List<Question> questions) {
        this.questions = questions;
    }

    public String getShopRunId() {
        return shopRunId;
    }

    public void setShopRunId(String shopRunId) {
        this.shopRunId = shopRunId;
    }

    /**
     * The order articlecodes, questions, shopRunId must match the parcel constructor; changing one
     * side without the other makes the values land in the wrong fields.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeList(articlecodes);
        dest.writeList(questions);
        dest.writeValue(shopRunId);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Main> CREATOR = new Creator<Main>() {
        @Override
        public Main createFromParcel(Parcel in) {
            return new Main(in);
        }

        @Override
        public Main[] newArray(int size) {
            return new Main[size];
        }
    };
}
