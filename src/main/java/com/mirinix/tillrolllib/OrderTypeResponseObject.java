/*
 * Binds an order type element: its optional Value attribute and its text content, each exposed by
 * a getter.
 */
package com.mirinix.tillrolllib;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Text;

class OrderTypeResponseObject {
  @Attribute(name = "Value", required = false)
  private String value;

  @Text(required = false)
  private String text;

  public String getValue() {
    return value;
  }

  public String getText() {
    return text;
  }

}
