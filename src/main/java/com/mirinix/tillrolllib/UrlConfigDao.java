/*
 * Stores URL configuration rows (type, value, hidden flag) in the UrlConfig table of the shared
 * DbHelper database. One lazily created instance serves all callers. Each method runs inside a
 * transaction and swallows exceptions by printing them. The hidden flag is stored as the text
 * "true" or "false" and parsed back case-insensitively.
 */
package com.mirinix.tillrolllib;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.mirinix.tillrolllib.DataModel.UrlConfigDbData;

import java.util.ArrayList;

class UrlConfigDao {

	private static UrlConfigDao urlConfigDao;
	private final DbHelper mDbHelper;

	private UrlConfigDao(final Context context) {
		mDbHelper = DbHelper.getInstance(context);
	}

	/**
	 * Creates the instance on the first call only; the context passed on later calls is ignored.
	 */
	public static UrlConfigDao getInstance(final Context context) {
		if (urlConfigDao == null) {
			urlConfigDao = new UrlConfigDao(context);
		}
		return urlConfigDao;
	}

	/**
	 * Inserts every row in one transaction; an exception on any row skips
	 * setTransactionSuccessful, so endTransaction rolls back every row of the batch.
	 */
	void insertUrlConfig(ArrayList<UrlConfigDbData> urls) {
		SQLiteDatabase db = mDbHelper.getWritableDatabase();
		String sql = "insert into" + " " + "UrlConfig" + " "
				+ "(" + "Type" + ", "
				+ "Value" + ", " + "Hidden"
				+ ")" + " values " + "(?, ?, ?);";
		SQLiteStatement stmt = null;
		try {
			db.beginTransaction();
			stmt = db.compileStatement(sql);
			for (int i = 0; i < urls.size(); i++) {
				stmt.bindString(1, urls.get(i).getType());
				// When the value is null, parameter 2 is left unbound and, because clearBindings
				// runs after each insert, the row stores NULL.
				if (null != urls.get(i).getValue()) {
					stmt.bindString(2, urls.get(i).getValue());
				}
				// Stores the boolean as the text "true" or "false".
				stmt.bindString(3, String.valueOf(urls.get(i).isHidden()));
				stmt.executeInsert();
				stmt.clearBindings();
			}
			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			db.endTransaction();
			if (stmt != null) {
				stmt.close();
			}
		}
	}

	/**
	 * Loads every row; Hidden is true only for a non-null text equal to "true" ignoring case, and
	 * a NULL Value leaves the model's value unset.
	 */
	ArrayList<UrlConfigDbData> getAllUrlConfig() {
		SQLiteDatabase db = mDbHelper.getReadableDatabase();
		ArrayList<UrlConfigDbData> urlConfigs = new ArrayList<>();
		String sql = "select * from " + "UrlConfig";
		Cursor c = db.rawQuery(sql, null);
		try {
			db.beginTransaction();
			if (c != null && c.moveToFirst()) {
				do {
					UrlConfigDbData url = new UrlConfigDbData();
					url.setType(c.getString(c
							.getColumnIndex("Type")));
					if (null != c.getString(c
							.getColumnIndex("Value"))) {
						url.setValue(c.getString(c
								.getColumnIndex("Value")));
					}
					url.setHidden(null != c.getString(c
							.getColumnIndex("Hidden"))
							&& c.getString(
									c.getColumnIndex("Hidden"))
									.equalsIgnoreCase("true"));
					urlConfigs.add(url);
				} while (c.moveToNext());
			}
			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			db.endTransaction();
			if (null != c) {
				c.close();
			}
		}
		return urlConfigs;
	}

	/**
	 * Never returns null: with no matching row the result is an empty UrlConfigDbData, and with
	 * several matches only the first row is used.
	 */
	UrlConfigDbData getUrlConfig(String urlType) {
		SQLiteDatabase db = mDbHelper.getReadableDatabase();
		UrlConfigDbData url = new UrlConfigDbData();
		String sql = "select * from " + "UrlConfig"
				+ " where " + "Type" + " = ?";
		Cursor c = db.rawQuery(sql, new String[] { urlType });
		try {
			db.beginTransaction();
			if (c != null && c.moveToFirst()) {
				url.setType(c.getString(c
						.getColumnIndex("Type")));
				if (null != c.getString(c
						.getColumnIndex("Value"))) {
					url.setValue(c.getString(c
							.getColumnIndex("Value")));
				}
				url.setHidden(null != c.getString(c
						.getColumnIndex("Hidden"))
						&& c.getString(
								c.getColumnIndex("Hidden"))
								.equalsIgnoreCase("true"));
			}
			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			db.endTransaction();
			if (null != c) {
				c.close();
			}
		}
		return url;
	}

	/**
	 * Deletes every row in UrlConfig; passing a null where clause matches all rows.
	 */
	void deleteUrlConfiguration() {
		SQLiteDatabase db = mDbHelper.getWritableDatabase();
		try {
			db.beginTransaction();
			db.delete("UrlConfig", null, null);
			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			db.endTransaction();
		}
	}
}
