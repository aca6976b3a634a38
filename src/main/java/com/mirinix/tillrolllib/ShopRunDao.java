/*
 * Keeps a SQLite table of shop runs and moves each run through three states using two columns.
 * createShopRun writes a row with an empty transmittedAt, insertShopRunXml fills xmlData, and
 * setShopRunTransmitted stamps transmittedAt. getOpenShopRun, getAllOutstandingShopRuns and
 * getPastShopRuns select rows by those two columns, so the order of these write calls decides
 * which reader returns a run. All methods share one DbHelper through a lazily created singleton,
 * wrap their work in a transaction, and print and swallow exceptions, so callers get no error
 * signal.
 */
package com.mirinix.tillrolllib;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.mirinix.tillrolllib.DataModel.ShopDbData;
import com.mirinix.tillrolllib.DataModel.ShopRunDbData;

import java.math.BigDecimal;
import java.util.ArrayList;

/**
 * <h1> Handles reading, modifying and deletion of <b> ShopRun</b></h1>
 * This class uses <b>DbHelper</b> to get the {@link SQLiteDatabase} object
 * with read and write permission
 * <p>
 */

class ShopRunDao {

    /**
     * Created on the first getInstance call; every later call returns this same object.
     */
    private static ShopRunDao sShopRunDao;
    /**
     * Shared source of readable and writable database handles for every method here.
     */
    private final DbHelper mDbHelper;

    /**
     * Private so that callers obtain the instance only through getInstance.
     */
    private ShopRunDao(Context context) {
        mDbHelper = DbHelper.getInstance(context);
    }

    //Default way of getting instance. Singleton.
    public static ShopRunDao getInstance(Context context) {
        // The Context is used only on the first call; contexts passed to later calls are ignored.
        if (sShopRunDao == null) {
            sShopRunDao = new ShopRunDao(context);
        }
        return sShopRunDao;
    }

    //create new shop run item in table, or update the existing one with the same id
    void createShopRun(ShopRunDbData shopRunData) {
        // Reads and writes below run in one transaction, so a failure rolls both back and leaves
        // the table unchanged.
        SQLiteDatabase db = mDbHelper.getWritableDatabase();
        try {
            db.beginTransaction();
            ContentValues values = new ContentValues();
            values.put("createdAt", shopRunData.getCreatedAt());
            values.put("shopRunId", shopRunData.getShopRunId());
            values.put("shopId", shopRunData.getShopId());
            values.put("personId", shopRunData.getPersonId());
            values.put("purchaseType", shopRunData.getPurchaseType());
            // The amount is stored as text. If it is a null reference, String.valueOf stores the
            // four-letter word "null", which is why the readers compare totalAmount against "null"
            // before parsing it.
            values.put("totalAmount", String.valueOf(shopRunData.getTotalAmount()));
            values.put("isBarcodeSkipped", shopRunData.getIsBarcodeSkipped());
            values.put("isFreshProductSkipped", shopRunData.getIsFreshProductSkipped());
            values.put("isReceiptSkipped", shopRunData.getIsReceiptSkipped());
            // An empty string, not SQL NULL, marks a run as untransmitted; the readers match on ''
            // with "= ?". Updating an existing row also resets this, so a transmitted run becomes
            // open again, while its xmlData is left as it was.
            values.put("transmittedAt", "");
            // Checks for an existing row with this id so the method acts as an upsert: update if
            // found, insert otherwise.
            String sql = "select * from " + "ShopRun" + " where " + "shopRunId" + " = ?";
            Cursor c = db.rawQuery(sql, new String[]{shopRunData.getShopRunId()});
            if (c.moveToFirst()) {
                db.update("ShopRun", values, "shopRunId" + "= ?", new String[]{shopRunData.getShopRunId()});
            } else {
                db.insert("ShopRun", null, values);
            }
            c.close();
            // Skipped when an exception is thrown, so endTransaction then rolls back the write.
            db.setTransactionSuccessful();
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            db.endTransaction();
        }
    }

    //remove all shop run items from table
    void deleteShopRun() {
        SQLiteDatabase db = mDbHelper.getWritableDatabase();
        try {
            db.beginTransaction();
            // A null where-clause deletes every row in the table.
            db.delete("ShopRun", null, null);
            db.setTransactionSuccessful();
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            db.endTransaction();
        }
    }

    //delete shoprun with given shopRunId
    void deleteShopRunWithId(String shopRunId) {
        SQLiteDatabase db = mDbHelper.getWritableDatabase();
        try {
            db.beginTransaction();
            // Deletes nothing, without error, when no row has this id.
            db.delete("ShopRun", "shopRunId" + "= ?", new String[]{shopRunId});
            db.setTransactionSuccessful();
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            db.endTransaction();
        }
    }

