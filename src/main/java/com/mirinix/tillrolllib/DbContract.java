/*
 * Holds the table and column name strings for the local SQLite database, one nested class per
 * table, so that DbHelper's CREATE TABLE and ALTER TABLE statements and any queries use the same
 * spelling. Every nested class implements BaseColumns and so also carries _ID ("_id"), which
 * DbHelper makes each table's INTEGER PRIMARY KEY. Tables relate to one another only through
 * shared value columns such as shopRunId and householdId, because DbHelper declares no foreign
 * keys.
 */
package com.mirinix.tillrolllib;

import android.provider.BaseColumns;

/**
 * These strings become column names inside databases already on devices. Changing one here without
 * a matching ALTER step and version bump in DbHelper.onUpgrade leaves older databases without the
 * column the code now asks for.
 */
class DbContract {

    private static final String ANSWER_ID = "answerId";
    private static final String CREATED_AT = "createdAt";
    private static final String DISPLAY_NAME = "displayName";
    private static final String HOUSEHOLD_ID = "householdId";
    private static final String LIST_NAME = "listName";
    private static final String PERSON_ID = "personId";
    private static final String SHOP_ID = "shopId";
    private static final String SHOP_RUN_ID = "shopRunId";
    private static final String TRANSMITTED_AT = "transmittedAt";
    private static final String UPDATED_AT = "updatedAt";

    /**
     * HH_ID is the same string, householdId, that HouseholdMember and Shop use for their household
     * column.
     */
    static class HouseHoldTable implements BaseColumns{
        public static final String TABLE_HOUSEHOLD = "Household";
        public static final String HH_COUNTRY = "country";
        public static final String HH_ID = "householdId";
        public static final String HH_SERVER = "serverEnvironment";
    }

    static class HouseHoldMemberTable implements BaseColumns{
        public static final String TABLE_HOUSEHOLD_MBR = "HouseholdMember";
        public static final String HH_MBR_CREATED_AT = "createdAt";
        public static final String HH_MBR_DISPLAY_NAME = "displayName";
        public static final String HH_MBR_HID = "householdId";
        /**
         * listName and answerId are part of the fresh-install schema. DbHelper.onUpgrade appends
         * them with ALTER TABLE for databases older than version 10, so in those databases they
         * come after personId.
         */
        public static final String HH_LIST_NAME = "listName";
        public static final String HH_ANSWER_ID = "answerId";
        public static final String HH_MBR_PERSON_ID = "personId";
        public static final String HH_MBR_UPDATED_AT = "updatedAt";
    }

    static class ShopTable implements BaseColumns{
        public static final String TABLE_SHOP = "Shop";
        /**
         * barcodePaddingLength is the only INTEGER column of Shop. Every other Shop column, ids
         * and timestamps included, is created as TEXT.
         */
        public static final String SHOP_BARCODE_PADDING_LENGTH = "barcodePaddingLength";
        public static final String SHOP_CREATED_AT = "createdAt";
        public static final String SHOP_DISPLAY_NAME = "displayName";
        public static final String SHOP_ID = "shopId";
        public static final String SHOP_PREFIX = "prefix";
        public static final String SHOP_UPDATED_AT = "updatedAt";
        public static final String SHOP_HH_ID = "householdId";
        public static final String SHOP_TYPE = "shopType";
        public static final String SHOP_CATEGORY = "shopCategory";
        public static final String SHOP_PERMITTED_BARCODES = "permittedBarCodes";
        public static final String SHOP_PRODUCE_BARCODES = "produceBarcodes";
    }

    /**
     * shopRunId is TEXT here. Purchase, NonPurchase, Receipts and UsageQuestion each have a column
     * with the same name, shopRunId.
     */
    static class ShopRunTable implements BaseColumns{
        public static final String TABLE_SHOP_RUN = "ShopRun";
        public static final String SHOP_RUN_CREATED_AT = "createdAt";
        public static final String SHOP_RUN_TRANSMITTED_AT = "transmittedAt";
        public static final String SHOP_RUN_SHOP_ID = "shopId";
        public static final String SHOP_RUN_PERSON_ID = "personId";
        /**
         * The three skip columns are created as INTEGER because SQLite has no boolean column type.
         */
        public static final String SHOP_RUN_BARCODE_SKIPPED = "isBarcodeSkipped";
        public static final String SHOP_RUN_ID = "shopRunId";
        public static final String SHOP_RUN_FRESH_PRODUCT_SKIPPED = "isFreshProductSkipped";
        public static final String SHOP_RUN_RECEIPT_SKIPPED = "isReceiptSkipped";
        /**
         * totalAmount is declared REAL, which is SQLite's floating-point affinity.
         */
        public static final String SHOP_RUN_TOTAL_AMOUNT = "totalAmount";
        /**
         * The constant name and the stored column name differ: the column is xmlData, and
         * onUpgrade adds it for databases older than version 10.
         */
        public static final String SHOP_RUN_SUPPORTED_XML = "xmlData";
        /**
         * purchaseType is the newest column and is added by the version 12 upgrade step. Rows that
         * existed before that step hold NULL in it.
         */
        public static final String SHOP_RUN_PURCHASE_TYPE = "purchaseType";
    }

