/*
 * Creates and migrates the SQLite file tillroll.db using the names in DbContract. getInstance
 * lazily builds one shared helper. The first later call to getReadableDatabase or
 * getWritableDatabase makes SQLiteOpenHelper either run onCreate on a new file or run onUpgrade
 * when the stored version is below DB_VERSION_NO. Each add* method builds one CREATE TABLE string
 * with an _id INTEGER PRIMARY KEY followed by its columns, then runs it with execSQL. onCreate
 * always builds the latest shape, so any column added to an add* method also needs an ALTER step
 * in a new onUpgrade block and a raised DB_VERSION_NO.
 */
package com.mirinix.tillrolllib;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * DbHelper, a singleton class that contains the database creation schema and inherits
 * 'SqlLiteOpenHelper' which will be used create/ update database when invoking methods
 * 'getReadableDatabase' or 'getWritableDatabase' positions
 *
 * @see android.database.sqlite.SQLiteOpenHelper#getReadableDatabase
 * @see android.database.sqlite.SQLiteOpenHelper#getWritableDatabase
 */
class DbHelper extends SQLiteOpenHelper {

    /**
     * The file name under the app's database directory. Changing it starts a new, empty database
     * and leaves the old file in place.
     */
    private static final String DB_NAME = "tillroll.db";
    /**
     * SQLiteOpenHelper stores this number in the database's user_version. Raising it runs
     * onUpgrade with the stored number. Lowering it reaches onDowngrade, which this class does not
     * override, so SQLiteOpenHelper's default, which throws an exception, is used.
     */
    private static final int DB_VERSION_NO = 12;//increment DB version .If you desire the database
    //to be recreated every new session, then uninstall and re-run

    private static DbHelper sDbHelperInstance;    //DbHelperInstance

    /**
     * Constructor that internally calls it super method passing the database name and database version
     *
     * @param context The context in which you are running
     */
    private DbHelper(Context context) {
        // The null factory means the default cursor factory. Constructing the helper does not open
        // the file; opening happens on the first database request.
        super(context.getApplicationContext(), DB_NAME, null, DB_VERSION_NO);
    }

    /**
     * a singleton method that enables creation of a single instance of DBhelper class
     *
     * @param context the context in which you are running
     * @return the instance of this clas
     */
    public static synchronized DbHelper getInstance(Context context) {

        /*Use the application context, which will ensure that you
         *  don't accidentally leak an Activity's context.*/
        if (sDbHelperInstance == null) {
            // Because the method is synchronized, two threads making the first call at the same
            // time still create one instance. Every later call ignores its context argument.
            sDbHelperInstance = new DbHelper(context);
        }
        // Every caller gets this same helper, so all of them share its database connection.
        return sDbHelperInstance;
    }

