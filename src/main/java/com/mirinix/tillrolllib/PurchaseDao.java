/*
 * Keeps purchases in the Purchase table, each tagged with the shop run it belongs to, through one
 * lazily created instance that holds the shared DbHelper. Lists are inserted in one transaction
 * and read back per shop run. They can be deleted for all runs, for one run, or for one run split
 * by quantity: deleteFreshProducts handles rows with quantity 0 and deleteScannedProducts the
 * rest. Prices travel as strings, written with String.valueOf and parsed back with new BigDecimal.
 * Every method prints and swallows exceptions.
 */
package com.mirinix.tillrolllib;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.mirinix.tillrolllib.DataModel.PurchaseDbData;

import java.math.BigDecimal;
import java.util.ArrayList;

class PurchaseDao {
  private final DbHelper mDbHelper;

  private static PurchaseDao sPurchaseDao;

  private PurchaseDao(Context context) {
    mDbHelper = DbHelper.getInstance(context);
  }

  /**
   * Returns a singleton instance of the PurchaseDao class.
   *
   * @param context android context
   * @return an instance of PurchaseDao
   */
  public static PurchaseDao getInstance(Context context) {
    // Creates the instance only on the first call; the context given later is not used.
    if (sPurchaseDao == null) {
      sPurchaseDao = new PurchaseDao(context);
    }

    return sPurchaseDao;
  }

  /**
   * Inserts a list of purchases
   *
   * @param purchasesInList array list holding purchase objects
   */