    /**
     * fromDate and toDate are created as TEXT, so any ordering or range comparison on them in SQL
     * is a text comparison.
     */
    static class NonPurchasesTable implements BaseColumns{
        public static final String TABLE_NON_PURCHASE = "NonPurchase";
        public static final String NON_PURCHASE_FROM_DATE = "fromDate";
        public static final String NON_PURCHASE_TO_DATE = "toDate";
        public static final String NON_PURCHASE_SHOP_RUN_ID = "shopRunId";
        public static final String NON_PURCHASE_REASON = "reason";

    }

    /**
     * price is REAL and quantity is INTEGER. onUpgrade adds promotionType for databases older than
     * version 3.
     */
    static class PurchasesTable implements BaseColumns{
        public static final String TABLE_PURCHASE = "Purchase";
        public static final String PURCHASE_ARTICLE_CODE = "articleCode";
        public static final String PURCHASE_CREATED_AT = "createdAt";
        public static final String PURCHASE_PRICE = "price";
        public static final String PURCHASE_QUANTITY = "quantity";
        public static final String PURCHASE_SCAN_CODE = "scanCode";
        public static final String PURCHASE_SHOP_RUN_ID = "shopRunId";
        public static final String PURCHASE_TITLE = "title";
        public static final String PURCHASE_BARCODE_TYPE = "barcodeType";
        public static final String PURCHASE_PROMOTION_TYPE = "promotionType";
    }

    /**
     * orientation, transmitted and threshold done are created as INTEGER. All other columns apart
     * from the _id key are TEXT.
     */
    static class ReceiptsTable implements BaseColumns{
        public static final String TABLE_RECEIPTS = "Receipts";
        public static final String RECEIPTS_CREATED_AT = "createdAt";
        public static final String RECEIPTS_TRANSMITTED_AT = "transmittedAt";
        public static final String RECEIPTS_DATA = "data";
        public static final String RECEIPTS_IMAGE_UUID = "imageUuid";
        public static final String RECEIPTS_THRESHOLD_UUID = "thresholdUuid";
        public static final String RECEIPTS_MIME_TYPE = "mimeType";
        public static final String RECEIPTS_FULL_SIZE_IMAGE_PATH = "fullSizeImagePath";
        public static final String RECEIPTS_FULL_SIZE_IMAGE_ORIENTATION = "fullSizeImageOrientation";
        public static final String RECEIPTS_FULL_SIZE_IMAGE_TRANSMITTED = "fullSizeImageTransmitted";
        public static final String RECEIPTS_THRESHOLD_DONE = "receiptThresholdDone";
        public static final String RECEIPTS_FORCED = "forcedReceipt";
        /**
         * onUpgrade adds receiptQRCode for databases older than version 4.
         */
        public static final String RECEIPTS_QR_CODE = "receiptQRCode";
        public static final String RECEIPTS_SHOP_RUN_ID = "shopRunId";

    }

    /**
     * These column strings are capitalised ("Code", "Name"). SQLite matches column names
     * case-insensitively, so a query that spells them in lower case still finds them.
     */
    static class NoScanArticlesTable implements BaseColumns{
        public static final String TABLE_NO_SCAN_ARTICLE = "NoScanArticle";
        public static final String ARTICLE_CODE = "Code";
        public static final String ARTICLE_ICON = "Icon";
        public static final String ARTICLE_NAME = "Name";
        public static final String ARTICLE_CATEGORY = "Category";
    }

    /**
     * onCreate creates this table, and onUpgrade also creates it for version 1 databases, together
     * with NoScanArticle, OrderType and UrlConfig.
     */
    static class FaqTable implements BaseColumns {
        public static final String TABLE_FAQ = "Faq";
        public static final String FAQ_ANSWER = "Answer";
        public static final String FAQ_QUESTION = "Question";
    }

    static class OrderTypeTable implements BaseColumns {
        public static final String TABLE_ORDER_TYPE = "OrderType";
        public static final String ORDER_TYPE_VALUE = "Value";
        public static final String ORDER_TYPE_TEXT = "Text";
    }

    /**
     * Type, Value and Hidden are all created as TEXT, including Hidden.
     */
    static class UrlConfig implements BaseColumns {
        public static final String TABLE_URL_CONFIG = "UrlConfig";
        public static final String URL_CONFIG_TYPE = "Type";
        public static final String URL_CONFIG_VALUE = "Value";
        public static final String URL_CONFIG_HIDDEN = "Hidden";
    }

    /**
     * Rows are tied to a shop run and an article only through the shopRunId and articleCode
     * strings, which are also column names in ShopRun and Purchase.
     */
    static class UsageQuestion implements BaseColumns {
        public static final String TABLE_USAGE_QUESTION = "UsageQuestion";
        public static final String USAGE_QUESTION_ID = "UsageQuestionId";
        public static final String USAGE_ANSWER_ID = "UsageAnswerId";
        public static final String USAGE_ARTICLE_CODE = "articleCode";
        public static final String USAGE_SHOP_RUN_ID = "shopRunId";
        /**
         * The stored column name is exactly this string, letter for letter. Queries should use the
         * constant rather than retyping the name.
         */
        public static final String USAGE_QUESTION_TYPE = "UsageQuestiontType";
        public static final String USAGE_ANSWER_VALUE = "UsageAnswerValue";
    }

}
