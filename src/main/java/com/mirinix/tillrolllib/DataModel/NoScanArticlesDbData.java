package com.mirinix.tillrolllib.DataModel;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Object of no scan articles SQLite Database data.
 */
public class NoScanArticlesDbData implements Parcelable {

    private String articleCode;

    private String articleIcon;

    private String articleName;

    private String articleCategory;

    /**
     * Empty constructor for building an instance through the setters; all fields start as null.
     */
    public NoScanArticlesDbData() {

    }
    /**
     * Create no scan articles object from a parcel
     *
     * @param in
     *            Object of {@link Parcel}
     */
    protected NoScanArticlesDbData(Parcel in) {
        // Fields must be read in the same order writeToParcel writes them. Adding a field means
        // changing both methods.
        articleCode = in.readString();
        articleIcon = in.readString();
        articleName = in.readString();
        articleCategory = in.readString();
    }

    /**
     * Get the article code
     *
     * @return The article code
     */
    public String getArticleCode() {
        return articleCode;
    }

    /**
     * Set the article code
     *
     * @param articleCode
     *            The article code
     */
    public void setArticleCode(String articleCode) {
        this.articleCode = articleCode;
    }

    /**
     * Get article icon
     *
     * @return article icon
     */
    public String getArticleIcon() {
        return articleIcon;
    }

    /**
     * Set the article icon
     *
     * @param articleIcon
     *            The article icon
     */
    public void setArticleIcon(String articleIcon) {
        this.articleIcon = articleIcon;
    }

    /**
     * Get the article name
     *
     * @return The article name
     */
    public String getArticleName() {
        return articleName;
    }

    /**
     * Set the article name
     *
     * @param articleName
     *            The article name
     */
    public void setArticleName(String articleName) {
        this.articleName = articleName;
    }

    /**
     * Get article category
     *
     * @return article category
     */
    public String getArticleCategory() {
        return articleCategory;
    }

    /**
     * Set the category of article
     *
     * @param articleCategory
     *            Article category
     */
    public void setArticleCategory(String articleCategory) {
        this.articleCategory = articleCategory;
    }

    /**
     * Returns the same shared CREATOR instance on every call.
     */
    public static Creator<NoScanArticlesDbData> getCREATOR() {
        return CREATOR;
    }

    public static final Creator<NoScanArticlesDbData> CREATOR = new Creator<NoScanArticlesDbData>() {
        @Override
        public NoScanArticlesDbData createFromParcel(Parcel in) {
            return new NoScanArticlesDbData(in);
        }

        @Override
        public NoScanArticlesDbData[] newArray(int size) {
            return new NoScanArticlesDbData[size];
        }
    };

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // readString and writeString carry null, so unset fields come back as null after a round
        // trip.
        dest.writeString(this.articleCode);
        dest.writeString(this.articleIcon);
        dest.writeString(this.articleName);
        dest.writeString(this.articleCategory);
    }
}
