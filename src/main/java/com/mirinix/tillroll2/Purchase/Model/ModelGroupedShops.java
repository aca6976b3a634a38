/*
 * Pairs a category label with its list of shops to form one group of the stores list; setShops and
 * getShops store and return the list object itself, not a copy.
 */
package com.mirinix.tillroll2.Purchase.Model;

import com.mirinix.tillrolllib.DataModel.ShopDbData;

import java.util.List;

public class ModelGroupedShops {

    private String shopCategory;
    private List<ShopDbData> shops;

    public String getShopCategory() {
        return shopCategory;
    }

    public void setShopCategory(String shopCategory) {
        this.shopCategory = shopCategory;
    }

    public List<ShopDbData> getShops() {
        return shops;
    }

    public void setShops(List<ShopDbData> shops) {
        this.shops = shops;
    }

}
