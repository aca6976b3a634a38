package com.mirinix.tillrolllib.DataModel;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.math.BigDecimal;

/**
 * Purchases SQLite table object model class.
 */
public class PurchaseDbData implements Parcelable {

    /**
     * When Gson is built to exclude unannotated fields, only fields marked with Expose take part.
     * SerializedName fixes the JSON key, so renaming a field keeps the key.
     */
    @Expose
    @SerializedName("articleCode")
    private String articleCode;

    @Expose
    @SerializedName("createdAt")
    private String createdAt;

    /**
     * The price is a BigDecimal, so amounts are not rounded through binary floating point. It is
     * null until set.
     */
    @Expose
    @SerializedName("price")
    private BigDecimal price;

    @Expose
    @SerializedName("quantity")
    private int quantity;

    @Expose
    @SerializedName("scanCode")
    private String scanCode;

    @Expose
    @SerializedName("title")
    private String title;

    @Expose
    @SerializedName("shopRunId")
    private String shopRunId;

    @Expose
    @SerializedName("barcodeType")
    private String barcodeType;

    @Expose
    @SerializedName("priceType")
    private String priceType;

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
    public void setArticleCode(final String articleCode) {
        this.articleCode = articleCode;
    }

    /**
     * Get the date at which article was created
     *
     * @return The date at which article was created
     */
    public String getCreatedAt() {
        return createdAt;
    }

    /**
     * Set the date at which article was created
     *
     * @param createdDate
     *            The date at which article was created
     */
    public void setCreatedAt(String createdDate) {
        this.createdAt = createdDate;
    }

    /**
     * Get the price of article
     *
     * @return The price of article
     */
    public BigDecimal getPrice() {
        return price;
    }

    /**
     * Set the price of article
     *
     * @param price
     *            The price of article
     */
    public void setPrice(final BigDecimal price) {
        this.price = price;
    }

    /**
     * Get the quantity of article
     *
     * @return The quantity of article
     */
    public int getQuantity() {
        return quantity;
    }

    /**
     * Set the quantity of article
     *
     * @param quantity
     *            The quantity of article
     */
    public void setQuantity(final int quantity) {
        this.quantity = quantity;
    }

    /**
     * Get Purchase's scan code of particular barcode for article
     *
     * @return Purchase's scan code
     */
    public String getScanCode() {
        return scanCode;
    }

    /**
     * Set Purchase's scan code of particular barcode for article
     *
     * @param scanCode
     *            Purchase's scan code
     */
    public void setScanCode(final String scanCode) {
        this.scanCode = scanCode;
    }

    /**
     * Get Purchase's title
     *
     * @return Purchase's title
     */
    public String getTitle() {
        return title;
    }

    /**
     * Set Purchase's title
     *
     * @param title
     *            Purchase's title
     */
    public void setTitle(final String title) {
        this.title = title;
    }

    /**
     * Get the id of shoprun
     *
     * @return The id of shoprun
     */
    public String getShopRunId() {
        return shopRunId;
    }

    /**
     * Set the id of shoprun
     *
     * @param shopRunId
     *            The id of shoprun
     */
    public void setShopRunId(final String shopRunId) {
        this.shopRunId = shopRunId;
    }

    /**
     * Get the barcode type of purchase
     *
     * @return The barcode type
     */
    public String getBarcodeType() {
        return barcodeType;
    }

    /**
     * Set the barcode type of purchase
     *
     * @param barcodeType
     *            The barcode type
     */
    public void setBarcodeType(final String barcodeType) {
        this.barcodeType = barcodeType;
    }

    /**
     * Get the price type of purchase
     *
     * @return The price type
     */
    public String getPriceType() {
        return priceType;
    }

    /**
     * Set the price type of purchase
     *
     * @param priceType
     *            The price type
     */
    public void setPriceType(final String priceType) {
        this.priceType = priceType;
    }

    /**
     * Used to rebuild {@link PurchaseDbData} from a {@link Parcel}
     */
    public static final Creator<PurchaseDbData> CREATOR = new Creator<PurchaseDbData>() {
        @Override
        public PurchaseDbData createFromParcel(final Parcel in) {
            // Fields are read in exactly the order writeToParcel writes them. Each readValue
            // consumes one type-tagged value, so a change to one method must be mirrored in the
            // other.
            PurchaseDbData dataObject = new PurchaseDbData();
            dataObject.articleCode = (String) in.readValue(String.class.getClassLoader());
            dataObject.createdAt = (String) in.readValue(String.class.getClassLoader());
            // BigDecimal has no dedicated Parcel type, so it travels through the Serializable path
            // of writeValue.
            dataObject.price = (BigDecimal) in.readValue(BigDecimal.class.getClassLoader());
            // quantity is written as a boxed Integer, and the cast unboxes it. A primitive class
            // has a null class loader, which an Integer does not need.
            dataObject.quantity = (Integer) in.readValue(int.class.getClassLoader());
            dataObject.scanCode = (String) in.readValue(String.class.getClassLoader());
            dataObject.title = (String) in.readValue(String.class.getClassLoader());
            dataObject.shopRunId = (String) in.readValue(String.class.getClassLoader());
            dataObject.barcodeType = (String) in.readValue(String.class.getClassLoader());
            dataObject.priceType = (String) in.readValue(String.class.getClassLoader());
            return dataObject;
        }

        @Override
        public PurchaseDbData[] newArray(int size) {
            return new PurchaseDbData[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        // writeValue records a type tag before each value, so null strings and a null price come
        // back as null.
        dest.writeValue(articleCode);
        dest.writeValue(createdAt);
        dest.writeValue(price);
        dest.writeValue(quantity);
        dest.writeValue(scanCode);
        dest.writeValue(title);
        dest.writeValue(shopRunId);
        dest.writeValue(barcodeType);
        dest.writeValue(priceType);
    }
}
