/*
 * Saves, clears and looks up non-purchase records in the NonPurchase table, keyed by shop run id,
 * through one lazily created instance that holds the shared DbHelper. Each method runs in its own
 * transaction and prints exceptions rather than rethrowing them.
 */
package com.mirinix.tillrolllib;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.mirinix.tillrolllib.DataModel.NonPurchaseDbData;

/**
 * Database access object for non purchases
 */

class NonPurchaseDao {

  private final DbHelper mDbHelper;

  private static NonPurchaseDao sNonPurchaseDao;

  private NonPurchaseDao(Context context) {
    mDbHelper = DbHelper.getInstance(context);
  }

  /**
   * Returns a singleton instance of the NonPurchaseDao class.
   *
   * @param context android context
   * @return an instance of NonPurchaseDao
   */
  public static NonPurchaseDao getInstance(Context context) {
    // Only the first call builds the instance, so later context arguments are ignored.
    if (sNonPurchaseDao == null) {
      sNonPurchaseDao = new NonPurchaseDao(context);
    }

    return sNonPurchaseDao;
  }

  void insertNonPurchase(NonPurchaseDbData nonPurchaseDbData) {
    SQLiteDatabase db = mDbHelper.getWritableDatabase();
    try {
      db.beginTransaction();
      ContentValues values = new ContentValues();
      values.put("fromDate", nonPurchaseDbData.getFromDate());
      values.put("toDate", nonPurchaseDbData.getToDate());
      values.put("reason", nonPurchaseDbData.getReason());
      values.put("shopRunId", nonPurchaseDbData.getShopRunId());

      // SQLiteDatabase.insert returns -1 instead of throwing when the row fails, so the
      // transaction is still marked successful with no row written.
      db.insert("NonPurchase", null, values);
      db.setTransactionSuccessful();
    } catch (Exception e) {
      e.printStackTrace();
    } finally {
      db.endTransaction();
    }
  }

  void deleteAllNonPurchases() {
    SQLiteDatabase db = mDbHelper.getWritableDatabase();

    try {
      db.beginTransaction();
      // Passing no where clause removes every non-purchase of every shop run.
      db.delete("NonPurchase", null, null);
      db.setTransactionSuccessful();
    } catch (Exception e) {
      e.printStackTrace();
    } finally {
      db.endTransaction();
    }
  }

  /**
   * Returns the non-purchase for a given shopRun
   *
   * @param shopRunId id of the shoprun
   * @return the non purchase, or null if there is none
   */
  NonPurchaseDbData getNonPurchaseByShopRun(String shopRunId) {
    SQLiteDatabase db = mDbHelper.getReadableDatabase();
    NonPurchaseDbData nonPurchaseDbData = null;
    String nonPurchaseByShopRunSql = "select * from "
        + "NonPurchase"
        + " where "
        + "shopRunId"
        + " = ?";
    // The id is bound as a parameter, so it is matched as a literal value.
    Cursor c = db.rawQuery(nonPurchaseByShopRunSql, new String[]{ shopRunId });

    try {
      db.beginTransaction();

      // Only the first matching row is read; if a run has several non-purchases, the rest are
      // ignored.
      if (c.moveToFirst()) {
        nonPurchaseDbData = new NonPurchaseDbData();
        nonPurchaseDbData.setFromDate(
            c.getString(c.getColumnIndex("fromDate")));
        nonPurchaseDbData.setToDate(
            c.getString(c.getColumnIndex("toDate")));
        nonPurchaseDbData.setReason(c.getString(c.getColumnIndex("reason")));
        nonPurchaseDbData.setShopRunId(
            c.getString(c.getColumnIndex("shopRunId")));
      }
      db.setTransactionSuccessful();
    } catch (Exception e) {
      e.printStackTrace();
    } finally {
      db.endTransaction();
      c.close();
    }

    // Null when no row matches; after an exception during mapping it may be only partly filled.
    return nonPurchaseDbData;
  }
}
