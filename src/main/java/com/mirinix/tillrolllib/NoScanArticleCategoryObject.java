/*
 * Binds a Simple XML "Category" element to the article elements written directly inside it, with
 * no article element required.
 */
package com.mirinix.tillrolllib;

import java.util.ArrayList;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name = "Category")
class NoScanArticleCategoryObject {
  @ElementList(inline = true, required = false)
  private ArrayList<NoScanArticleResponseObject> articles;

  public ArrayList<NoScanArticleResponseObject> getArticles() {
    return articles;
  }
}