    //set shop run as transmitted
    void setShopRunTransmitted(String shopRunId) {
        SQLiteDatabase db = mDbHelper.getWritableDatabase();
        try {
            db.beginTransaction();
            ContentValues values = new ContentValues();
            // The stamp comes from TillRollUtils; once it is non-empty, the row no longer matches
            // the open or outstanding queries and can be listed by getPastShopRuns.
            values.put("transmittedAt", TillRollUtils.getStandardDate());
            db.update("ShopRun", values, "shopRunId" + "= ?", new String[]{shopRunId});
            db.setTransactionSuccessful();
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            db.endTransaction();
        }
    }

    //get currently open shop run item
    ShopRunDbData getOpenShopRun() {
        SQLiteDatabase db = mDbHelper.getReadableDatabase();
        // A run is open while it is untransmitted and has no XML yet. Only the first matching row
        // is read, so if several rows match, which one is returned is not fixed by the query.
        String sql = "select * from " + "ShopRun" + " where " + "transmittedAt" + " = ?" + " and " + "xmlData" + " is null ";
        Cursor c = db.rawQuery(sql, new String[]{""});
        ShopRunDbData shopRunData = null;
        try {
            db.beginTransaction();
            if (c.moveToFirst()) {
                shopRunData = new ShopRunDbData();
                shopRunData.setCreatedAt(c.getString(c.getColumnIndex("createdAt")));
                shopRunData.setShopId(c.getString(c.getColumnIndex("shopId")));
                shopRunData.setPersonId(c.getString(c.getColumnIndex("personId")));
                shopRunData.setPurchaseType(c.getString(c.getColumnIndex("purchaseType")));
                shopRunData.setShopRunId(c.getString(c.getColumnIndex("shopRunId")));
                // Reading the text "null" (see createShopRun) gives a total of zero instead of an
                // unparsable BigDecimal.
                if (!c.getString(c.getColumnIndex("totalAmount")).equalsIgnoreCase("null")) {
                    shopRunData.setTotalAmount(new BigDecimal(c.getString(c.getColumnIndex("totalAmount"))));
                } else {
                    shopRunData.setTotalAmount(new BigDecimal("0"));
                }
                // Set directly instead of read, because the query only matches rows whose
                // transmittedAt is empty.
                shopRunData.setTransmittedAt("");
                shopRunData.setIsBarcodeSkipped(c.getInt(c.getColumnIndex("isBarcodeSkipped")));
                shopRunData.setIsFreshProductSkipped(c.getInt(c.getColumnIndex("isFreshProductSkipped")));
                shopRunData.setIsReceiptSkipped(c.getInt(c.getColumnIndex("isReceiptSkipped")));
            }
            db.setTransactionSuccessful();
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            db.endTransaction();
            c.close();
        }
        // Null when no open run exists or when reading the row threw an exception.
        return shopRunData;
    }

    //get shop run item by id
    ShopRunDbData getShopRun(String shopRunId) {
        SQLiteDatabase db = mDbHelper.getReadableDatabase();
        ShopRunDbData shopRunData = null;
        String query = "select * from " + "ShopRun" + " where " + "shopRunId" + " = ?";
        Cursor c = db.rawQuery(query, new String[]{shopRunId});
        try {
            db.beginTransaction();
            if (c.moveToFirst()) {
                shopRunData = new ShopRunDbData();
                shopRunData.setCreatedAt(c.getString(c.getColumnIndex("createdAt")));
                shopRunData.setShopId(c.getString(c.getColumnIndex("shopId")));
                shopRunData.setPersonId(c.getString(c.getColumnIndex("personId")));
                shopRunData.setPurchaseType(c.getString(c.getColumnIndex("purchaseType")));
                shopRunData.setShopRunId(c.getString(c.getColumnIndex("shopRunId")));
                // Unlike getOpenShopRun, a stored "null" leaves the total unset instead of
                // defaulting it to zero.
                if (!c.getString(c.getColumnIndex("totalAmount")).equalsIgnoreCase("null")) {
                    shopRunData.setTotalAmount(new BigDecimal(c.getString(c.getColumnIndex("totalAmount"))));
                }
                // Read from the row here, so callers can tell from an empty value that the run is
                // untransmitted.
                shopRunData.setTransmittedAt(c.getString(c.getColumnIndex("transmittedAt")));
                shopRunData.setIsBarcodeSkipped(c.getInt(c.getColumnIndex("isBarcodeSkipped")));
                shopRunData.setIsFreshProductSkipped(c.getInt(c.getColumnIndex("isFreshProductSkipped")));
                shopRunData.setIsReceiptSkipped(c.getInt(c.getColumnIndex("isReceiptSkipped")));
            }
            db.setTransactionSuccessful();
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            db.endTransaction();
            c.close();
        }
        // Null when no row has this id.
        return shopRunData;
    }

