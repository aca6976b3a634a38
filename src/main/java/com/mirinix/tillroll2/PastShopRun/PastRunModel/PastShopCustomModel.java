/*
 * Holds one record of shop and run details as plain mutable fields: shop icon, id, name and
 * creation time, a title, start, end and date strings, a shop run id and a BigDecimal total price.
 * Every getter returns the field exactly as last set and every setter stores its argument with no
 * check or conversion, so each field stays null until it is set.
 */
package com.mirinix.tillroll2.PastShopRun.PastRunModel;

import java.math.BigDecimal;

public class PastShopCustomModel {
    /**
     * Times and dates are kept as raw strings, so any parsing or formatting of them is left to the
     * code that fills or reads this object.
     */
    private String customShopIcon,customShopId,customShopName,customCreatedAt;
    private String customTitle;
    private String customStart;
    private String customEnd;
    private String customDate;
    private String shopRunId;

    public String getShopRunId() {
        return shopRunId;
    }

    public void setShopRunId(String shopRunId) {
        this.shopRunId = shopRunId;
    }

    public String getCustomShopIcon() {
        return customShopIcon;
    }

    public void setCustomShopIcon(String customShopIcon) {
        this.customShopIcon = customShopIcon;
    }

    /**
     * BigDecimal keeps the total as an exact decimal amount rather than a binary floating value.
     */
    private BigDecimal customTotalPrice;

    public BigDecimal getCustomTotalPrice() {
        return customTotalPrice;
    }

    public void setCustomTotalPrice(BigDecimal customTotalPrice) {
        this.customTotalPrice = customTotalPrice;
    }

    public String getCustomShopId() {
        return customShopId;
    }

    public void setCustomShopId(String customShopId) {
        this.customShopId = customShopId;
    }

    public String getCustomShopName() {
        return customShopName;
    }

    public void setCustomShopName(String customShopName) {
        this.customShopName = customShopName;
    }

    public String getCustomCreatedAt() {
        return customCreatedAt;
    }

    public void setCustomCreatedAt(String customCreatedAt) {
        this.customCreatedAt = customCreatedAt;
    }

    public String getCustomTitle() {
        return customTitle;
    }

    public void setCustomTitle(String customTitle) {
        this.customTitle = customTitle;
    }

    public String getCustomStart() {
        return customStart;
    }

    public void setCustomStart(String customStart) {
        this.customStart = customStart;
    }

    public String getCustomEnd() {
        return customEnd;
    }

    public void setCustomEnd(String customEnd) {
        this.customEnd = customEnd;
    }

    public String getCustomDate() {
        return customDate;
    }

    public void setCustomDate(String customDate) {
        this.customDate = customDate;
    }

}
