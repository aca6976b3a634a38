/*
 * Stores the no-scan article list in the NoScanArticle table and reads it back, through one lazily
 * created instance that holds the shared DbHelper. Inserting binds each object's code, icon, name
 * and category in turn. Reading maps every row back to a NoScanArticlesDbData with the same four
 * columns, and deleting clears the table. Each method runs in its own transaction and catches and
 * prints any exception, so callers get no error signal.
 */
package com.mirinix.tillrolllib;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.mirinix.tillrolllib.DataModel.NoScanArticlesDbData;

import java.util.ArrayList;

class NoScanArticleDao {
  private final DbHelper mDbHelper;

  private static NoScanArticleDao sNoScanArticleDao;

  private NoScanArticleDao(Context context) {
    mDbHelper = DbHelper.getInstance(context);
  }

  /**
   * Creates the instance on the first call only; the context passed on later calls is not used.
   */
  public static NoScanArticleDao getInstance(Context context) {
    if (sNoScanArticleDao == null) {
      sNoScanArticleDao = new NoScanArticleDao(context);
    }

    return sNoScanArticleDao;
  }


  /**
   * Inserts a list of noscan articles
   *
   * @param noScanArticlesInList holds list of noscan articles objects
   */

  void insertNoScanArticles(ArrayList<NoScanArticlesDbData> noScanArticlesInList) {
    SQLiteDatabase db = mDbHelper.getWritableDatabase();
    SQLiteStatement statement = null;


    // The column order here fixes the bind indexes 1 to 4 used in the loop below.
    String insertnoScanArticleSql = "insert into" + " " + "NoScanArticle" + " "
        + "("
        + "Code"
        + ", " + "Icon"
        + ", " + "Name"
        + ", " + "Category"
        + ")"
        + " values "
        + "(?, ?, ?, ?);";


    try {
      db.beginTransaction();

      // Compiled once and reused for every row; clearBindings resets the four parameters before
      // the next row.
      statement = db.compileStatement(insertnoScanArticleSql);
      for(int i=0; i < noScanArticlesInList.size(); i++) {
        // Android's bindString throws on a null value, so one article with a null field rolls back
        // the whole batch.
        statement.bindString(1, noScanArticlesInList.get(i).getArticleCode());
        statement.bindString(2, noScanArticlesInList.get(i).getArticleIcon());
        statement.bindString(3, noScanArticlesInList.get(i).getArticleName());
        statement.bindString(4, noScanArticlesInList.get(i).getArticleCategory());
        statement.executeInsert();
        statement.clearBindings();
      }


      db.setTransactionSuccessful();

    } catch (Exception e) {
      e.printStackTrace();
    } finally {
      // Commits only when setTransactionSuccessful was reached; otherwise every row inserted in
      // this call is discarded.
      db.endTransaction();
      if (statement != null) {
        statement.close();
      }
    }
  }



  /**
   * Gets all of the noscan articles.
   *
   * @return arraylist of noscan articles
   */
  ArrayList<NoScanArticlesDbData> getNoScanArticles() {
    SQLiteDatabase db = mDbHelper.getReadableDatabase();
    ArrayList<NoScanArticlesDbData> objectArray = new ArrayList<>();

    String noScanArticleSql = "select * from " + "NoScanArticle";

    Cursor c = db.rawQuery(noScanArticleSql, null);
    try {
      db.beginTransaction();

      if (c != null) {
        if (c.moveToFirst()) {
          do {
            NoScanArticlesDbData noScanArticle = new NoScanArticlesDbData();
            noScanArticle.setArticleCode(
                c.getString(c.getColumnIndex("Code")));
            noScanArticle.setArticleIcon(
                c.getString(c.getColumnIndex("Icon")));
            noScanArticle.setArticleName(
                c.getString(c.getColumnIndex("Name")));
            noScanArticle.setArticleCategory(
                c.getString(c.getColumnIndex("Category")));
            objectArray.add(noScanArticle);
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
    // Empty when the table has no rows; after an exception it holds the rows mapped before it.
    return objectArray;
  }

  /**
   * Deletes all noScanArticle objects from the database
   */
  void deleteAllNoScanArticles() {
    SQLiteDatabase db = mDbHelper.getWritableDatabase();

    try {
      db.beginTransaction();
      // A null where clause removes every row.
      db.delete("NoScanArticle", null, null);
      db.setTransactionSuccessful();
    } catch (Exception e) {
      e.printStackTrace();
    } finally {
      db.endTransaction();
    }
  }
}
