/*
 * Binds the root "Gfk" element of a no-scan article response: its optional Type and Version
 * attributes and the Category elements written inline under it, each returned unchanged by its
 * getter.
 */
package com.mirinix.tillrolllib;

import java.util.ArrayList;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name = "Gfk")
class NoScanArticlesResponseXmlModel {

  @ElementList(inline = true, required = false)
  private ArrayList<NoScanArticleCategoryObject> categories;

  @Attribute(name = "Type", required = false)
  private String type;

  @Attribute(name = "Version", required = false)
  private String version;

  public ArrayList<NoScanArticleCategoryObject> getCategories() {
    return categories;
  }

  public String getType() {
    return type;
  }

  public String getVersion() {
    return version;
  }
}
