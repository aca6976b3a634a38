/*
 * Keeps receipt rows in a SQLite table named Receipts, reached through one shared instance that
 * gets its database handles from DbHelper. insertReceipts writes a batch of ReceiptDbData, and the
 * reader methods each select one pending state and copy every matching row back into a new
 * ReceiptDbData. The setters then move a row out of that state by its _id. These states depend on
 * how the insert stores values: a null transmittedAt becomes an empty string, and the flags are
 * stored as the text of their numbers. Each database method opens its own transaction and catches
 * and prints exceptions thrown inside it instead of passing them on.
 */
package com.mirinix.tillrolllib;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.mirinix.tillrolllib.DataModel.ReceiptDbData;

import java.util.ArrayList;

/**
 * Package-private, so only code in com.mirinix.tillrolllib can reach it, even though getInstance
 * and one reader are declared public.
 */
class ReceiptDao {

    /**
     * Static, so every caller of getInstance shares this one instance and through it one DbHelper.
     */
    private static ReceiptDao sReceiptDao;
    /**
     * Fetched once in the constructor; every method asks it for a readable or writable
     * SQLiteDatabase on each call rather than keeping a handle.
     */
    private final DbHelper mDbHelper;

    /**
     * Private so that getInstance is the only way to create the object.
     */
    private ReceiptDao(Context context) {
        mDbHelper = DbHelper.getInstance(context);
    }

    /**
     * The first call builds the instance from its context. Later calls return that same object and
     * ignore the context they pass.
     */
    public static ReceiptDao getInstance(Context context) {
        if (sReceiptDao == null) {
            sReceiptDao = new ReceiptDao(context);
        }
        return sReceiptDao;
    }

    /**
     * Inserts every receipt in the list inside one transaction, reusing one compiled statement for
     * each row. If any row fails, including a null element or a null list, the exception is caught
     * and printed and setTransactionSuccessful is never reached. endTransaction then rolls back
     * the whole batch, so either all receipts are stored or none are. An empty list commits an
     * empty transaction.
     */
    void insertReceipts(ArrayList<ReceiptDbData> receiptList) {

        SQLiteDatabase database = mDbHelper.getWritableDatabase();

        // The twelve column names map in order to parameters 1 to 12, and every bindString index
        // below depends on that order. Adding or moving a column means renumbering the binds.
        String insertReceiptSql = "insert into" + " " +
                "Receipts" +
                " " +
                "(" +
                "createdAt" +
                ", " +
                "data" +
                ", " +
                "imageUuid" +
                ", " +
                "thresholdUuid" +
                ", " +
                "transmittedAt" +
                ", " +
                "fullSizeImagePath" +
                ", " +
                "fullSizeImageOrientation" +
                ", " +
                "fullSizeImageTransmitted" +
                ", " +
                "receiptThresholdDone" +
                ", " +
                "forcedReceipt" +
                ", " +
                "receiptQRCode" +
                ", " +
                "shopRunId" +
                ")" +
                " values " +
                "(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?);";
        // Starts as null so the finally block can tell whether compileStatement succeeded before
        // closing it.
        SQLiteStatement stmt = null;
        try {
            // The transaction starts before the statement is compiled, so a failure to compile
            // also ends in rollback.
            database.beginTransaction();

            // Compiled once and run once per row. Each row only changes the bound values.
            stmt = database.compileStatement(insertReceiptSql);

            for (int i = 0; i < receiptList.size(); i++) {

                // createdAt and shopRunId (parameter 12) are left unbound when null, like columns
                // 6 and 11, so such a receipt is stored with NULL there and the rest of the batch
                // is kept.
                if (receiptList.get(i).getCreatedAt() != null) {
                    stmt.bindString(1, receiptList.get(i).getCreatedAt());
                }
                // data, imageUuid, thresholdUuid, transmittedAt and forcedReceipt are bound as an
                // empty string when null instead of being left NULL. Each of these columns
                // therefore always holds text after an insert.
                if (receiptList.get(i).getData() != null) {
                    stmt.bindString(2, receiptList.get(i).getData());
                } else {
                    stmt.bindString(2, "");
                }

                if (receiptList.get(i).getImageUuid() != null) {
                    stmt.bindString(3, receiptList.get(i).getImageUuid());
                } else {
                    stmt.bindString(3, "");
                }

                if (receiptList.get(i).getThresholdUuid() != null) {
                    stmt.bindString(4, receiptList.get(i).getThresholdUuid());
                } else {
                    stmt.bindString(4, "");
                }

                // The empty-string default here is what the pending readers look for.
                // getNonTransmittedReceipts matches transmittedAt = "". A NULL never equals "" in
                // SQL, so a receipt stored with NULL here would never be selected for
                // transmission.
                if (receiptList.get(i).getTransmittedAt() != null) {
                    stmt.bindString(5, receiptList.get(i).getTransmittedAt());
                } else {
                    stmt.bindString(5, "");
                }

                // A receipt without a path keeps NULL here. The full-size and threshold readers
                // require fullSizeImagePath not null, so such a receipt never appears in them.
                if (receiptList.get(i).getFullSizeImagePath() != null) {
                    stmt.bindString(6, receiptList.get(i).getFullSizeImagePath());
                }

                // The three int values are stored as their text, for example a flag of 0 becomes
                // "0". That is the form the full-size and threshold readers bind when they compare
                // these columns with "0".
                stmt.bindString(7, String.valueOf(receiptList.get(i).getFullSizeImageOrientation()));
                stmt.bindString(8, String.valueOf(receiptList.get(i).getFullSizeImageTransmitted()));
                stmt.bindString(9, String.valueOf(receiptList.get(i).getThresholdDone()));

                if (receiptList.get(i).getForced() != null) {
                    stmt.bindString(10, receiptList.get(i).getForced());
                } else {
                    stmt.bindString(10, "");
                }

                // Left NULL when absent. getReceiptsByShopRun copies this column only when it is
                // not NULL.
                if (receiptList.get(i).getReceiptQRCode() != null) {
                    stmt.bindString(11, receiptList.get(i).getReceiptQRCode());
                }

                if (receiptList.get(i).getShopRunId() != null) {
                    stmt.bindString(12, receiptList.get(i).getShopRunId());
                }

                // Runs the insert with whatever parameters are bound for this row.
                stmt.executeInsert();
                // Without this, a parameter skipped for a null field would keep the previous row's
                // value. That value would be written into this receipt instead of NULL.
                stmt.clearBindings();
            }
            // Reached only after every row has been inserted, so the commit covers the whole list.
            database.setTransactionSuccessful();
        } catch (Exception e) {
            // The caller gets no signal of failure. After a rollback the method returns normally
            // as if the batch had been stored.
            e.printStackTrace();
        } finally {
            // Commits if the success mark was set, otherwise rolls back. The statement is closed
            // afterwards only if it was compiled.
            database.endTransaction();
            if (stmt != null) {
                stmt.close();
            }
        }

    }

