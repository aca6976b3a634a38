/*
 * Keeps household members in the HouseholdMember table through the shared DbHelper: batch insert
 * for one household, lookup by list for the household in preferences, rename by person id and full
 * delete. Each method runs inside a transaction that commits only when no exception is thrown;
 * exceptions are printed and swallowed, so a failed insert or update looks the same to the caller
 * as a successful one.
 */
package com.mirinix.tillrolllib;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.mirinix.tillrolllib.DataModel.HouseHoldMemberDbData;

import java.util.ArrayList;

class HouseHoldMemberDao {

    private final DbHelper mDbHelper;
    private static HouseHoldMemberDao sHouseHoldMemberDao;

    private HouseHoldMemberDao(Context context){

        mDbHelper = DbHelper.getInstance(context);
    }

    /**
     * Only the first call's context reaches DbHelper; later calls return the same instance.
     */
    public static HouseHoldMemberDao getInstance(Context appContext){

        if(sHouseHoldMemberDao == null) sHouseHoldMemberDao = new HouseHoldMemberDao(appContext);

        return sHouseHoldMemberDao;
    }

    /**
     * Inserts all members under householdId in one transaction, so either every row is stored
     * or none is. bindString rejects null, so a null display name, list name, answer id or person
     * id aborts the whole batch.
     */
    void insertHouseHoldMembers(ArrayList<HouseHoldMemberDbData> houseHoldMember, String householdId) {

        SQLiteDatabase db = mDbHelper.getWritableDatabase();

        // Column order here fixes the bind indices below: 1 createdAt, 2 updatedAt, 3 displayName,
        // 4 householdId, 5 listName, 6 answerId, 7 personId.
        String insertHouseHoldMemberSql = "insert into" + " " + "HouseholdMember" + " " + "(" + "createdAt" + ", " +
                "updatedAt" + ", " + "displayName" + ", " + "householdId" + ", " +
                "listName" + ", " + "answerId" + ", " +
                "personId" + ")" + " values " + "(?, ?, ?, ?, ?, ?, ?);";

        SQLiteStatement sqLiteStatement = null;
        try {
            db.beginTransaction();

            // Compiled once and reused for every row; only the bound values change.
            sqLiteStatement = db.compileStatement(insertHouseHoldMemberSql);
            int len = houseHoldMember.size();

            for(int i = 0; i < len; i++) {
                // Both timestamps come from the clock at insert time, not from the member data.
                sqLiteStatement.bindString(1, TillRollUtils.getStandardDate());
                sqLiteStatement.bindString(2, TillRollUtils.getStandardDate());
                sqLiteStatement.bindString(3, houseHoldMember.get(i).getDisplayName());
                sqLiteStatement.bindString(4, householdId);
                sqLiteStatement.bindString(5, houseHoldMember.get(i).getListName());
                sqLiteStatement.bindString(6, houseHoldMember.get(i).getAnswerId());
                sqLiteStatement.bindString(7, houseHoldMember.get(i).getPersonId());
                sqLiteStatement.executeInsert();
                // Clears the bound values so nothing from this row carries into the next.
                sqLiteStatement.clearBindings();
            }
            db.setTransactionSuccessful();
        }catch(Exception e){
            e.printStackTrace();
        }finally {
            //End transaction happens here
            db.endTransaction();
            // Closed after the transaction ends; it stays null if beginTransaction or
            // compileStatement threw.
            if (sqLiteStatement != null) {
                sqLiteStatement.close();
            }
        }
    }

    /**
     * Returns the members of the household stored in preferences that belong to listName. The
     * list is empty when nothing matches or reading the rows fails.
     */
    ArrayList<HouseHoldMemberDbData> getAllHouseHoldMembers(String listName) {

        SQLiteDatabase db = mDbHelper.getReadableDatabase();

        ArrayList<HouseHoldMemberDbData> houseHoldMembers = new ArrayList<>();
        // Both columns must match, so a member stored under another household id is not returned
        // even when listName matches.
        String where = "householdId" + "= ?" + " AND " + "listName" + "= ?" + " ";
        String[] whereArgs = new String[]{TillRollPreference.getHhid(), listName};

        // A null column list selects all columns; no ordering is given, so rows come back in
        // SQLite's order.
        Cursor cursor = db.query("HouseholdMember", null, where, whereArgs, null, null, null);

        try {
            db.beginTransaction();

            if(cursor != null && cursor.moveToFirst()) {
                do {
                    HouseHoldMemberDbData houseHoldMemberDbData = new HouseHoldMemberDbData();
                    houseHoldMemberDbData.setDisplayName(cursor.getString(cursor.getColumnIndex("displayName")));
                    houseHoldMemberDbData.setPersonId(cursor.getString(cursor.getColumnIndex("personId")));
                    houseHoldMemberDbData.setAnswerId(cursor.getString(cursor.getColumnIndex("answerId")));
                    // value is filled with personId, not with a separate column.
                    houseHoldMemberDbData.setValue(cursor.getString(cursor.getColumnIndex("personId")));

                    houseHoldMembers.add(houseHoldMemberDbData);

                } while (cursor.moveToNext());
            }

            db.setTransactionSuccessful();
        } catch(Exception e) {

            e.printStackTrace();
        } finally {

            //End transaction happens here
            db.endTransaction();

            if (cursor != null) {
                cursor.close();
            }
        }
        return houseHoldMembers;
    }

    /**
     * Clears the members of all households, not only the one in preferences.
     */
    void deleteAllHouseholdMembers() {

        SQLiteDatabase db = mDbHelper.getWritableDatabase();

        try {

            db.beginTransaction();
            /*No where clause, so every row of the table is deleted.
             */
            db.delete("HouseholdMember", null, null);

            db.setTransactionSuccessful();
        } catch(Exception e) {

            e.printStackTrace();
        } finally{

            //End transaction happens here
            db.endTransaction();
        }
    }

    /**
     * Sets a new displayName and a fresh updatedAt on every row whose personId equals the personId
     * argument, across all households and lists; the personId inside houseHoldMemberDbData is not
     * used.
     */
    void updateHouseholdMember(HouseHoldMemberDbData houseHoldMemberDbData, String personId) {

        SQLiteDatabase db = mDbHelper.getWritableDatabase();
        try{

            db.beginTransaction();
            ContentValues values = new ContentValues();
            values.put("displayName", houseHoldMemberDbData.getDisplayName());
            values.put("updatedAt", TillRollUtils.getStandardDate());

            String where = "personId" +"= ?";
            // String.valueOf turns a null personId into the text null, so the update would then
            // match only rows holding that literal text.
            String[] whereArgs = new String[]{String.valueOf(personId)};

            db.update("HouseholdMember", values, where, whereArgs);

            db.setTransactionSuccessful();
        } catch(Exception e) {

            e.printStackTrace();
        } finally{

            //End transaction happens here
            db.endTransaction();
        }
    }
}
