/*
 * Stores and reads the shop list in the Shop table of the database that DbHelper opens. One
 * instance is shared through getInstance; it keeps only the helper and asks it for a database on
 * each call. Every method wraps its work in a transaction and prints any error rather than
 * throwing it. Failures therefore show only in the log and in what the reads return: a partial
 * list from getAllShops, or "NO PREFIX" from getShopPrefix.
 */
package com.mirinix.tillrolllib;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.mirinix.tillrolllib.DataModel.ShopDbData;

import java.util.ArrayList;

class ShopDao {

    private final DbHelper mDbHelper;
    /**
     * Set on the first getInstance call. Any context passed on a later call is ignored.
     */
    private static ShopDao sShopDao;

    private ShopDao(Context context) {

        this.mDbHelper = DbHelper.getInstance(context);

    }

    public static ShopDao getInstance(Context context) {
        if (sShopDao == null) {
            sShopDao = new ShopDao(context);
        }

        return sShopDao;
    }

    /**
     * Inserts all rows in one transaction. A null id, name, prefix, type or category, which the
     * shop file may leave out, is stored as "", since bindString rejects null. If any row fails,
     * the whole batch is rolled back. The exception is only printed, so the caller cannot tell
     * that nothing was stored. An empty list commits an empty transaction.
     */
    void insertShops(ArrayList<ShopDbData> shops) {

        SQLiteDatabase database = mDbHelper.getWritableDatabase();
        StringBuilder buffer = new StringBuilder();

        buffer.append("insert into").append(" ").append("Shop").append(" ").append("(")
                .append("createdAt").append(", ")
                .append("updatedAt").append(", ")
                .append("shopId").append(", ")
                .append("barcodePaddingLength").append(", ")
                .append("displayName").append(", ")
                .append("permittedBarCodes").append(", ")
                .append("prefix").append(", ")
                .append("householdId").append(", ")
                .append("shopType").append(", ")
                .append("shopCategory").append(", ")
                .append("produceBarcodes").append(")")
                .append(" values ").append("(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?);");

        String sqlQuery = buffer.toString();
        SQLiteStatement stmt = null;
        try {
            database.beginTransaction();
            stmt = database.compileStatement(sqlQuery);

            for (int i = 0; i < shops.size(); i++) {
                // createdAt, updatedAt, permittedBarcodes, hhId and produceBarcodes get no null
                // guard, so each row must carry them. A null value makes bindString throw, which
                // ends the loop before setTransactionSuccessful.
                stmt.bindString(1, shops.get(i).getCreatedAt());
                stmt.bindString(2, shops.get(i).getUpdatedAt());
                stmt.bindString(3, shops.get(i).getShopId() != null ? shops.get(i).getShopId() : "");
                // The padding length is stored as decimal text, so 12 becomes "12". getAllShops
                // reads it back with getInt.
                stmt.bindString(4, String.valueOf(shops.get(i).getBarcodePaddingLength()));
                stmt.bindString(5, shops.get(i).getDisplayName() != null ? shops.get(i).getDisplayName() : "");
                stmt.bindString(6, shops.get(i).getPermittedBarcodes());
                stmt.bindString(7, shops.get(i).getPrefix() != null ? shops.get(i).getPrefix() : "");
                stmt.bindString(8, shops.get(i).getHhId());
                stmt.bindString(9, shops.get(i).getShopType() != null ? shops.get(i).getShopType() : "");
                stmt.bindString(10, shops.get(i).getShopCategory() != null ? shops.get(i).getShopCategory() : "");
                stmt.bindString(11, shops.get(i).getProduceBarcodes());
                stmt.executeInsert();
                // Resets all eleven parameters before the next row binds its own values.
                stmt.clearBindings();
            }

            // Reached only when every row was inserted. Without this call, endTransaction in
            // finally rolls the batch back.
            database.setTransactionSuccessful();

        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {

            // Runs on both paths: it commits when the transaction was marked successful and rolls
            // back otherwise. The statement is closed afterwards, but only if compileStatement got
            // that far.
            database.endTransaction();
            if (stmt != null) {
                stmt.close();
            }
        }

    }

    /**
     * Returns one ShopDbData per row with every column copied, or an empty list for an empty
     * table. If reading fails partway, the exception is printed and the rows read so far are
     * returned.
     */
    ArrayList<ShopDbData> getAllShops() {
        SQLiteDatabase database = mDbHelper.getReadableDatabase();
        ArrayList<ShopDbData> shops = new ArrayList<>();


        String sqlQuery = "select * from " + "Shop";

        // The cursor is opened before the transaction begins and closed in finally after it ends.
        Cursor cursor = database.rawQuery(sqlQuery, null);
        try {

            database.beginTransaction();

            if (cursor.moveToFirst()) {

                do {
                    ShopDbData shopData = new ShopDbData();

                    shopData.setId(cursor.getInt(cursor.getColumnIndex("_id")));
                    shopData.setBarcodePaddingLength(cursor.getInt(cursor.getColumnIndex("barcodePaddingLength")));

                    shopData.setShopId(cursor.getString(cursor.getColumnIndex("shopId")));
                    shopData.setCreatedAt(cursor.getString(cursor.getColumnIndex("createdAt")));
                    shopData.setUpdatedAt(cursor.getString(cursor.getColumnIndex("updatedAt")));
                    shopData.setDisplayName(cursor.getString(cursor.getColumnIndex("displayName")));
                    shopData.setPermittedBarcodes(cursor.getString(cursor.getColumnIndex("permittedBarCodes")));
                    shopData.setPrefix(cursor.getString(cursor.getColumnIndex("prefix")));
                    shopData.setProduceBarcodes(cursor.getString(cursor.getColumnIndex("produceBarcodes")));
                    shopData.setHhId(cursor.getString(cursor.getColumnIndex("householdId")));
                    shopData.setShopType(cursor.getString(cursor.getColumnIndex("shopType")));
                    shopData.setShopCategory(cursor.getString(cursor.getColumnIndex("shopCategory")));

                    shops.add(shopData);
                } while (cursor.moveToNext());
            }


            // Marking a read-only transaction successful just lets endTransaction commit rather
            // than roll back; no rows change either way.
            database.setTransactionSuccessful();
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {

            database.endTransaction();
            cursor.close();
        }

        return shops;
    }

    void deleteAllShops() {

        SQLiteDatabase database = mDbHelper.getWritableDatabase();

        try {
            database.beginTransaction();
            // A null where clause deletes every row. If the delete fails, the transaction rolls
            // back and the rows stay.
            database.delete("Shop", null, null);
            database.setTransactionSuccessful();

        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            database.endTransaction();
        }
    }

    /**
     * If several rows share the shopId, the loop keeps the last row's prefix. No matching row, or
     * a stored "", gives "NO PREFIX". Because insertShops writes "" for a null prefix, a shop
     * saved without one also returns "NO PREFIX". For example, shop "A1" stored with prefix "77"
     * returns "77".
     */
    public String getShopPrefix(String shopId) {

        SQLiteDatabase database = mDbHelper.getReadableDatabase();
        String prefix = "";


        String sqlQuery = "select prefix from " + "Shop" + " WHERE shopId = ?";

        Cursor cursor = database.rawQuery(sqlQuery, new String[]{shopId});

        try {

            database.beginTransaction();

            // An exception while reading leaves prefix at its last value, or "" if none was read,
            // and that value then goes through the check below.
            if (cursor.moveToFirst()) {

                do {
                    prefix = cursor.getString(cursor.getColumnIndex("prefix"));
                } while (cursor.moveToNext());
            }

            database.setTransactionSuccessful();
        } catch (Exception ex) {
            ex.printStackTrace();

        } finally {

            database.endTransaction();
            cursor.close();
        }

        if (prefix.equalsIgnoreCase("")) {
            prefix = "NO PREFIX";
        }
        return prefix;
    }
}