    /**
     * Returns every receipt whose shopRunId equals the argument. There is no ORDER BY, so the list
     * is in whatever order SQLite yields the rows. Unlike the other readers in this class, it also
     * copies receiptQRCode.
     */
    ArrayList<ReceiptDbData> getReceiptsByShopRun(String shopRunId) {

        SQLiteDatabase database = mDbHelper.getReadableDatabase();
        Cursor cursor;
        String queryString = "select * from "
                + "Receipts" + " where " +
                "shopRunId" +
                " = ?";

        // rawQuery runs outside the try, so an exception here reaches the caller directly, before
        // any transaction is begun.
        cursor = database.rawQuery(queryString, new String[]{shopRunId});
        ArrayList<ReceiptDbData> receipts = new ArrayList<>();
        try {
            // On Android, beginTransaction opens an exclusive transaction, so other writers wait
            // while the rows are mapped. Nothing is written, so committing or rolling back leaves
            // the data unchanged.
            database.beginTransaction();
            // With no matching rows moveToFirst returns false, and the method returns an empty
            // list.
            if (cursor.moveToFirst()) {
                do {
                    ReceiptDbData data = new ReceiptDbData();
                    data.setId(cursor.getInt(cursor.getColumnIndex("_id")));
                    // These columns are copied without a null check. A NULL createdAt or
                    // shopRunId, which insertReceipts stores when those fields are null, reaches
                    // the object as null.
                    data.setCreatedAt(cursor.getString(cursor.getColumnIndex("createdAt")));
                    data.setData(cursor.getString(cursor.getColumnIndex("data")));
                    data.setTransmittedAt(cursor.getString(cursor.getColumnIndex("transmittedAt")));
                    data.setImageUuid(cursor.getString(cursor.getColumnIndex("imageUuid")));
                    data.setShopRunId(cursor.getString(cursor.getColumnIndex("shopRunId")));

                    // Checked first so that a NULL column leaves the object's own default value in
                    // place instead of setting it to null.
                    if (cursor.getString(cursor.getColumnIndex("thresholdUuid")) != null) {
                        data.setThresholdUuid(cursor.getString(cursor.getColumnIndex("thresholdUuid")));
                    }

                    if (cursor.getString(cursor.getColumnIndex("fullSizeImagePath")) != null) {
                        data.setFullSizeImagePath(cursor.getString(cursor.getColumnIndex("fullSizeImagePath")));

                    }

                    // Numeric columns are tested with isNull rather than by value, so a stored
                    // NULL sets nothing at all instead of turning into a number.
                    if (!cursor.isNull(cursor.getColumnIndex("fullSizeImageOrientation"))) {
                        data.setFullSizeImageOrientation(cursor.getInt(cursor.getColumnIndex("fullSizeImageOrientation")));
                    }

                    if (!cursor.isNull(cursor.getColumnIndex("fullSizeImageTransmitted"))) {
                        data.setFullSizeImageTransmitted(cursor.getInt(cursor.getColumnIndex("fullSizeImageTransmitted")));
                    }

                    if (!cursor.isNull(cursor.getColumnIndex("receiptThresholdDone"))) {
                        data.setThresholdDone(cursor.getInt(cursor.getColumnIndex("receiptThresholdDone")));
                    }

                    if (!cursor.isNull(cursor.getColumnIndex("forcedReceipt"))) {
                        data.setForced(cursor.getString(cursor.getColumnIndex("forcedReceipt")));
                    }


                    // The only reader that fills receiptQRCode. Lists from the other readers leave
                    // it at the object's default.
                    if (!cursor.isNull(cursor.getColumnIndex("receiptQRCode"))) {
                        data.setReceiptQRCode(cursor.getString(cursor.getColumnIndex("receiptQRCode")));
                    }

                    receipts.add(data);
                } while (cursor.moveToNext());
            }
            // Marks success for the read-only transaction, so endTransaction commits rather than
            // rolls back.
            database.setTransactionSuccessful();
        } catch (Exception e) {
            // A failure while mapping a row is printed. The method still returns the receipts
            // added before that row.
            e.printStackTrace();
        } finally {
            database.endTransaction();
            // Runs on both success and failure, so the cursor is always released once the loop has
            // started.
            cursor.close();
        }
        return receipts;
    }

