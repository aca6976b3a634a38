package com.mirinix.tillrolllib.DataModel;

import java.math.BigDecimal;

/**
 * Shop runs SQLite table object model class.
 */
public class ShopRunDbData {

    /**
     * Plain holder with no validation; every field is null or 0 until set. Unlike the receipt and
     * purchase models, it is not Parcelable.
     */
    private String shopRunId;

    private String shopId;

    private String personId;

    private String purchaseType;

    /**
     * The whole shop run is held as XML text in this one field.
     */
    private String shopRunXml;

    /**
     * The total is a BigDecimal, so amounts are not rounded through binary floating point. It is
     * null until set.
     */
    private BigDecimal totalAmount;

    /**
     * Dates are held as strings; their format is set by the code that fills them.
     */
    private String createdAt;

    private String transmittedAt;

    /**
     * The three skip flags are ints that stay 0 until set. Their other values are chosen by the
     * callers.
     */
    private int isReceiptSkipped;

    private int isBarcodeSkipped;

    private int isFreshProductSkipped;

    /**
     * Held here separately from the prefix field of ShopDbData.
     */
    private String shopPrefix;

    /**
     * Get the shop run prefix
     *
     * @return Prefix Shop run prefix
     */
    public String getShopPrefix() {
        return shopPrefix;
    }

    /**
     * Set shop run prefix
     *
     * @param shopPrefix
     *            shop run prefix
     */
    public void setShopPrefix(String shopPrefix) {
        this.shopPrefix = shopPrefix;
    }

    /**
     * Get the skipped status of barcodes
     *
     * @return The skipped status of barcodes
     */
    public int getIsBarcodeSkipped() {
        return isBarcodeSkipped;
    }

    /**
     * Set the skipped status of barcodes
     *
     * @param isBarcodeSkipped
     *            The skipped status of barcodes
     */
    public void setIsBarcodeSkipped(int isBarcodeSkipped) {
        this.isBarcodeSkipped = isBarcodeSkipped;
    }

    /**
     * Get the skipped status of fresh products
     *
     * @return The skipped status of fresh products
     */
    public int getIsFreshProductSkipped() {
        return isFreshProductSkipped;
    }

    /**
     * Set the skipped status of fresh products
     *
     * @param isFreshProductSkipped
     *            The skipped status of fresh products
     */
    public void setIsFreshProductSkipped(int isFreshProductSkipped) {
        this.isFreshProductSkipped = isFreshProductSkipped;
    }

    /**
     * Get the skipped status of receipt
     *
     * @return The skipped status of receipt
     */
    public int getIsReceiptSkipped() {
        return isReceiptSkipped;
    }

    /**
     * Set the skipped status of receipt
     *
     * @param isReceiptSkipped
     *            The skipped status of receipt
     */
    public void setIsReceiptSkipped(int isReceiptSkipped) {
        this.isReceiptSkipped = isReceiptSkipped;
    }

    /**
     * Get shop run Total amount
     *
     * @return Shop run total amount
     */
    public BigDecimal getTotalAmount() {
        return totalAmount;
    }

    /**
     * Set shop run Total amount
     *
     * @param totalAmount
     *            The total amount of shop run
     */
    public void setTotalAmount(final BigDecimal totalAmount) {
        this.totalAmount = totalAmount;
    }

    /**
     * Get the date at which shop run was created
     *
     * @return The date at which shop run was created
     */
    public String getCreatedAt() {
        return createdAt;
    }

    /**
     * Set the date at which shop run was created
     *
     * @param createdAt
     *            The date at which shop run was created
     */
    public void setCreatedAt(final String createdAt) {
        this.createdAt = createdAt;
    }

    /**
     * Get the date at which shop run was transmitted
     *
     * @return The date at which shop run was transmitted
     */
    public String getTransmittedAt() {
        return transmittedAt;
    }

    /**
     * Set the date at which shop run was transmitted
     *
     * @param transmittedAt
     *            The date at which shop run was transmitted
     */
    public void setTransmittedAt(final String transmittedAt) {
        this.transmittedAt = transmittedAt;
    }

    /**
     * Get the shop run id
     *
     * @return The shop run id
     */
    public String getShopRunId() {
        return shopRunId;
    }

    /**
     * Set the shop run id
     *
     * @param shopRunId
     *            The shop run id
     */
    public void setShopRunId(final String shopRunId) {
        this.shopRunId = shopRunId;
    }

    /**
     * Get the shop id
     *
     * @return the shop id
     */
    public String getShopId() {
        return shopId;
    }

    /**
     * Set shop id
     *
     * @param shopId
     *            the shop id
     */
    public void setShopId(final String shopId) {
        this.shopId = shopId;
    }

    /**
     * Get the person id
     *
     * @return The person id
     */
    public String getPersonId() {
        return personId;
    }

    /**
     * Set the person id
     *
     * @param personId
     *            The person id
     */
    public void setPersonId(final String personId) {
        this.personId = personId;
    }

    /**
     * Get the Purchase type of shop run
     *
     * @return The purchase type of shop run
     */
    public String getPurchaseType() {
        return purchaseType;
    }

    /**
     * Set the purchase type for shop run
     *
     * @param purchaseType
     *            The purchase type for shop run
     */
    public void setPurchaseType(final String purchaseType) {
        this.purchaseType = purchaseType;
    }

    /**
     * Get the xml data for shop run
     *
     * @return The xml data for shop run
     */
    public String getShopRunXml() {
        return shopRunXml;
    }

    /**
     * Set the xml data for shop run
     *
     * @param shopRunXml
     *            The xml data for shop run
     */
    public void setShopRunXml(final String shopRunXml) {
        this.shopRunXml = shopRunXml;
    }
}
