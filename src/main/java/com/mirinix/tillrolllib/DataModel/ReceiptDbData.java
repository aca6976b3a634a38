package com.mirinix.tillrolllib.DataModel;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Receipt SQLite table object model class.
 */
public class ReceiptDbData implements Parcelable {

    /**
     * Row id. It is 0 until set, because int fields default to 0.
     */
    private int id;

    private String createdAt;

    private String transmittedAt;

    private String data;

    private String imageUuid;

    private String shopRunId;

    private String thresholdUuid;

    private String fullSizeImagePath;

    private int fullSizeImageOrientation;

    private int fullSizeImageTransmitted;

    private int thresholdDone;

    /**
     * Held as a String rather than an int; the getter documents the values used.
     */
    private String forced;

    /**
     * Parceled like the other fields; null until set.
     */
    private String receiptQRCode;

    /**
     * Empty constructor for filling through the setters. Strings start as null and int fields
     * start at 0.
     */
    public ReceiptDbData() {

    }

    /**
     * Get if add or upload was cancelled by user
     *
     * @return 0 if cancelled by user and 1 if not cancelled by user
     */
    public String getForced() {
        return forced;
    }

    /**
     * Set shop run add or upload was cancelled by user
     *
     * @param forced
     *            0 if cancelled by user and 1 if not cancelled by user
     */
    public void setForced(String forced) {
        this.forced = forced;
    }

    /**
     * Get the id of receipt
     *
     * @return The id of receipt
     */
    public int getId() {
        return id;
    }

    /**
     * Set the id of receipt
     *
     * @param id
     *            The id of receipt
     */
    public void setId(int id) {
        this.id = id;
    }

    /**
     * Get the data associated with receipt
     *
     * @return The data associated with receipt
     */
    public String getData() {
        return data;
    }

    /**
     * Set The data associated with receipt
     *
     * @param data
     *            The data associated with receipt
     */
    public void setData(String data) {
        this.data = data;
    }

    /**
     * Get the date at which receipt was created
     *
     * @return The date at which receipt was created
     */
    public String getCreatedAt() {
        return createdAt;
    }

    /**
     * Set the date at which receipt was created
     *
     * @param createdAt
     *            The date at which receipt was created
     */
    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    /**
     * Get the date at which receipt was transmitted
     *
     * @return The date at which receipt was transmitted
     */
    public String getTransmittedAt() {
        return transmittedAt;
    }

    /**
     * Set the date at which receipt was transmitted
     *
     * @param transmittedAt
     *            The date at which receipt was transmitted
     */
    public void setTransmittedAt(String transmittedAt) {
        this.transmittedAt = transmittedAt;
    }

    /**
     * Get the Image UUID
     *
     * @return Image UUID
     */
    public String getImageUuid() {
        return imageUuid;
    }

    /**
     * Set the Image UUID
     *
     * @param imageUuid
     *            Image UUID
     */
    public void setImageUuid(String imageUuid) {
        this.imageUuid = imageUuid;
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
    public void setShopRunId(String shopRunId) {
        this.shopRunId = shopRunId;
    }

    /**
     * Set the threshold UUID
     *
     * @param thresholdUuid
     *            Threshold UUID
     */
    public void setThresholdUuid(String thresholdUuid) {
        this.thresholdUuid = thresholdUuid;
    }

    /**
     * Get the threshold UUID
     *
     * @return Threshold UUID
     */
    public String getThresholdUuid() {
        return thresholdUuid;
    }

    /**
     * Set path of full size image
     *
     * @param fullSizeImagePath
     *            Full size image path
     */
    public void setFullSizeImagePath(String fullSizeImagePath) {
        this.fullSizeImagePath = fullSizeImagePath;
    }

    /**
     * Get path of full size image
     *
     * @return Path of full size image
     */
    public String getFullSizeImagePath() {
        return fullSizeImagePath;
    }

    /**
     * Get the orientation of full size image
     *
     * @return full size image orientation
     */
    public int getFullSizeImageOrientation() {
        return this.fullSizeImageOrientation;
    }

    /**
     * Set the orientation of full size image
     *
     * @param fullSizeImageOrientation
     *            full size image orientation
     */
    public void setFullSizeImageOrientation(int fullSizeImageOrientation) {
        this.fullSizeImageOrientation = fullSizeImageOrientation;
    }

    /**
     * Get the status of full size image transmission
     *
     * @return Status of full size image transmission
     */
    public int getFullSizeImageTransmitted() {
        return fullSizeImageTransmitted;
    }

    /**
     * Set the status of full size image transmission
     *
     * @param fullSizeImageTransmitted
     *            Full Size image transmission status
     */
    public void setFullSizeImageTransmitted(int fullSizeImageTransmitted) {
        this.fullSizeImageTransmitted = fullSizeImageTransmitted;
    }

    /**
     * Get the execution status of threshold for shop run
     *
     * @return Threshold execution status
     */
    public int getThresholdDone() {
        return thresholdDone;
    }

    /**
     * Set the execution status of threshold for shop run
     *
     * @param thresholdDone
     *            Threshold execution status
     */
    public void setThresholdDone(int thresholdDone) {
        this.thresholdDone = thresholdDone;
    }

    /**
     * Returns null when no code has been set.
     */
    public String getReceiptQRCode() {
        return receiptQRCode;
    }

    public void setReceiptQRCode(String receiptQRCode) {
        this.receiptQRCode = receiptQRCode;
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them: ints with readInt, strings
     * with readString. Both lists must stay aligned when a field is added.
     */
    protected ReceiptDbData(Parcel in) {
        id = in.readInt();
        createdAt = in.readString();
        transmittedAt = in.readString();
        data = in.readString();
        imageUuid = in.readString();
        shopRunId = in.readString();
        thresholdUuid = in.readString();
        fullSizeImagePath = in.readString();
        // The orientation is carried as a plain int; its range is not checked here.
        fullSizeImageOrientation = in.readInt();
        fullSizeImageTransmitted = in.readInt();
        thresholdDone = in.readInt();
        forced = in.readString();
        receiptQRCode = in.readString();

    }

    public static final Creator<ReceiptDbData> CREATOR = new Creator<ReceiptDbData>() {
        @Override
        public ReceiptDbData createFromParcel(Parcel in) {
            return new ReceiptDbData(in);
        }

        @Override
        public ReceiptDbData[] newArray(int size) {
            return new ReceiptDbData[size];
        }
    };

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        // Thirteen values in a fixed order that matches the parcel constructor. writeString keeps
        // null strings as null.
        dest.writeInt(this.id);
        dest.writeString(this.createdAt);
        dest.writeString(this.transmittedAt);
        dest.writeString(this.data);
        dest.writeString(this.imageUuid);
        dest.writeString(this.shopRunId);
        dest.writeString(this.thresholdUuid);
        dest.writeString(this.fullSizeImagePath);
        dest.writeInt(this.fullSizeImageOrientation);
        dest.writeInt(this.fullSizeImageTransmitted);
        dest.writeInt(this.thresholdDone);
        dest.writeString(this.forced);
        dest.writeString(this.receiptQRCode);
    }
}