    @Override
    public void onCreate(SQLiteDatabase database) {

        // This runs only when the file has no stored version yet, inside SQLiteOpenHelper's
        // transaction. It creates all twelve tables in their latest shape, including every column
        // onUpgrade adds, so a fresh install never goes through onUpgrade. The call order does not
        // matter because no table references another.
        TillRollUtils.printLog("Database", "DBHELPER ON  CREATE");
        addHouseHoldTable(database);
        addHouseHoldMemberTable(database);
        addNonPurchasesTable(database);
        addPurchasesTable(database);
        addShopTable(database);
        addShopRunTable(database);
        addReceiptsTable(database);
        addNoScanArticleTable(database);
        addFaqTable(database);
        addOrderTypeTable(database);
        addUrlConfigTable(database);
        addUsageQuestionTable(database);
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        // Runs when the stored version is below DB_VERSION_NO, inside SQLiteOpenHelper's
        // transaction. A failing statement therefore rolls back every step and leaves the stored
        // version as it was. The blocks are not else-if: a database passes through every block
        // whose bound is above its old version. From version 3, the <12, <10 and <4 blocks run,
        // adding purchaseType, UsageQuestion, xmlData, listName, answerId and receiptQRCode. From
        // version 1, all five blocks run. Versions 10 and 11 get only purchaseType.
        TillRollUtils.printLog("Database", "DBHELPER ON  UPGRADE - OldVersion:"
                + String.valueOf(oldVersion) + " NewVersion:" + String.valueOf(newVersion));
        // Records the same version pair a second time through generateNoteOnSD, using the context
        // held by TillRollSession rather than one passed to this helper.
        TillRollUtils.generateNoteOnSD(TillRollSession.getContext(), "Database DBHELPER ON  UPGRADE - OldVersion:"
                + String.valueOf(oldVersion) + " NewVersion:" + String.valueOf(newVersion));
        // Blocks run newest first, so for a version 1 database purchaseType is added before the
        // version 2 columns exist. A new block therefore must not rely on a column or table that
        // an older block creates.
        if (oldVersion < 12) {
            // ADD COLUMN without a default gives every existing ShopRun row NULL for purchaseType.
            database.execSQL("ALTER TABLE " + DbContract.ShopRunTable.TABLE_SHOP_RUN +
                    " ADD COLUMN " + DbContract.ShopRunTable.SHOP_RUN_PURCHASE_TYPE + " TEXT");
        }
        if (oldVersion < 10) {
            // Plain CREATE TABLE fails if the table already exists. This relies on UsageQuestion
            // being absent from every database below version 10, and the failure would roll back
            // the whole upgrade.
            addUsageQuestionTable(database);
            // On a database upgraded from below 10, purchaseType was appended by the block above,
            // so xmlData comes after it. A fresh database has xmlData before purchaseType, so code
            // must read these columns by name, not by position.
            database.execSQL("ALTER TABLE " + DbContract.ShopRunTable.TABLE_SHOP_RUN +
                    " ADD COLUMN " + DbContract.ShopRunTable.SHOP_RUN_SUPPORTED_XML + " TEXT");
            database.execSQL("ALTER TABLE " + DbContract.HouseHoldMemberTable.TABLE_HOUSEHOLD_MBR +
                    " ADD COLUMN " + DbContract.HouseHoldMemberTable.HH_LIST_NAME + " TEXT");
            database.execSQL("ALTER TABLE " + DbContract.HouseHoldMemberTable.TABLE_HOUSEHOLD_MBR +
                    " ADD COLUMN " + DbContract.HouseHoldMemberTable.HH_ANSWER_ID + " TEXT");

        }
        // Existing receipts get NULL in receiptQRCode.
        if (oldVersion < 4) {
            database.execSQL("ALTER TABLE " + DbContract.ReceiptsTable.TABLE_RECEIPTS +
                    " ADD COLUMN " + DbContract.ReceiptsTable.RECEIPTS_QR_CODE + " TEXT");
        }

        // Existing purchases get NULL in promotionType.
        if (oldVersion < 3) {
            database.execSQL("ALTER TABLE " + DbContract.PurchasesTable.TABLE_PURCHASE +
                    " ADD COLUMN " + DbContract.PurchasesTable.PURCHASE_PROMOTION_TYPE + " TEXT");
        }

        if (oldVersion < 2) {
            // These four lookup tables are created by the same methods onCreate uses. Editing one
            // of those methods changes fresh and version 1 databases but not databases already at
            // version 2 or above.
            addNoScanArticleTable(database);
            addFaqTable(database);
            addOrderTypeTable(database);
            addUrlConfigTable(database);
            // The six Receipts columns are appended after whatever columns the table already had,
            // and after receiptQRCode, which the version 4 block added just before. Their
            // positions therefore differ from those in addReceiptsTable.
            database.execSQL("ALTER TABLE " + DbContract.ReceiptsTable.TABLE_RECEIPTS +
                    " ADD COLUMN " + DbContract.ReceiptsTable.RECEIPTS_THRESHOLD_UUID + " TEXT");
            database.execSQL("ALTER TABLE " + DbContract.ReceiptsTable.TABLE_RECEIPTS +
                    " ADD COLUMN " + DbContract.ReceiptsTable.RECEIPTS_FULL_SIZE_IMAGE_PATH + " TEXT");
            database.execSQL("ALTER TABLE " + DbContract.ReceiptsTable.TABLE_RECEIPTS +
                    " ADD COLUMN " + DbContract.ReceiptsTable.RECEIPTS_FULL_SIZE_IMAGE_ORIENTATION + " INTEGER");
            database.execSQL("ALTER TABLE " + DbContract.ReceiptsTable.TABLE_RECEIPTS +
                    " ADD COLUMN " + DbContract.ReceiptsTable.RECEIPTS_FULL_SIZE_IMAGE_TRANSMITTED + " INTEGER");
            database.execSQL("ALTER TABLE " + DbContract.ReceiptsTable.TABLE_RECEIPTS +
                    " ADD COLUMN " + DbContract.ReceiptsTable.RECEIPTS_THRESHOLD_DONE + " INTEGER");
            database.execSQL("ALTER TABLE " + DbContract.ReceiptsTable.TABLE_RECEIPTS +
                    " ADD COLUMN " + DbContract.ReceiptsTable.RECEIPTS_FORCED + " TEXT");
            TillRollUtils.printLog("DbHelper", "Receipt table altered");
        }
    }

