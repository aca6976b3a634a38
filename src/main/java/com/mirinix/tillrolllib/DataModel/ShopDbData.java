package com.mirinix.tillrolllib.DataModel;

/**
 * Shop SQLite table object model class.
 */
public class ShopDbData {

    /**
     * Text shop identifier. It is separate from the numeric id field below, and this class does
     * not keep the two in sync. Unlike the receipt and purchase models, this class is not
     * Parcelable.
     */
    private String shopId;

    private String displayName;

    /**
     * Permitted barcodes are held as one string. Any list format inside it is set by the code that
     * fills and reads this field.
     */
    private String permittedBarcodes;

    private String prefix;

    private String updatedAt;

    private String createdAt;

    private String shopType;

    private String shopCategory;

    /**
     * Defaults to 0 when never set.
     */
    private int barcodePaddingLength;

    /**
     * Numeric id, 0 until set; it is separate from shopId.
     */
    private int id;

    /**
     * Household id of this shop row, held as text like the hhId in HouseholdDbData.
     */
    private String hhId;

    private String shopRunTransmittedAt;

    /**
     * Produce barcodes are likewise held as a single string.
     */
    private String produceBarcodes;

    /**
     * Get trade type or shop category
     *
     * @return shop category
     */
    public String getShopCategory() {
        return shopCategory;
    }

    /**
     * Set trade type or shop category
     *
     * @param shopCategory
     *            shop category
     */
    public void setShopCategory(String shopCategory) {
        this.shopCategory = shopCategory;
    }

    /**
     * Get type of Shop.
     *
     * @return shop type
     */
    public String getShopType() {
        return shopType;
    }

    /**
     * Set type of Shop.
     *
     * @param shopType
     *            Shop type
     */
    public void setShopType(String shopType) {
        this.shopType = shopType;
    }

    /**
     * Get the date and time of shop run when it is transmitted.
     *
     * @return datetime
     */
    public String getShopRunTransmittedAt() {
        return shopRunTransmittedAt;
    }

    /**
     * Set the date and time of shop run when it is transmitted.
     *
     * @param shopRunTransmittedAt
     *            datetime
     */
    public void setShopRunTransmittedAt(String shopRunTransmittedAt) {
        this.shopRunTransmittedAt = shopRunTransmittedAt;
    }

    /**
     * Get the household id.
     *
     * @return household id
     */
    public String getHhId() {
        return hhId;
    }

    /**
     * Set the household id.
     *
     * @param hhId
     *            household id
     */
    public void setHhId(String hhId) {
        this.hhId = hhId;
    }

    /**
     * Get the id of the shop.
     *
     * @return The id of shop
     */
    public int getId() {
        return id;
    }

    /**
     * Set the id of the shop.
     *
     * @param id
     *            The id of shop
     */
    public void setId(final int id) {
        this.id = id;
    }

    /**
     * Get barcode padding length
     *
     * @return The barcode padding length
     */
    public int getBarcodePaddingLength() {
        return barcodePaddingLength;
    }

    /**
     * Set barcode padding length
     *
     * @param barcodePaddingLength
     *            The barcode padding length
     */
    public void setBarcodePaddingLength(final int barcodePaddingLength) {
        this.barcodePaddingLength = barcodePaddingLength;
    }

    /**
     * Get the update data of shop
     *
     * @return The update data of shop
     */
    public String getUpdatedAt() {
        return updatedAt;
    }

    /**
     * Set the update data of shop
     *
     * @param updatedAt
     *            The update data of shop
     */
    public void setUpdatedAt(final String updatedAt) {
        this.updatedAt = updatedAt;
    }

    /**
     * Get the creation date of shop
     *
     * @return The creation date of shop
     */
    public String getCreatedAt() {
        return createdAt;
    }

    /**
     * Set the creation date of shop
     *
     * @param createdAt
     *            The creation date of shop
     */
    public void setCreatedAt(final String createdAt) {
        this.createdAt = createdAt;
    }

    /**
     * Get the display name of shop
     *
     * @return The display name of shop
     */
    public String getDisplayName() {
        return displayName;
    }

    /**
     * Set the display name of shop
     *
     * @param displayName
     *            The display name of shop
     */
    public void setDisplayName(final String displayName) {
        this.displayName = displayName;
    }

    /**
     * Get the id of shop
     *
     * @return The id of shop
     */
    public String getShopId() {
        return shopId;
    }

    /**
     * Set the id of shop
     *
     * @param shopId
     *            The id of shop
     */
    public void setShopId(final String shopId) {
        this.shopId = shopId;
    }

    /**
     * Get permitted barcodes.
     *
     * @return Permitted barcodes
     */
    public String getPermittedBarcodes() {
        return permittedBarcodes;
    }

    /**
     * Set permitted barcodes
     *
     * @param permittedBarcodes
     *            Permitted barcodes
     */
    public void setPermittedBarcodes(final String permittedBarcodes) {
        this.permittedBarcodes = permittedBarcodes;
    }

    /**
     * Get the shop prefix
     *
     * @return The shop prefix
     */
    public String getPrefix() {
        return prefix;
    }

    /**
     * Set the shop prefix
     *
     * @param prefix
     *            The shop prefix
     */
    public void setPrefix(final String prefix) {
        this.prefix = prefix;
    }

    /**
     * Get the produce barcodes of shops
     *
     * @return The produce barcodes of shops
     */
    public String getProduceBarcodes() {
        return produceBarcodes;
    }

    /**
     * Set the produce barcodes
     *
     * @param produceBarcodes
     *            Produce barcodes
     */
    public void setProduceBarcodes(String produceBarcodes) {
        this.produceBarcodes = produceBarcodes;
    }
}
