/*
 * Simple XML mapping for an Article element: scan code, barcode type, date and time, price, price
 * type, product type, quantity, and a nested UsageQuestions block. Every element is declared with
 * required = false, so a reply that leaves any of them out still deserializes and the field is
 * simply null. All scalar values, including price and quantity, are held as raw strings; no number
 * or date parsing or checking happens here. The getters and setters only read and write these
 * fields, which lets the same object be read from XML and filled by hand.
 */
package com.mirinix.tillrolllib;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * Article XMl response object.
 */
@Root(name = ApiConstants.PARAM_XML_ARTICLE)
class ArticleXmlResponseObject {

    @Element(name = ApiConstants.PARAM_XML_BARCODE_TYPE, required = false)
    private String barcodeType;

    @Element(name = ApiConstants.PARAM_XML_SCAN_CODE, required = false)
    private String scanCode;

    @Element(name = ApiConstants.PARAM_XML_DATETIME, required = false)
    private String dateTime;

    /**
     * Price is kept as text, so a value such as "1,99" or "1.99" is stored exactly as received.
     */
    @Element(name = ApiConstants.PARAM_XML_PRICE, required = false)
    private String price;

    @Element(name = ApiConstants.PARAM_XML_PRICE_TYPE, required = false)
    private String priceType;

    /**
     * UsageQuestions is read as one nested element into its own object, not as an inline list of
     * questions on the article.
     */
    @Element(name = ApiConstants.PARAM_XML_QUES_LIST, required = false)
    private UsageQuestionXmlResponseObject questions;

    @Element(name = ApiConstants.PARAM_XML_PRODUCT_TYPE, required = false)
    private String productType;

    /**
     * The Quantity element is stored in articleQty as a string, with no numeric check.
     */
    @Element(name = ApiConstants.PARAM_XML_AMOUNT, required = false)
    private String articleQty;

    public String getPriceType() {
        return priceType;
    }

    public void setPriceType(String priceType) {
        this.priceType = priceType;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getDateTime() {
        return dateTime;
    }

    public void setDateTime(String dateTime) {
        this.dateTime = dateTime;
    }

    public UsageQuestionXmlResponseObject getQuestions() {
        return questions;
    }

    public void setQuestions(UsageQuestionXmlResponseObject questions) {
        this.questions = questions;
    }

    public String getScanCode() {
        return scanCode;
    }

    public void setScanCode(String scanCode) {
        this.scanCode = scanCode;
    }

    public String getBarcodeType() {
        return barcodeType;
    }

    public void setBarcodeType(String barcodeType) {
        this.barcodeType = barcodeType;
    }

    public String getArticleQty() {
        return articleQty;
    }

    public void setArticleQty(String articleQty) {
        this.articleQty = articleQty;
    }

    public String getProductType() {
        return productType;
    }

    public void setProductType(String productType) {
        this.productType = productType;
    }

}