    /**
     * Also called by onUpgrade for databases below version 10. A column added here would reach
     * fresh installs and databases upgraded from below 10, but not databases already at 10 or 11,
     * unless a new ALTER step adds it.
     */
    private void addUsageQuestionTable(SQLiteDatabase database) {
        StringBuilder stringBuilder;
        // BaseColumns._ID is "_id". As an INTEGER PRIMARY KEY it becomes the SQLite rowid alias
        // and is assigned automatically when an insert leaves it out.
        stringBuilder = new StringBuilder("CREATE TABLE ")
                .append(DbContract.UsageQuestion.TABLE_USAGE_QUESTION).append(" ( ")
                .append(DbContract.UsageQuestion._ID).append(" INTEGER PRIMARY KEY ")
                .append(", ").append(DbContract.UsageQuestion.USAGE_ARTICLE_CODE).append(" TEXT ")
                .append(", ").append(DbContract.UsageQuestion.USAGE_SHOP_RUN_ID).append(" TEXT ")
                .append(", ").append(DbContract.UsageQuestion.USAGE_QUESTION_ID).append(" TEXT ")
                .append(", ").append(DbContract.UsageQuestion.USAGE_QUESTION_TYPE).append(" TEXT ")
                .append(", ").append(DbContract.UsageQuestion.USAGE_ANSWER_VALUE).append(" TEXT ")
                .append(", ").append(DbContract.UsageQuestion.USAGE_ANSWER_ID).append(" TEXT ")
                .append(")");
        // execSQL throws an SQLException if the statement fails, for example when the table
        // already exists.
        database.execSQL(stringBuilder.toString());

    }

    /**
     * Add HouseHold relevant columns to the table
     *
     * @param database The database to which the HouseHold table is to be added
     */
    private void addHouseHoldTable(SQLiteDatabase database) {

        StringBuilder stringBuilder;
        // country, householdId and serverEnvironment are all TEXT, and nothing here limits the
        // table to one row.
        stringBuilder = new StringBuilder("CREATE TABLE ")
                .append(DbContract.HouseHoldTable.TABLE_HOUSEHOLD).append(" ( ")
                .append(DbContract.HouseHoldTable._ID).append(" INTEGER PRIMARY KEY ")
                .append(", ").append(DbContract.HouseHoldTable.HH_COUNTRY).append(" TEXT ")
                .append(", ").append(DbContract.HouseHoldTable.HH_ID).append(" TEXT ")
                .append(", ").append(DbContract.HouseHoldTable.HH_SERVER).append(" TEXT ")
                .append(")");
        database.execSQL(stringBuilder.toString());
    }

    /**
     * Add HouseHoldMember relevant columns to the table
     *
     * @param database The database to which the HouseHoldMember table is to be added
     */
    private void addHouseHoldMemberTable(SQLiteDatabase database) {

        StringBuilder stringBuilder;
        // In a fresh database listName and answerId come before personId. Databases upgraded from
        // below version 10 have them after personId, so look columns up by name.
        stringBuilder = new StringBuilder("CREATE TABLE ")
                .append(DbContract.HouseHoldMemberTable.TABLE_HOUSEHOLD_MBR).append(" ( ")
                .append(DbContract.HouseHoldMemberTable._ID).append(" INTEGER PRIMARY KEY ")
                .append(", ").append(DbContract.HouseHoldMemberTable.HH_MBR_CREATED_AT).append(" TEXT ")
                .append(", ").append(DbContract.HouseHoldMemberTable.HH_MBR_UPDATED_AT).append(" TEXT ")
                .append(", ").append(DbContract.HouseHoldMemberTable.HH_MBR_DISPLAY_NAME).append(" TEXT ")
                .append(", ").append(DbContract.HouseHoldMemberTable.HH_MBR_HID).append(" TEXT ")
                .append(", ").append(DbContract.HouseHoldMemberTable.HH_LIST_NAME).append(" TEXT ")
                .append(", ").append(DbContract.HouseHoldMemberTable.HH_ANSWER_ID).append(" TEXT ")
                .append(", ").append(DbContract.HouseHoldMemberTable.HH_MBR_PERSON_ID).append(" TEXT ")
                .append(")");
        database.execSQL(stringBuilder.toString());
    }