  void insertPurchases(ArrayList<PurchaseDbData> purchasesInList) {
    SQLiteDatabase db = mDbHelper.getWritableDatabase();
    SQLiteStatement statement = null;


    // These nine columns, in this order, match bind indexes 1 to 9; the item's price type goes
    // into the promotionType column.
    String insertPurchaseSql = "insert into" + " " + "Purchase" + " "
        + "("
        + "articleCode"
        + ", " + "createdAt"
        + ", " + "price"
        + ", " + "quantity"
        + ", " + "scanCode"
        + ", " + "title"
        + ", " + "barcodeType"
        + ", " + "shopRunId"
        + ", " + "promotionType"
        + ")"
        + " values "
        + "(?, ?, ?, ?, ?, ?, ?, ?,?);";


    try {
      db.beginTransaction();

      statement = db.compileStatement(insertPurchaseSql);
      for(int i=0; i < purchasesInList.size(); i++) {
        // Fields left unbound stay NULL, because clearBindings at the end of each row resets every
        // parameter.
        if (purchasesInList.get(i).getArticleCode() != null) {
          statement.bindString(1,purchasesInList.get(i).getArticleCode());
        }

        if (purchasesInList.get(i).getCreatedAt() != null) {
          statement.bindString(2,purchasesInList.get(i).getCreatedAt());
        }

        // A price equal to BigDecimal.ZERO is stored as NULL, but equals also compares scale: 0
        // gives NULL while 0.00 is stored as "0.00".
        if (purchasesInList.get(i).getPrice() != null && !purchasesInList.get(i).getPrice().equals(BigDecimal.ZERO)) {
          statement.bindString(3, String.valueOf(purchasesInList.get(i).getPrice()));
        }

        // Quantity is always bound, as text; for example, 3 becomes "3".
        statement.bindString(4, String.valueOf(purchasesInList.get(i).getQuantity()));

        if (purchasesInList.get(i).getScanCode() != null) {
          statement.bindString(5,purchasesInList.get(i).getScanCode());
        }

        if (purchasesInList.get(i).getTitle() != null) {
          statement.bindString(6,purchasesInList.get(i).getTitle());
        }


        if (purchasesInList.get(i).getBarcodeType() != null) {
          statement.bindString(7,purchasesInList.get(i).getBarcodeType());
        }

        if (purchasesInList.get(i).getShopRunId() != null) {
          statement.bindString(8, purchasesInList.get(i).getShopRunId());
        }

        if (purchasesInList.get(i).getPriceType() != null) {
          statement.bindString(9, purchasesInList.get(i).getPriceType());
        }

        // A failing executeInsert throws, which skips setTransactionSuccessful and discards the
        // whole list.
        statement.executeInsert();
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
   * Gets all of the purchases for a certain shoprunId.
   *
   * @return arraylist of purchases
   */
  ArrayList<PurchaseDbData> getPurchasesByShopRun(String shopRunId) {
    SQLiteDatabase db = mDbHelper.getReadableDatabase();

    String purchaseByShopRunSql = "select * from "
        + "Purchase"
        + " where "
        + "shopRunId"
        + " = ?";

    // shopRunId is bound as a parameter and matched exactly.
    Cursor c = db.rawQuery(purchaseByShopRunSql, new String[]{ shopRunId });
    ArrayList<PurchaseDbData> objectArray = new ArrayList<>();

    try {
      db.beginTransaction();

      if (c.moveToFirst()) {
        do {
          PurchaseDbData purchaseDbData = new PurchaseDbData();
          // Optional columns are copied only when not NULL; otherwise their setters are not
          // called.
          if(c.getString(c.getColumnIndex("articleCode")) != null) {
            purchaseDbData.setArticleCode(
                    c.getString(c.getColumnIndex("articleCode")));
          }
          // Parses the text written by insertPurchases; a stored "12.50" comes back as a
          // BigDecimal with scale 2.
          if(c.getString(c.getColumnIndex("price")) != null) {
            purchaseDbData.setPrice(
                    new BigDecimal(c.getString(c.getColumnIndex("price"))));
          }
          if(c.getString(c.getColumnIndex("scanCode")) != null) {
            purchaseDbData.setScanCode(
                    c.getString(c.getColumnIndex("scanCode")));
          }
          if(c.getString(c.getColumnIndex("title")) != null) {
            purchaseDbData.setTitle(
                    c.getString(c.getColumnIndex("title")));
          }
          if(c.getString(c.getColumnIndex("barcodeType")) != null) {
            purchaseDbData.setBarcodeType(
                    c.getString(c.getColumnIndex("barcodeType")));
          }

          if(c.getString(c.getColumnIndex("promotionType")) != null) {
            purchaseDbData.setPriceType(
                    c.getString(c.getColumnIndex("promotionType")));
          }

            // These three columns are copied without a NULL check; insertPurchases always binds
            // quantity.
            purchaseDbData.setCreatedAt(
                    c.getString(c.getColumnIndex("createdAt")));

            purchaseDbData.setQuantity(
                    c.getInt(c.getColumnIndex("quantity")));

            purchaseDbData.setShopRunId(
                    c.getString(c.getColumnIndex("shopRunId")));

            objectArray.add(purchaseDbData);
        }
        while (c.moveToNext());
      }

      db.setTransactionSuccessful();
    } catch (Exception e) {
      e.printStackTrace();
    } finally {
      db.endTransaction();
      c.close();
    }
    // Empty when the run has no purchases; after an exception it keeps the rows mapped so far.
    return objectArray;
  }

  /**
   * Deletes all purchase objects.
   */
  void deleteAllPurchases() {
    SQLiteDatabase db = mDbHelper.getWritableDatabase();

    try {
      db.beginTransaction();
      // No where clause, so purchases of every shop run are removed.
      db.delete("Purchase", null, null);
      db.setTransactionSuccessful();
    } catch (Exception e) {
      e.printStackTrace();
    } finally {
      db.endTransaction();
    }
  }

  /**
   * Deletes the purchases objects with given shoprunId.
   */
  void deletePurchaseWithId(String shopRunId) {
    SQLiteDatabase db = mDbHelper.getWritableDatabase();

    try {
      db.beginTransaction();
      // Removes every purchase of the run, whatever its quantity.
      db.delete("Purchase",
              "shopRunId" + "= ?",
              new String[]{shopRunId});
      db.setTransactionSuccessful();
    } catch (Exception e) {
      e.printStackTrace();
    } finally {
      db.endTransaction();
    }
  }

  /**
   * Deletes the scanned purchases (quantity not zero) of the given shoprunId.
   */
  void deleteScannedProducts(String shopRunId) {
    SQLiteDatabase db = mDbHelper.getWritableDatabase();

    try {
      db.beginTransaction();
      // Keeps the run's rows whose quantity is 0; the "0" is bound as a string parameter.
      db.delete("Purchase",
          "shopRunId" + "= ? AND " + "quantity" + "!= ?",
          new String[]{shopRunId, "0"});
      db.setTransactionSuccessful();
    } catch (Exception e) {
      e.printStackTrace();
    } finally {
      db.endTransaction();
    }
  }

  /**
   * Deletes the fresh purchases (quantity zero) of the given shoprunId.
   */
  void deleteFreshProducts(String shopRunId) {
    SQLiteDatabase db = mDbHelper.getWritableDatabase();

    try {
      db.beginTransaction();
      // The complement of deleteScannedProducts: removes only the run's rows whose quantity is 0.
      db.delete("Purchase",
          "shopRunId" + "= ? AND " + "quantity" + "= ?",
          new String[]{shopRunId, "0"});
      db.setTransactionSuccessful();
    } catch (Exception e) {
      e.printStackTrace();
    } finally {
      db.endTransaction();
    }
  }
}
