/*
 * Models the root element of an uploaded shop run, which submitShopRun serialises through
 * DataConversionUtils.modelObjectToXml. Shop and NonPurchase are optional child elements. Articles
 * are written inline, each article element sitting directly under the root with no wrapping list
 * element; a null list writes no articles.
 */
package com.mirinix.tillrolllib;

import java.util.ArrayList;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Order;
import org.simpleframework.xml.Root;

@Root(name = "Gfk")
@Order(elements = {"Shop"})
class ShopRunXmlResponseModel {

    @Element(name = "Shop", required = false)
    private ShopRunShopResponseObject shop;
    @Element(name = "NonPurchase", required = false)
    private NonPurchaseResponseObject nonPurchase;
    @ElementList(inline = true, required = false)
    private ArrayList<ArticleXmlResponseObject> articles;


    public ShopRunShopResponseObject getShop() {
        return shop;
    }

    public void setShop(ShopRunShopResponseObject shop) {
        this.shop = shop;
    }

    public NonPurchaseResponseObject getNonPurchase() {
        return nonPurchase;
    }

    public void setNonPurchase(NonPurchaseResponseObject nonPurchase) {
        this.nonPurchase = nonPurchase;
    }

    public ArrayList<ArticleXmlResponseObject> getArticles() {
        return articles;
    }

    public void setArticles(ArrayList<ArticleXmlResponseObject> articles) {
        this.articles = articles;
    }
}