    /**
     * Add shop relevant columns to the table
     *
     * @param database The database to which the shop table is to be added
     */
    private void addShopTable(SQLiteDatabase database) {
        StringBuilder stringBuilder;
        // No column is UNIQUE or NOT NULL, so duplicate shopId rows are not stopped by the schema.
        stringBuilder = new StringBuilder("CREATE TABLE ")
                .append(DbContract.ShopTable.TABLE_SHOP).append(" ( ")
                .append(DbContract.ShopTable._ID).append(" INTEGER PRIMARY KEY ")
                .append(", ").append(DbContract.ShopTable.SHOP_BARCODE_PADDING_LENGTH).append(" INTEGER ")
                .append(", ").append(DbContract.ShopTable.SHOP_CREATED_AT).append(" TEXT ")
                .append(", ").append(DbContract.ShopTable.SHOP_DISPLAY_NAME).append(" TEXT ")
                .append(", ").append(DbContract.ShopTable.SHOP_ID).append(" TEXT ")
                .append(", ").append(DbContract.ShopTable.SHOP_PERMITTED_BARCODES).append(" TEXT ")
                .append(", ").append(DbContract.ShopTable.SHOP_UPDATED_AT).append(" TEXT ")
                .append(", ").append(DbContract.ShopTable.SHOP_PREFIX).append(" TEXT ")
                .append(", ").append(DbContract.ShopTable.SHOP_HH_ID).append(" TEXT ")
                .append(", ").append(DbContract.ShopTable.SHOP_TYPE).append(" TEXT ")
                .append(", ").append(DbContract.ShopTable.SHOP_CATEGORY).append(" TEXT ")
                .append(", ").append(DbContract.ShopTable.SHOP_PRODUCE_BARCODES).append(" TEXT ")
                .append(")");
        database.execSQL(stringBuilder.toString());
    }

    /**
     * Add shop-run relevant columns to the table
     *
     * @param database The database to which the shop-run table is to be added
     */
    private void addShopRunTable(SQLiteDatabase database) {
        StringBuilder stringBuilder;
        // Ids and timestamps are TEXT, totalAmount is REAL and the three skip flags are INTEGER.
        // xmlData and purchaseType are also added through onUpgrade for older databases.
        stringBuilder = new StringBuilder("CREATE TABLE ")
                .append(DbContract.ShopRunTable.TABLE_SHOP_RUN).append(" ( ")
                .append(DbContract.ShopRunTable._ID).append(" INTEGER PRIMARY KEY ")
                .append(", ").append(DbContract.ShopRunTable.SHOP_RUN_CREATED_AT).append(" TEXT ")
                .append(", ").append(DbContract.ShopRunTable.SHOP_RUN_TRANSMITTED_AT).append(" TEXT ")
                .append(", ").append(DbContract.ShopRunTable.SHOP_RUN_ID).append(" TEXT ")
                .append(", ").append(DbContract.ShopRunTable.SHOP_RUN_SHOP_ID).append(" TEXT ")
                .append(", ").append(DbContract.ShopRunTable.SHOP_RUN_PERSON_ID).append(" TEXT ")
                .append(", ").append(DbContract.ShopRunTable.SHOP_RUN_TOTAL_AMOUNT).append(" REAL ")
                .append(", ").append(DbContract.ShopRunTable.SHOP_RUN_BARCODE_SKIPPED).append(" INTEGER ")
                .append(", ").append(DbContract.ShopRunTable.SHOP_RUN_FRESH_PRODUCT_SKIPPED).append(" INTEGER ")
                .append(", ").append(DbContract.ShopRunTable.SHOP_RUN_RECEIPT_SKIPPED).append(" INTEGER ")
                .append(", ").append(DbContract.ShopRunTable.SHOP_RUN_SUPPORTED_XML).append(" TEXT ")
                .append(", ").append(DbContract.ShopRunTable.SHOP_RUN_PURCHASE_TYPE).append(" TEXT ")
                .append(")");
        database.execSQL(stringBuilder.toString());
    }