    /**
     * Returns receipts in every shop run whose transmittedAt is still the empty string that
     * insertReceipts writes for a missing value. A row leaves this list once setReceiptTransmitted
     * stores a non-empty date in it. receiptQRCode is not copied.
     */
    ArrayList<ReceiptDbData> getNonTransmittedReceipts() {

        SQLiteDatabase database = mDbHelper.getReadableDatabase();
        Cursor cursor;
        String queryString = "select * from "
                + "Receipts" + " where " +
                "transmittedAt" +
                " = ?";

        // Binding "" matches the placeholder insertReceipts writes when transmittedAt is null.
        cursor = database.rawQuery(queryString, new String[]{""});
        ArrayList<ReceiptDbData> receipts = new ArrayList<>();
        try {
            database.beginTransaction();
            if (cursor.moveToFirst()) {
                do {
                    ReceiptDbData data = new ReceiptDbData();
                    data.setId(cursor.getInt(cursor.getColumnIndex("_id")));
                    data.setCreatedAt(cursor.getString(cursor.getColumnIndex("createdAt")));
                    data.setData(cursor.getString(cursor.getColumnIndex("data")));
                    data.setTransmittedAt(cursor.getString(cursor.getColumnIndex("transmittedAt")));
                    data.setImageUuid(cursor.getString(cursor.getColumnIndex("imageUuid")));
                    data.setShopRunId(cursor.getString(cursor.getColumnIndex("shopRunId")));

                    if (cursor.getString(cursor.getColumnIndex("thresholdUuid")) != null) {
                        data.setThresholdUuid(cursor.getString(cursor.getColumnIndex("thresholdUuid")));
                    }

                    if (cursor.getString(cursor.getColumnIndex("fullSizeImagePath")) != null) {
                        data.setFullSizeImagePath(cursor.getString(cursor.getColumnIndex("fullSizeImagePath")));

                    }

                    if (!cursor.isNull(cursor.getColumnIndex("fullSizeImageOrientation"))) {
                        data.setFullSizeImageOrientation(cursor.getInt(cursor.getColumnIndex("fullSizeImageOrientation")));
                    }

                    if (!cursor.isNull(cursor.getColumnIndex("fullSizeImageTransmitted"))) {
                        data.setFullSizeImageTransmitted(cursor.getInt(cursor.getColumnIndex("fullSizeImageTransmitted")));
                    }

                    if (!cursor.isNull(cursor.getColumnIndex("receiptThresholdDone"))) {
                        data.setThresholdDone(cursor.getInt(cursor.getColumnIndex("receiptThresholdDone")));
                    }

                    if (!cursor.isNull(cursor.getColumnIndex("forcedReceipt"))) {
                        data.setForced(cursor.getString(cursor.getColumnIndex("forcedReceipt")));
                    }

                    receipts.add(data);
                } while (cursor.moveToNext());
            }
            database.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            database.endTransaction();
            cursor.close();
        }
        return receipts;
    }


