/*
 * Serializable holder that carries a list of purchase records as one object; the list starts
 * empty, and the setter keeps the caller's list itself rather than a copy.
 */
package com.mirinix.tillroll2.PurchaseDetail.BarcodeScan.BarCodeModel;

import com.mirinix.tillrolllib.DataModel.PurchaseDbData;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class PurchaseDataListModel implements Serializable {

    List<PurchaseDbData> mPurchaseDbDatas = new ArrayList<>();

    public List<PurchaseDbData> getmPurchaseDbDatas() {
        return mPurchaseDbDatas;
    }

    public void setmPurchaseDbDatas(List<PurchaseDbData> mPurchaseDbDatas) {
        this.mPurchaseDbDatas = mPurchaseDbDatas;
    }

}