    /**
     * Add non-purchase relevant columns to the table
     *
     * @param database The database to which the non-purchase table is to be added
     */
    private void addNonPurchasesTable(SQLiteDatabase database) {
        StringBuilder stringBuilder;
        // shopRunId comes last here and has no constraint, so NonPurchase rows are linked to a
        // shop run only by equal text values.
        stringBuilder = new StringBuilder("CREATE TABLE ")
                .append(DbContract.NonPurchasesTable.TABLE_NON_PURCHASE).append(" ( ")
                .append(DbContract.NonPurchasesTable._ID).append(" INTEGER PRIMARY KEY ")
                .append(", ").append(DbContract.NonPurchasesTable.NON_PURCHASE_FROM_DATE).append(" TEXT ")
                .append(", ").append(DbContract.NonPurchasesTable.NON_PURCHASE_TO_DATE).append(" TEXT ")
                .append(", ").append(DbContract.NonPurchasesTable.NON_PURCHASE_REASON).append(" TEXT ")
                .append(", ").append(DbContract.NonPurchasesTable.NON_PURCHASE_SHOP_RUN_ID).append(" TEXT ")
                .append(")");
        database.execSQL(stringBuilder.toString());
    }

    /**
     * Add purchase relevant columns to the table
     *
     * @param database The database to which the purchase table is to be added
     */
    private void addPurchasesTable(SQLiteDatabase database) {
        StringBuilder stringBuilder;
        // promotionType is last both here and in databases upgraded from below version 3, because
        // ALTER TABLE also appends it at the end.
        stringBuilder = new StringBuilder("CREATE TABLE ")
                .append(DbContract.PurchasesTable.TABLE_PURCHASE).append(" ( ")
                .append(DbContract.PurchasesTable._ID).append(" INTEGER PRIMARY KEY ")
                .append(", ").append(DbContract.PurchasesTable.PURCHASE_ARTICLE_CODE).append(" TEXT ")
                .append(", ").append(DbContract.PurchasesTable.PURCHASE_CREATED_AT).append(" TEXT ")
                .append(", ").append(DbContract.PurchasesTable.PURCHASE_PRICE).append(" REAL ")
                .append(", ").append(DbContract.PurchasesTable.PURCHASE_QUANTITY).append(" INTEGER ")
                .append(", ").append(DbContract.PurchasesTable.PURCHASE_SCAN_CODE).append(" TEXT ")
                .append(", ").append(DbContract.PurchasesTable.PURCHASE_TITLE).append(" TEXT ")
                .append(", ").append(DbContract.PurchasesTable.PURCHASE_BARCODE_TYPE).append(" TEXT ")
                .append(", ").append(DbContract.PurchasesTable.PURCHASE_SHOP_RUN_ID).append(" TEXT ")
                .append(", ").append(DbContract.PurchasesTable.PURCHASE_PROMOTION_TYPE).append(" TEXT ")
                .append(")");
        database.execSQL(stringBuilder.toString());
    }

    /**
     * Add receipt relevant columns to the table
     *
     * @param database The database to which the receipt table is to be added
     */
    private void addReceiptsTable(SQLiteDatabase database) {
        StringBuilder stringBuilder;
        // receiptQRCode and the six columns from the version 2 step also arrive through onUpgrade
        // on older databases. Their positions there differ from this order, so receipts should be
        // read by column name.
        stringBuilder = new StringBuilder("CREATE TABLE ")
                .append(DbContract.ReceiptsTable.TABLE_RECEIPTS).append(" ( ")
                .append(DbContract.ReceiptsTable._ID).append(" INTEGER PRIMARY KEY ")
                .append(", ").append(DbContract.ReceiptsTable.RECEIPTS_CREATED_AT).append(" TEXT ")
                .append(", ").append(DbContract.ReceiptsTable.RECEIPTS_TRANSMITTED_AT).append(" TEXT ")
                .append(", ").append(DbContract.ReceiptsTable.RECEIPTS_DATA).append(" TEXT ")
                .append(", ").append(DbContract.ReceiptsTable.RECEIPTS_IMAGE_UUID).append(" TEXT ")
                .append(", ").append(DbContract.ReceiptsTable.RECEIPTS_THRESHOLD_UUID).append(" TEXT ")
                .append(", ").append(DbContract.ReceiptsTable.RECEIPTS_MIME_TYPE).append(" TEXT ")
                .append(", ").append(DbContract.ReceiptsTable.RECEIPTS_FULL_SIZE_IMAGE_PATH).append(" TEXT ")
                .append(", ").append(DbContract.ReceiptsTable.RECEIPTS_FULL_SIZE_IMAGE_ORIENTATION).append(" INTEGER ")
                .append(", ").append(DbContract.ReceiptsTable.RECEIPTS_FULL_SIZE_IMAGE_TRANSMITTED).append(" INTEGER ")
                .append(", ").append(DbContract.ReceiptsTable.RECEIPTS_THRESHOLD_DONE).append(" INTEGER ")
                .append(", ").append(DbContract.ReceiptsTable.RECEIPTS_FORCED).append(" TEXT ")
                .append(", ").append(DbContract.ReceiptsTable.RECEIPTS_QR_CODE).append(" TEXT ")
                .append(", ").append(DbContract.ReceiptsTable.RECEIPTS_SHOP_RUN_ID).append(" TEXT ")
                .append(")");
        database.execSQL(stringBuilder.toString());
    }