    /**
     * Returns receipts whose own transmittedAt is still "", but only those whose shop run has a
     * ShopRun row with a non-null transmittedAt. For example, a new receipt in run A is left out
     * while ShopRun A has transmittedAt NULL, and is included once that column is set.
     */
    ArrayList<ReceiptDbData> getNonTransmittedReceiptsBackground() {

        SQLiteDatabase database = mDbHelper.getReadableDatabase();
        Cursor cursor;
        // Because the WHERE clause requires ShopRun.transmittedAt is not null, receipts with no
        // matching ShopRun row get NULL there and are dropped. The left join therefore returns the
        // same rows an inner join would.
        String queryString = "select " + "Receipts" + ".* from " +
                "Receipts" +
                " left join " +
                "ShopRun" +
                " on " +
                "Receipts" + "." + "shopRunId" +
                " = " +
                "ShopRun" + "." + "shopRunId" +
                " where " +
                "ShopRun" + "." + "transmittedAt"
                + " is not null " +
                " AND " +
                "Receipts" + "." + "transmittedAt"
                + " = ?";

        // Only Receipts.* is selected, so column names such as transmittedAt in the cursor are the
        // Receipts ones. getColumnIndex below cannot pick up ShopRun.transmittedAt by mistake.
        cursor = database.rawQuery(queryString, new String[]{""});
        ArrayList<ReceiptDbData> receipts = new ArrayList<>();
        try {
            database.beginTransaction();
            if (cursor.moveToFirst()) {
                do {
                    ReceiptDbData data = new ReceiptDbData();
                    data.setId(cursor.getInt(cursor.getColumnIndex("_id")));
                    data.setCreatedAt(cursor.getString(cursor.getColumnIndex("createdAt")));
                    data.setData(cursor.getString(cursor.getColumnIndex("data")));
                    data.setTransmittedAt(cursor.getString(cursor.getColumnIndex("transmittedAt")));
                    data.setImageUuid(cursor.getString(cursor.getColumnIndex("imageUuid")));
                    data.setShopRunId(cursor.getString(cursor.getColumnIndex("shopRunId")));

                    if (cursor.getString(cursor.getColumnIndex("thresholdUuid")) != null) {
                        data.setThresholdUuid(cursor.getString(cursor.getColumnIndex("thresholdUuid")));
                    }

                    if (cursor.getString(cursor.getColumnIndex("fullSizeImagePath")) != null) {
                        data.setFullSizeImagePath(cursor.getString(cursor.getColumnIndex("fullSizeImagePath")));

                    }

                    if (!cursor.isNull(cursor.getColumnIndex("fullSizeImageOrientation"))) {
                        data.setFullSizeImageOrientation(cursor.getInt(cursor.getColumnIndex("fullSizeImageOrientation")));
                    }

                    if (!cursor.isNull(cursor.getColumnIndex("fullSizeImageTransmitted"))) {
                        data.setFullSizeImageTransmitted(cursor.getInt(cursor.getColumnIndex("fullSizeImageTransmitted")));
                    }

                    if (!cursor.isNull(cursor.getColumnIndex("receiptThresholdDone"))) {
                        data.setThresholdDone(cursor.getInt(cursor.getColumnIndex("receiptThresholdDone")));
                    }

                    if (!cursor.isNull(cursor.getColumnIndex("forcedReceipt"))) {
                        data.setForced(cursor.getString(cursor.getColumnIndex("forcedReceipt")));
                    }

                    receipts.add(data);
                } while (cursor.moveToNext());
            }
            database.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            database.endTransaction();
            cursor.close();
        }
        return receipts;
    }

