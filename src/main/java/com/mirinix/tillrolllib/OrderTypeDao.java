/*
 * Replaces and reads the list of order types kept in the OrderType table as value and text pairs,
 * through one lazily created instance that holds the shared DbHelper. Insert writes a whole list
 * in one transaction, get returns every row, and delete empties the table. Exceptions are caught
 * and printed in each method, so callers only see the effect on the table.
 */
package com.mirinix.tillrolllib;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.mirinix.tillrolllib.DataModel.OrderTypeDbData;

import java.util.ArrayList;

class OrderTypeDao {
  private final DbHelper mDbHelper;

  private static OrderTypeDao sOrderTypeDao;

  private OrderTypeDao(Context context) {
    mDbHelper = DbHelper.getInstance(context);
  }

  /**
   * Returns a singleton instance of the OrderTypeDao class.
   *
   * @param context android context
   * @return an instance of OrderTypeDao
   */
  public static OrderTypeDao getInstance(Context context) {
    // Built once on first use; later context arguments have no effect.
    if (sOrderTypeDao == null) {
      sOrderTypeDao = new OrderTypeDao(context);
    }

    return sOrderTypeDao;
  }

  /**
   * Inserts a list of OrderType objects
   *
   * @param orderTypesInList array list holding OrderType objects
   */

  void insertOrderTypes(ArrayList<OrderTypeDbData> orderTypesInList) {
    SQLiteDatabase db = mDbHelper.getWritableDatabase();
    SQLiteStatement statement = null;

    // Value and Text here line up with bind indexes 1 and 2.
    String insertOrderTypeSql = "insert into" + " " + "OrderType" + " "
        + "("
        + "Value"
        + ", " + "Text"
        + ")"
        + " values "
        + "(?, ?);";


    try {
      db.beginTransaction();

      statement = db.compileStatement(insertOrderTypeSql);
      for(int i=0; i < orderTypesInList.size(); i++) {
        // A null value or text makes bindString throw, which skips setTransactionSuccessful and
        // rolls back every order type of this call.
        statement.bindString(1, orderTypesInList.get(i).getValue());
        statement.bindString(2, orderTypesInList.get(i).getText());
        statement.executeInsert();
        // Clears both parameters so the reused statement starts empty for the next pair.
        statement.clearBindings();
      }
      db.setTransactionSuccessful();

    } catch (Exception e) {
      e.printStackTrace();
    } finally {
      db.endTransaction();
      if (statement != null) {
        statement.close();
      }
    }
  }

  /**
   * Gets all of the orderType objects in the database.
   *
   * @return arraylist of orderType objects
   */
  ArrayList<OrderTypeDbData> getOrderTypes() {
    SQLiteDatabase db = mDbHelper.getReadableDatabase();
    ArrayList<OrderTypeDbData> objectArray = new ArrayList<>();

    String orderTypeSql = "select * from " + "OrderType";

    Cursor c = db.rawQuery(orderTypeSql, null);
    try {
      db.beginTransaction();

      if (c != null) {
        if (c.moveToFirst()) {
          do {
            OrderTypeDbData orderTypeDbData = new OrderTypeDbData();
            orderTypeDbData.setValue(
                c.getString(c.getColumnIndex("Value")));
            orderTypeDbData.setText(
                c.getString(c.getColumnIndex("Text")));
            objectArray.add(orderTypeDbData);
          }
          while (c.moveToNext());
        }
      }

      db.setTransactionSuccessful();
    } catch (Exception e) {
      e.printStackTrace();
    } finally {
      db.endTransaction();
      if (c != null) {
        c.close();
      }
    }
    // Holds one object per row, or is empty when the table is empty.
    return objectArray;
  }

  /**
   * Deletes all orderType objects.
   */
  void deleteAllOrderTypes() {
    SQLiteDatabase db = mDbHelper.getWritableDatabase();

    try {
      db.beginTransaction();
      // No where clause, so every order type is removed.
      db.delete("OrderType", null, null);
      db.setTransactionSuccessful();
    } catch (Exception e) {
      e.printStackTrace();
    } finally {
      db.endTransaction();
    }
  }
}
