/*
 * Stores and reads FAQ question and answer pairs in the Faq table through the shared DbHelper. One
 * lazily built instance serves every caller, and each method opens its database handle per call
 * and wraps its work in a transaction. Failures inside that transaction are printed and not
 * thrown, so a caller gets no signal that an insert or delete was rolled back.
 */
package com.mirinix.tillrolllib;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.mirinix.tillrolllib.DataModel.FaqDbData;

import java.util.ArrayList;

class FaqDao {

    private final DbHelper mDbHelper;

    private static FaqDao sFaqDao = null;

    /**
     * The instance is built on the first call only; later calls return it and ignore the context
     * they pass.
     */
    public static FaqDao getInstance(Context context) {
        if (sFaqDao == null) {
            sFaqDao = new FaqDao(context);
        }
        return sFaqDao;
    }

    /**
     * The helper from DbHelper.getInstance serves both the read path and the write paths.
     */
    private FaqDao(Context context) {
        mDbHelper = DbHelper.getInstance(context);
    }

    void insertFaq(ArrayList<FaqDbData> faqDbData) {
        SQLiteDatabase db = mDbHelper.getWritableDatabase();
        // The statement is compiled once, then rebound and executed for each row, so the SQL is
        // parsed only once per batch.
        String sql = "insert into" + " " + "Faq" + " " + "(" + "Question" + ", " + "Answer" + ")" + " values " + "(?, ?);";
        SQLiteStatement insert = null;
        try {
            // All rows go in one transaction. Any exception skips setTransactionSuccessful, so
            // endTransaction rolls back the whole batch, and the error is only printed. A null
            // question or answer, which bindString rejects, is stored as "". An empty list
            // commits nothing.
            db.beginTransaction();
            insert = db.compileStatement(sql);
            for (int idx = 0; idx < faqDbData.size(); idx++) {
                insert.bindString(1, faqDbData.get(idx).getQuestion() != null ? faqDbData.get(idx).getQuestion() : "");
                insert.bindString(2, faqDbData.get(idx).getAnswer() != null ? faqDbData.get(idx).getAnswer() : "");
                insert.executeInsert();
                insert.clearBindings();
            }
            db.setTransactionSuccessful();
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            db.endTransaction();
            if (insert != null) {
                insert.close();
            }
        }
    }

    ArrayList<FaqDbData> getFaq() {
        SQLiteDatabase db = mDbHelper.getReadableDatabase();
        ArrayList<FaqDbData> faqList = new ArrayList<>();
        String selectQuery = "select * from " + "Faq";
        // The query runs before the try, so an error from rawQuery reaches the caller instead of
        // being printed.
        Cursor cursor = db.rawQuery(selectQuery, null);

        try {
            db.beginTransaction();
            // An empty table makes moveToFirst return false and gives an empty list; an error
            // partway through the loop returns the rows read so far.
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    FaqDbData faqItem = new FaqDbData();
                    // Columns are looked up by name, since select * fixes no column order.
                    faqItem.setQuestion(cursor.getString(cursor.getColumnIndex("Question")));
                    faqItem.setAnswer(cursor.getString(cursor.getColumnIndex("Answer")));
                    faqList.add(faqItem);
                } while (cursor.moveToNext());

            }
            db.setTransactionSuccessful();
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            db.endTransaction();
            if (cursor != null) {
                cursor.close();
            }
        }
        return faqList;
    }

    void deleteAllFaq() {
        SQLiteDatabase db = mDbHelper.getWritableDatabase();
        try {
            db.beginTransaction();
            // A null where clause deletes every row in Faq.
            db.delete("Faq", null, null);
            db.setTransactionSuccessful();
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            db.endTransaction();
        }
    }

}