    /**
     * Returns receipts that have a full-size image path, whose full-size flag is still "0", and
     * whose own transmittedAt is still "". Here the path is only tested for not null, so a stored
     * empty path passes, unlike in getReceiptsPendingThreshold.
     */
    ArrayList<ReceiptDbData> getFullSizeNonTransmittedReceipts() {
        SQLiteDatabase database = mDbHelper.getReadableDatabase();
        Cursor cursor;
        String queryString = "select * from "
                + "Receipts" + " where " +
                "fullSizeImagePath" +
                " not null" +
                " and " +
                "fullSizeImageTransmitted" +
                " not null" +
                " and " +
                "fullSizeImageTransmitted" +
                " = ?" +
                " and " +
                "transmittedAt" +
                " == ?";

        // "0" binds to the fullSizeImageTransmitted placeholder and "" to the transmittedAt one.
        // The array order must follow the order of the ? marks in the query.
        cursor = database.rawQuery(queryString, new String[]{"0", ""});
        ArrayList<ReceiptDbData> receipts = new ArrayList<>();
        try {
            database.beginTransaction();
            if (cursor.moveToFirst()) {
                do {
                    ReceiptDbData data = new ReceiptDbData();
                    data.setId(cursor.getInt(cursor.getColumnIndex("_id")));
                    data.setCreatedAt(cursor.getString(cursor.getColumnIndex("createdAt")));
                    data.setData(cursor.getString(cursor.getColumnIndex("data")));
                    data.setTransmittedAt(cursor.getString(cursor.getColumnIndex("transmittedAt")));
                    data.setImageUuid(cursor.getString(cursor.getColumnIndex("imageUuid")));
                    data.setShopRunId(cursor.getString(cursor.getColumnIndex("shopRunId")));

                    if (cursor.getString(cursor.getColumnIndex("thresholdUuid")) != null) {
                        data.setThresholdUuid(cursor.getString(cursor.getColumnIndex("thresholdUuid")));
                    }

                    if (cursor.getString(cursor.getColumnIndex("fullSizeImagePath")) != null) {
                        data.setFullSizeImagePath(cursor.getString(cursor.getColumnIndex("fullSizeImagePath")));

                    }

                    if (!cursor.isNull(cursor.getColumnIndex("fullSizeImageOrientation"))) {
                        data.setFullSizeImageOrientation(cursor.getInt(cursor.getColumnIndex("fullSizeImageOrientation")));
                    }

                    if (!cursor.isNull(cursor.getColumnIndex("fullSizeImageTransmitted"))) {
                        data.setFullSizeImageTransmitted(cursor.getInt(cursor.getColumnIndex("fullSizeImageTransmitted")));
                    }

                    if (!cursor.isNull(cursor.getColumnIndex("receiptThresholdDone"))) {
                        data.setThresholdDone(cursor.getInt(cursor.getColumnIndex("receiptThresholdDone")));
                    }

                    if (!cursor.isNull(cursor.getColumnIndex("forcedReceipt"))) {
                        data.setForced(cursor.getString(cursor.getColumnIndex("forcedReceipt")));
                    }

                    receipts.add(data);
                } while (cursor.moveToNext());
            }
            database.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            database.endTransaction();
            cursor.close();
        }
        return receipts;
    }