    //get up to 20 transmitted shop run items, latest transmission first
    ArrayList<ShopRunDbData> getPastShopRuns() {
        SQLiteDatabase db = mDbHelper.getReadableDatabase();
        // Empty-string transmittedAt values sort below any non-empty text, so with DESC the
        // untransmitted rows fall last. Only if fewer than 20 rows are transmitted do any of them
        // enter the 20 and get dropped by the filter below.
        String query = "select * from " + "ShopRun" +
                " ORDER BY " + "transmittedAt" + " DESC " + "LIMIT 20";
        Cursor c = db.rawQuery(query, null);
        ArrayList<ShopRunDbData> pastShopRuns = new ArrayList<>();
        try {
            db.beginTransaction();
            if (c.moveToFirst()) {
                do {
                    ShopRunDbData shopRunData = new ShopRunDbData();
                    shopRunData.setCreatedAt(c.getString(c.getColumnIndex("createdAt")));
                    // Null or empty ids, person ids and purchase types are skipped, so those
                    // fields keep whatever default ShopRunDbData gives them.
                    if (c.getString(c.getColumnIndex("shopId")) != null &&
                            !c.getString(c.getColumnIndex("shopId")).equalsIgnoreCase("")) {
                        shopRunData.setShopId(c.getString(c.getColumnIndex("shopId")));
                    }

                    if (c.getString(c.getColumnIndex("personId")) != null &&
                            !c.getString(c.getColumnIndex("personId")).equalsIgnoreCase("")) {
                        shopRunData.setPersonId(c.getString(c.getColumnIndex("personId")));
                    }

                    if (c.getString(c.getColumnIndex("purchaseType")) != null &&
                            !c.getString(c.getColumnIndex("purchaseType")).equalsIgnoreCase("")) {

                        shopRunData.setPurchaseType(c.getString(c.getColumnIndex("purchaseType")));
                    }

                    shopRunData.setShopRunId(c.getString(c.getColumnIndex("shopRunId")));
                    // A stored "null" total leaves the amount unset. The skip flags are not read
                    // by this method.
                    if (!c.getString(c.getColumnIndex("totalAmount")).equalsIgnoreCase("null")) {
                        shopRunData.setTotalAmount(new BigDecimal(c.getString(c.getColumnIndex("totalAmount"))));
                    }
                    shopRunData.setTransmittedAt(c.getString(c.getColumnIndex("transmittedAt")));
                    // Drops untransmitted rows, so the list can hold fewer than 20 entries. For
                    // example, 18 transmitted rows plus 5 open rows give 18 results.
                    if (shopRunData.getTransmittedAt() != null &&
                            !shopRunData.getTransmittedAt().equalsIgnoreCase("")) {
                        pastShopRuns.add(shopRunData);
                    }
                } while (c.moveToNext());
            }
            db.setTransactionSuccessful();
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            db.endTransaction();
            c.close();
        }
        return pastShopRuns;
    }

    //get shop item collection of all used shops
    ArrayList<ShopDbData> getRecentlyUsedShops() {
        SQLiteDatabase db = mDbHelper.getReadableDatabase();
        // The LEFT JOIN keeps runs whose shopId has no Shop row, with null shop columns. GROUP BY
        // gives one row per shopId, and the groups are ordered by their latest createdAt, so the
        // most recently started shop comes first. The transmittedAt shown for a group comes from
        // one of its rows.
        String query = "select DISTINCT " + "ShopRun" + "." + "shopId" + ", " +
                "Shop" + "." + "displayName" + ", " +
                "Shop" + "." + "shopType" + ", " +
                "Shop" + "." + "prefix" + ", " +
                "ShopRun" + "." + "transmittedAt" + " from " +
                "ShopRun" + " LEFT JOIN " + "Shop" + " ON " +
                "ShopRun" + "." + "shopId" + "=" +
                "Shop" + "." + "shopId" +
                " GROUP BY " + "ShopRun" + "." + "shopId" +
                " ORDER BY MAX(" + "ShopRun" + "." + "createdAt" + ")" + " DESC";
        Cursor c = db.rawQuery(query, null);
        ArrayList<ShopDbData> recentlyUsedShops = new ArrayList<>();
        try {
            db.beginTransaction();
            if (c.moveToFirst()) {
                do {
                    ShopDbData shopData = new ShopDbData();
                    // Null columns are not copied, so the matching ShopDbData fields keep their
                    // defaults.
                    if (c.getString(c.getColumnIndex("shopId")) != null) {
                        shopData.setShopId(c.getString(c.getColumnIndex("shopId")));
                    }
                    if (c.getString(c.getColumnIndex("displayName")) != null) {
                        shopData.setDisplayName(c.getString(c.getColumnIndex("displayName")));
                    }
                    if (c.getString(c.getColumnIndex("shopType")) != null) {
                        shopData.setShopType(c.getString(c.getColumnIndex("shopType")));
                    }
                    if (c.getString(c.getColumnIndex("prefix")) != null) {
                        shopData.setPrefix(c.getString(c.getColumnIndex("prefix")));
                    }
                    if (c.getString(c.getColumnIndex("transmittedAt")) != null) {
                        shopData.setShopRunTransmittedAt(c.getString(c.getColumnIndex("transmittedAt")));
                    }
                    // Excludes groups with no shopId, and shops missing from the Shop table (null
                    // displayName after the LEFT JOIN).
                    if (shopData.getShopId() != null && shopData.getDisplayName() != null) {
                        recentlyUsedShops.add(shopData);
                    }

                } while (c.moveToNext());
            }
            db.setTransactionSuccessful();
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            db.endTransaction();
            c.close();
        }
        return recentlyUsedShops;
    }