    /**
     * Add no-scan articles relevant columns to the table
     *
     * @param database The database to which the no-scan articles table is to be added
     */
    private void addNoScanArticleTable(SQLiteDatabase database) {
        StringBuilder stringBuilder;
        // Also called by onUpgrade for version 1 databases. Changes here need their own ALTER step
        // to reach databases that already have the table.
        stringBuilder = new StringBuilder("CREATE TABLE ")
                .append(DbContract.NoScanArticlesTable.TABLE_NO_SCAN_ARTICLE).append(" ( ")
                .append(DbContract.NoScanArticlesTable._ID).append(" INTEGER PRIMARY KEY ")
                .append(", ").append(DbContract.NoScanArticlesTable.ARTICLE_CODE).append(" TEXT ")
                .append(", ").append(DbContract.NoScanArticlesTable.ARTICLE_ICON).append(" TEXT ")
                .append(", ").append(DbContract.NoScanArticlesTable.ARTICLE_NAME).append(" TEXT ")
                .append(", ").append(DbContract.NoScanArticlesTable.ARTICLE_CATEGORY).append(" TEXT ")
                .append(")");
        database.execSQL(stringBuilder.toString());
    }

    /**
     * Question and Answer are plain TEXT columns, created here and by the version 1 upgrade step.
     */
    private void addFaqTable(SQLiteDatabase database) {
        StringBuilder stringBuilder;
        stringBuilder = new StringBuilder("CREATE TABLE ")
                .append(DbContract.FaqTable.TABLE_FAQ).append(" ( ")
                .append(DbContract.FaqTable._ID).append(" INTEGER PRIMARY KEY ")
                .append(", ").append(DbContract.FaqTable.FAQ_ANSWER).append(" TEXT ")
                .append(", ").append(DbContract.FaqTable.FAQ_QUESTION).append(" TEXT ")
                .append(")");
        database.execSQL(stringBuilder.toString());
    }

    /**
     * Value and Text are both TEXT, so any numeric value stored in Value compares as text in SQL.
     */
    private void addOrderTypeTable(SQLiteDatabase database) {
        StringBuilder stringBuilder;
        stringBuilder = new StringBuilder("CREATE TABLE ")
                .append(DbContract.OrderTypeTable.TABLE_ORDER_TYPE).append(" ( ")
                .append(DbContract.OrderTypeTable._ID).append(" INTEGER PRIMARY KEY ")
                .append(", ").append(DbContract.OrderTypeTable.ORDER_TYPE_VALUE).append(" TEXT ")
                .append(", ").append(DbContract.OrderTypeTable.ORDER_TYPE_TEXT).append(" TEXT ")
                .append(")");
        database.execSQL(stringBuilder.toString());
    }

    private void addUrlConfigTable(SQLiteDatabase database) {
        StringBuilder stringBuilder;
        // Hidden is created as TEXT, not INTEGER. SQL comparisons on it therefore depend on how
        // its writers store it.
        stringBuilder = new StringBuilder("CREATE TABLE ")
                .append(DbContract.UrlConfig.TABLE_URL_CONFIG).append(" ( ")
                .append(DbContract.UrlConfig._ID).append(" INTEGER PRIMARY KEY ")
                .append(", ").append(DbContract.UrlConfig.URL_CONFIG_TYPE).append(" TEXT ")
                .append(", ").append(DbContract.UrlConfig.URL_CONFIG_VALUE).append(" TEXT ")
                .append(", ").append(DbContract.UrlConfig.URL_CONFIG_HIDDEN).append(" TEXT ")
                .append(")");
        database.execSQL(stringBuilder.toString());
    }
}
