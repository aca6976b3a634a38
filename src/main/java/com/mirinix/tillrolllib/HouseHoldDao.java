/*
 * Stores one household record (id, country, server environment) in the Household table through the
 * shared DbHelper, and reads or deletes it. Every method wraps its work in a transaction that is
 * committed only when no exception occurs; exceptions are printed and swallowed, so callers get no
 * error signal.
 */
package com.mirinix.tillrolllib;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.mirinix.tillrolllib.DataModel.HouseholdDbData;

class HouseHoldDao {

    private final DbHelper mDbHelper;
    /**
     * Lazily created by getInstance and shared by all callers.
     */
    private static HouseHoldDao sHouseHoldDao;


    private HouseHoldDao(Context context){

        mDbHelper = DbHelper.getInstance(context);
    }

    /**
     * The context of the first call builds the DbHelper; contexts passed later are ignored.
     */
    public static HouseHoldDao getInstance(Context appContext){

        if(sHouseHoldDao == null) sHouseHoldDao = new HouseHoldDao(appContext);

        return sHouseHoldDao;
    }

    void insertHouseHold(HouseholdDbData householdDbData){

        SQLiteDatabase db = mDbHelper.getWritableDatabase();

        try{

            //start the transaction here
            db.beginTransaction();

            ContentValues contentValues = new ContentValues();
            contentValues.put("householdId", householdDbData.getHhId());
            contentValues.put("country", householdDbData.getCountry());
            contentValues.put("serverEnvironment", householdDbData.getServerEnvironment());
            // SQLiteDatabase.insert returns -1 on failure rather than throwing, so the transaction
            // is still marked successful.
            db.insert("Household", null, contentValues);
            db.setTransactionSuccessful();

        }catch(Exception e){
            e.printStackTrace();
        }finally{
            //End transaction happens here
            db.endTransaction();
        }

    }


    /**
     * Returns the first row only, or null when the table is empty or reading fails;
     * insertHouseHold does not clear older rows, so with several rows the result depends on
     * SQLite's row order.
     */
    HouseholdDbData getHouseHold(){

        SQLiteDatabase db = mDbHelper.getReadableDatabase();
        HouseholdDbData houseHold = null;

        String query = "select * from " + "Household";
        Cursor cursor = db.rawQuery(query, null);

        try{

            db.beginTransaction();

            if(cursor != null && cursor.moveToFirst()){

                houseHold = new HouseholdDbData();
                houseHold.setHhId(cursor.getString(cursor.getColumnIndex("householdId")));
                houseHold.setCountry(cursor.getString(cursor.getColumnIndex("country")));
                houseHold.setServerEnvironment(cursor.getString(cursor.getColumnIndex("serverEnvironment")));

            }
            db.setTransactionSuccessful();
        }catch(Exception e){
            e.printStackTrace();

        }
        //making sure cursor is closed
        finally{
            //Ends the transaction even if an exception happens
            db.endTransaction();
            if(cursor != null)
                cursor.close();
        }

        return houseHold;
    }

    void deleteHousehold(){

        SQLiteDatabase db = mDbHelper.getWritableDatabase();

        try{
            db.beginTransaction();
            // A null where clause deletes every household row.
            db.delete("Household", null, null);
            db.setTransactionSuccessful();
        }catch(Exception e){
            e.printStackTrace();

        }finally{
            //End transaction happens here
            db.endTransaction();
        }

    }
}