    //insert shop run xml(payload) into shop run's xmlData column
    public void insertShopRunXml(String shopRunId, String xml) {
        // Storing XML takes the run out of getOpenShopRun and into getAllOutstandingShopRuns until
        // it is stamped as transmitted. An unknown id updates no rows.
        SQLiteDatabase sqliteDb = mDbHelper.getWritableDatabase();
        try {
            sqliteDb.beginTransaction();
            ContentValues values = new ContentValues();
            values.put("xmlData", xml);
            sqliteDb.update("ShopRun", values, "shopRunId" + "= ?", new String[]{shopRunId});
            sqliteDb.setTransactionSuccessful();
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            sqliteDb.endTransaction();
        }
    }

    //This method will return all those shop runs that has not been committed (transmitted) and
    // also contain XML.
    public ArrayList<ShopRunDbData> getAllOutstandingShopRuns() {
        SQLiteDatabase db = mDbHelper.getReadableDatabase();
        // These are the complement of open runs: untransmitted rows that already hold XML, which
        // is the payload waiting to be sent.
        String sql = "select * from " + "ShopRun" + " where " + "transmittedAt" + " = ? " + " and " + "xmlData" + " is not null ";
        Cursor c = db.rawQuery(sql, new String[]{""});
        ArrayList<ShopRunDbData> outstandingShopRuns = new ArrayList<>();
        ShopRunDbData shopRunData;
        try {
            db.beginTransaction();
            if (c.moveToFirst()) {
                do {
                    shopRunData = new ShopRunDbData();
                    shopRunData.setCreatedAt(c.getString(c.getColumnIndex("createdAt")));
                    shopRunData.setShopId(c.getString(c.getColumnIndex("shopId")));
                    shopRunData.setPersonId(c.getString(c.getColumnIndex("personId")));
                    shopRunData.setPurchaseType(c.getString(c.getColumnIndex("purchaseType")));
                    shopRunData.setShopRunId(c.getString(c.getColumnIndex("shopRunId")));
                    // As in getOpenShopRun, the text "null" becomes a zero total.
                    if (!c.getString(c.getColumnIndex("totalAmount")).equalsIgnoreCase("null")) {
                        shopRunData.setTotalAmount(new BigDecimal(c.getString(c.getColumnIndex("totalAmount"))));
                    } else {
                        shopRunData.setTotalAmount(new BigDecimal("0"));
                    }
                    shopRunData.setTransmittedAt("");
                    shopRunData.setIsBarcodeSkipped(c.getInt(c.getColumnIndex("isBarcodeSkipped")));
                    shopRunData.setIsFreshProductSkipped(c.getInt(c.getColumnIndex("isFreshProductSkipped")));
                    shopRunData.setIsReceiptSkipped(c.getInt(c.getColumnIndex("isReceiptSkipped")));
                    // SQL NULL is already excluded by the query; this also maps a stored text
                    // "null" to an empty payload.
                    if (c.getString(c.getColumnIndex("xmlData")) != null &&
                            !c.getString(c.getColumnIndex("xmlData")).equalsIgnoreCase("null")) {
                        shopRunData.setShopRunXml(c.getString(c.getColumnIndex("xmlData")));
                    } else {
                        shopRunData.setShopRunXml("");
                    }
                    outstandingShopRuns.add(shopRunData);

                } while (c.moveToNext());
            }
            db.setTransactionSuccessful();
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            db.endTransaction();
            c.close();
        }
        // Empty, not null, when nothing is outstanding or the query failed.
        return outstandingShopRuns;
    }
}