    /**
     * Returns receipts whose threshold flag is still "0" and whose fullSizeImagePath is neither
     * NULL nor empty. Whether the receipt or its image has been transmitted plays no part here.
     */
    ArrayList<ReceiptDbData> getReceiptsPendingThreshold() {
        SQLiteDatabase database = mDbHelper.getReadableDatabase();
        Cursor cursor;
        String queryString = "select * from "
                + "Receipts" + " where " +
                "receiptThresholdDone" +
                " not null" +
                " and " +
                "fullSizeImagePath" +
                " not null" +
                " and " +
                "receiptThresholdDone" +
                " = ?" +
                " and " +
                "fullSizeImagePath" +
                " != ?";

        // "0" is compared with receiptThresholdDone and "" with fullSizeImagePath through !=,
        // which removes rows holding an empty path.
        cursor = database.rawQuery(queryString, new String[]{"0", ""});
        ArrayList<ReceiptDbData> receipts = new ArrayList<>();
        try {
            database.beginTransaction();
            if (cursor.moveToFirst()) {
                do {
                    ReceiptDbData data = new ReceiptDbData();
                    data.setId(cursor.getInt(cursor.getColumnIndex("_id")));
                    data.setCreatedAt(cursor.getString(cursor.getColumnIndex("createdAt")));
                    data.setData(cursor.getString(cursor.getColumnIndex("data")));
                    data.setTransmittedAt(cursor.getString(cursor.getColumnIndex("transmittedAt")));
                    data.setImageUuid(cursor.getString(cursor.getColumnIndex("imageUuid")));
                    data.setShopRunId(cursor.getString(cursor.getColumnIndex("shopRunId")));

                    if (cursor.getString(cursor.getColumnIndex("thresholdUuid")) != null) {
                        data.setThresholdUuid(cursor.getString(cursor.getColumnIndex("thresholdUuid")));
                    }

                    if (cursor.getString(cursor.getColumnIndex("fullSizeImagePath")) != null) {
                        data.setFullSizeImagePath(cursor.getString(cursor.getColumnIndex("fullSizeImagePath")));

                    }

                    if (!cursor.isNull(cursor.getColumnIndex("fullSizeImageOrientation"))) {
                        data.setFullSizeImageOrientation(cursor.getInt(cursor.getColumnIndex("fullSizeImageOrientation")));
                    }

                    if (!cursor.isNull(cursor.getColumnIndex("fullSizeImageTransmitted"))) {
                        data.setFullSizeImageTransmitted(cursor.getInt(cursor.getColumnIndex("fullSizeImageTransmitted")));
                    }

                    if (!cursor.isNull(cursor.getColumnIndex("receiptThresholdDone"))) {
                        data.setThresholdDone(cursor.getInt(cursor.getColumnIndex("receiptThresholdDone")));
                    }

                    if (!cursor.isNull(cursor.getColumnIndex("forcedReceipt"))) {
                        data.setForced(cursor.getString(cursor.getColumnIndex("forcedReceipt")));
                    }

                    receipts.add(data);
                } while (cursor.moveToNext());
            }
            database.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            database.endTransaction();
            cursor.close();
        }
        return receipts;
    }

    /**
     * Returns receipts whose full-size flag is still "0" but whose own transmittedAt is already
     * set (not NULL and not ""), limited to shop runs with a non-null ShopRun.transmittedAt. This
     * is the reverse of getFullSizeNonTransmittedReceipts, which requires transmittedAt = "".
     * After setReceiptTransmitted, a receipt moves from that reader to this one once its shop run
     * is marked as transmitted.
     */
    public ArrayList<ReceiptDbData> getFullSizeNonTransmittedReceiptsBackground() {

        SQLiteDatabase database = mDbHelper.getReadableDatabase();
        Cursor cursor;
        String queryString = "select " + "Receipts" + ".* from " +
                "Receipts" +
                " left join " +
                "ShopRun" +
                " on " +
                "Receipts" + "." + "shopRunId" +
                "=" +
                "ShopRun" + "." + "shopRunId" +
                " where " +
                "Receipts" + "." + "fullSizeImagePath" + " not null" +
                " and " +
                "Receipts" + "." + "transmittedAt" +
                " not null" +
                " and " +
                "Receipts" + "." + "fullSizeImageTransmitted" +
                " not null" +
                " and " +
                "ShopRun" + "." + "transmittedAt" +
                " not null" +
                " and " +
                "Receipts" + "." + "fullSizeImageTransmitted" +
                " = ?" +
                " and " +
                "Receipts" + "." + "transmittedAt" +
                " != ?";

        // "0" binds to the fullSizeImageTransmitted test and "" to the transmittedAt != test, in
        // the order the ? marks appear.
        cursor = database.rawQuery(queryString, new String[]{"0", ""});
        ArrayList<ReceiptDbData> receipts = new ArrayList<>();
        try {
            database.beginTransaction();
            if (cursor.moveToFirst()) {
                do {
                    ReceiptDbData data = new ReceiptDbData();
                    data.setId(cursor.getInt(cursor.getColumnIndex("_id")));
                    data.setCreatedAt(cursor.getString(cursor.getColumnIndex("createdAt")));
                    data.setData(cursor.getString(cursor.getColumnIndex("data")));
                    data.setTransmittedAt(cursor.getString(cursor.getColumnIndex("transmittedAt")));
                    data.setImageUuid(cursor.getString(cursor.getColumnIndex("imageUuid")));
                    data.setShopRunId(cursor.getString(cursor.getColumnIndex("shopRunId")));

                    if (cursor.getString(cursor.getColumnIndex("thresholdUuid")) != null) {
                        data.setThresholdUuid(cursor.getString(cursor.getColumnIndex("thresholdUuid")));
                    }

                    if (cursor.getString(cursor.getColumnIndex("fullSizeImagePath")) != null) {
                        data.setFullSizeImagePath(cursor.getString(cursor.getColumnIndex("fullSizeImagePath")));

                    }

                    if (!cursor.isNull(cursor.getColumnIndex("fullSizeImageOrientation"))) {
                        data.setFullSizeImageOrientation(cursor.getInt(cursor.getColumnIndex("fullSizeImageOrientation")));
                    }

                    if (!cursor.isNull(cursor.getColumnIndex("fullSizeImageTransmitted"))) {
                        data.setFullSizeImageTransmitted(cursor.getInt(cursor.getColumnIndex("fullSizeImageTransmitted")));
                    }

                    if (!cursor.isNull(cursor.getColumnIndex("receiptThresholdDone"))) {
                        data.setThresholdDone(cursor.getInt(cursor.getColumnIndex("receiptThresholdDone")));
                    }

                    if (!cursor.isNull(cursor.getColumnIndex("forcedReceipt"))) {
                        data.setForced(cursor.getString(cursor.getColumnIndex("forcedReceipt")));
                    }

                    receipts.add(data);
                } while (cursor.moveToNext());
            }
            database.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            database.endTransaction();
            cursor.close();
        }
        return receipts;
    }

    /**
     * Writes the value of TillRollUtils.getStandardDate() into transmittedAt for the row with this
     * _id. As long as that value is not empty, the row drops out of the transmittedAt = ""
     * readers. An id that matches no row updates nothing and raises no error.
     */
    void setReceiptTransmitted(int receiptId) {
        SQLiteDatabase database = mDbHelper.getWritableDatabase();
        try {
            database.beginTransaction();
            ContentValues values = new ContentValues();
            values.put("transmittedAt", TillRollUtils.getStandardDate());

            // The int id is passed as a string argument and compared with _id.
            database.update("Receipts", values, "_id"
                    + "= ?", new String[]{String.valueOf(receiptId)});
            database.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            database.endTransaction();
        }
    }

    /**
     * Sets the flag to "1". The row then no longer matches the = "0" test in either full-size
     * reader.
     */
    void setFullSizeReceiptTransmitted(int receiptId) {
        SQLiteDatabase database = mDbHelper.getWritableDatabase();
        try {
            database.beginTransaction();
            ContentValues values = new ContentValues();

            values.put("fullSizeImageTransmitted", String.valueOf(1));

            database.update("Receipts", values, "_id"
                    + "= ?", new String[]{String.valueOf(receiptId)});
            database.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            database.endTransaction();
        }
    }

    /**
     * Sets the threshold flag to "1", which removes the row from getReceiptsPendingThreshold.
     */
    void setReceiptThresholded(int receiptId) {
        SQLiteDatabase database = mDbHelper.getWritableDatabase();
        try {
            database.beginTransaction();
            ContentValues values = new ContentValues();

            values.put("receiptThresholdDone", String.valueOf(1));

            database.update("Receipts", values, "_id"
                    + "= ?", new String[]{String.valueOf(receiptId)});
            database.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            database.endTransaction();
        }
    }

    /**
     * A null where clause makes delete remove every row in Receipts, from all shop runs.
     */
    void deleteAllReceipts() {
        SQLiteDatabase database = mDbHelper.getWritableDatabase();
        try {
            database.beginTransaction();
            database.delete("Receipts", null, null);
            database.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            database.endTransaction();
        }
    }

    /**
     * Despite the method name, the id is matched against shopRunId. This deletes every receipt
     * of that shop run in one statement, not a single row by _id.
     */
    void deleteReceiptWithId(String shopRunId) {
        SQLiteDatabase database = mDbHelper.getWritableDatabase();
        try {
            database.beginTransaction();
            // A shopRunId that matches no row deletes nothing. A failure is printed and rolled
            // back, and nothing is reported to the caller.
            database.delete("Receipts", "shopRunId"
                    + "= ?", new String[]{shopRunId});
            database.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            database.endTransaction();
        }
    }
}
