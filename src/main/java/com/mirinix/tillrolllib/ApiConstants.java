/*
 * Holds the string constants the library shares: REST endpoint paths, JSON and query parameter
 * keys, XML element and attribute names for the Simple XML model classes, fixed request values,
 * environment names and base URLs. Every field except CURRENT_ENVIRONMENT is static final with a
 * literal or constant initializer. That makes them compile-time constants, which is why the
 * Retrofit and Simple XML annotations in this library can take them as arguments.
 * CURRENT_ENVIRONMENT is the only mutable field and starts as the production environment name. The
 * class is package-private, so only code in this package can read these values.
 */
package com.mirinix.tillrolllib;

/**
 * Class to define all the required names, urls, params, strings and variables.
 */
class ApiConstants {

    // API endpoints
    public static final String API_ARTICLE_SEARCH = "/";

    /**
     * Path for BarcooRestServices' single GET request, with the search parameters sent as a query
     * map.
     */
    public static final String API_BARCOO_SEARCH = "/search/select";

    public static final String API_GET_UPDATE_DESCRIPTOR = "/GetUpdateDescriptor";

    public static final String API_GET_RESOURCE = "/GetResource";

    public static final String API_SEND_DATA = "/SendData";

    public static final String API_SEND_BINARY = "/SendBinary";

    public static final String API_SEND_IMAGE = "/SendImage";

    public static final String API_DO_CONNECT = "/DoConnect";

    public static final String API_DO_DISCONNECT = "/DoDisconnect";

    /**
     * Key names in this block are sent or read as written, and server key matching is
     * case-sensitive.
     */
    public static final String PARAM_DEVTOKEN = "deviceToken";

    public static final String PARAM_MOBILE_TYPE = "mobileType";

    public static final String PARAM_RESPONSE = "response";

    /**
     * JSON key mapped to the docs array in BarcooSearchResponseObject.
     */
    public static final String PARAM_DOCS = "docs";

    /**
     * JSON key mapped to the numberFound int in BarcooSearchResponseObject; when the key is
     * absent, Gson leaves the int at 0.
     */
    public static final String PARAM_NUMBER_FOUND = "numFound";

    public static final String PARAM_CURR_VERSION = "current_version";

    public static final String PARAM_ID = "id";

    public static final String PARAM_TIME = "time";

    public static final String PARAM_NAME = "name";

    public static final String PARAM_GROUP = "group";

    public static final String PARAM_VERSION = "version";

    public static final String PARAM_RESOURCES = "resources";

    public static final String PARAM_COMTYPE = "comtype";

    // Data constants
    public static final String PARAM_DEVID = "devid";

    /**
     * The device keys in this block go with DEVICE_STATE and the other request values further
     * down.
     */
    public static final String PARAM_DEVTYPE = "devtype";

    public static final String PARAM_DEVSTATE = "devstate";

    public static final String PARAM_HHID = "hhid";

    public static final String PARAM_COMID = "comid";

    public static final String PARAM_FILENAME = "filename";

    public static final String PARAM_COMPRESSED = "compressed";

    public static final String PARAM_CHECKSUM = "checksum";

    public static final String PARAM_COUNTRY = "country";

    public static final String PARAM_TYPE = "type";

    public static final String PARAM_TITLE = "title";

    // Article Constants

    public static final String PARAM_ARTICLE_SCAN_CODE = "q";

    /**
     * The article keys share their literals with the Barcoo keys: "q", "prefix" and "pins" appear
     * in both blocks.
     */
    public static final String PARAM_ARTICLE_PREFIX = "prefix";

    /**
     * The article query key has the literal "type", the same as PARAM_TYPE.
     */
    public static final String PARAM_ARTICLE_QUERY = "type";

    public static final String PARAM_ARTICLE_PINS = "pins";

    // Barcoo Constants
    public static final String PARAM_BARCOO_SCAN_CODE = "q";

    public static final String PARAM_BARCOO_PREFIX = "prefix";

    /**
     * Barcoo's query key is "fq", unlike the article API's "type".
     */
    public static final String PARAM_BARCOO_QUERY = "fq";

    public static final String PARAM_BARCOO_PINS = "pins";

    // Push Params
    public static final String PARAM_PUSH_DEVID = "deviceID";

    public static final String PARAM_PUSH_DEVICE_TYPE = "deviceType";

    // Request values
    public static final String DEVICE_STATE = "ok";

    public static final String COMPRESSED_FALSE = "false";

    public static final String TYPE_BIN = "bin";

    /**
     * The type values differ in case ("bin" against "XML" and "IMG"), and they must be kept
     * exactly as written.
     */
    public static final String TYPE_XML = "XML";

    public static final String TYPE_IMAGE = "IMG";

    public static final String IMAGE_TYPE_HIGH_RES = "highres";

    public static final String IMAGE_TYPE_BINARY = "binarized";

    // XML Params

    public static final String PARAM_XML_BESTELLART = "OrderType";

    public static final String PARAM_XML_LISTS = "Lists";

    public static final String PARAM_XML_FORCED = "Forced";

    public static final String PARAM_XML_BON = "Bon";

    public static final String PARAM_XML_NAME = "Name";

    public static final String PARAM_XML_CODE = "Code";

    public static final String PARAM_XML_TILLROLE = "TotalValue";

    public static final String PARAM_XML_OS = "OperatingSystem";

    public static final String PARAM_XML_DEVICE_TYPE = "DeviceType";

    public static final String PARAM_XML_DEVICEID = "DeviceID";

    public static final String PARAM_XML_HHID = "HouseholdNumber";

    public static final String PARAM_XML_SHOP = "Shop";

    public static final String PARAM_XML_SHOP_ID = "ShopID";

    public static final String PARAM_XML_SHOP_CATEGORY = "ShopCategory";

    public static final String PARAM_XML_SHOP_PREFIX = "ShopPrefix";

    public static final String PARAM_XML_SHOP_DISPLAY_NAME = "ShopDisplayName";

    public static final String PARAM_XML_SHOP_OUTPUT_NAME = "ShopOutputName";

    public static final String PARAM_XML_SHOP_TYPE = "ShopType";

    public static final String PARAM_XML_ORDER_TYPES = "OrderTypes";

    public static final String PARAM_XML_ICON = "Icon";

    public static final String PARAM_XML_PRODUCT_TYPE = "ProductType";

    public static final String PARAM_XML_DIALOG_VERSION = "DlgVersion";

    public static final String PARAM_XML_ANSWERS = "Answers";

    public static final String PARAM_XML_AMOUNT = "Quantity";

    public static final String PARAM_XML_ANSWER_ID = "AnswerId";

    public static final String PARAM_XML_ANSWER_REFERENCE = "AnswerReference";

    /**
     * Unlike the other XML names here, this one is lowercase; Simple XML matches names exactly, so
     * changing the case changes which node is read.
     */
    public static final String PARAM_XML_HIDDEN = "hidden";

    public static final String PARAM_XML_SCAN_CODE = "ScanCode";

    public static final String PARAM_XML_BARCODE_TYPE = "BarcodeType";

    public static final String PARAM_XML_DATETIME = "DateTime";

    public static final String PARAM_XML_PRICE = "Price";

    public static final String PARAM_XML_PRICE_TYPE = "PriceType";

    public static final String PARAM_XML_CATEGORIES = "Category";

    public static final String PARAM_XML_ARTICLE = "Article";

    /**
     * PARAM_XML_QUES and PARAM_XML_FAQ_QUESTION both hold "Question", so the two names stand for
     * the same XML element name.
     */
    public static final String PARAM_XML_QUES = "Question";

    public static final String PARAM_XML_QUES_LIST = "UsageQuestions";

    public static final String PARAM_XML_FAQ_QUESTION = "Question";

    public static final String PARAM_XML_FAQ_ANSWER = "Answer";

    public static final String PARAM_XML_NON_PURCHASE = "NonPurchase";

    public static final String PARAM_XML_GFK_VERSION = "Version";

    public static final String PARAM_XML_GFK = "Gfk";

    public static final String PARAM_XML_GFK_BARCODES = "Barcodes";

    public static final String PARAM_XML_GFK_SHOPS = "Shops";

    public static final String PARAM_XML_GFK_DOMIGRATION = "myscan_activation_token_url";

    public static final String PARAM_XML_GFK_TYPE = "Type";

    public static final String PARAM_XML_ORIENTATION = "Orientation";

    public static final String PARAM_XML_FROM_DATE = "FromDate";

    public static final String PARAM_XML_TO_DATE = "ToDate";

    /**
     * Read as an attribute, not an element, by BonsResponseObject.
     */
    public static final String PARAM_XML_COUNT = "Count";

    public static final String PARAM_XML_PERSON_ID = "IndividualNumber";

    public static final String PARAM_XML_VALUE = "Value";

    public static final String PARAM_XML_MANUFACTURER = "Manufacturer";

    public static final String PARAM_XML_MODEL = "Model";

    public static final String PARAM_XML_TEXT = "Text";

    public static final String PARAM_XML_RECEIPT_QR_CODE = "ReceiptQRCode";

    public static final String PARAM_XML_ADVERTISING_ID = "AdvertiserId";

    public static final String PARAM_XML_ITEM = "Item";

    public static final String COM_TYPE_INIT = "init";

    public static final String COM_TYPE_RECEIPT = "receipt";

    public static final String COM_TYPE_DATA = "data";

    /**
     * The qualified forward reference to SERVER_PRODUCTION compiles and yields "prod", because a
     * static final String with a literal is a constant variable and is inlined. This field is not
     * final, so it can be reassigned at run time.
     */
    public static String CURRENT_ENVIRONMENT = ApiConstants.SERVER_PRODUCTION;

    public static final String CONTENT_TYPE_XML = "application/xml";

    /**
     * Built by constant concatenation into the single string "Content-Type:application/xml", so it
     * can still be used as an annotation value.
     */
    public static final String RETROFIT_CONTENT_TYPE_XML = "Content-Type:" + CONTENT_TYPE_XML;

    /**
     * Environment names, one of which CURRENT_ENVIRONMENT holds.
     */
    public static final String SERVER_STAGING = "staging";

    public static final String SERVER_PRODUCTION = "prod";

    // Urls
    public static final String BASE_URL_UPDATE_TOKEN = "https://token-api.example/endpoints";

    /**
     * Staging and production each have an https base URL and an http one marked OLD, both ending
     * in the same /scannerui path.
     */
    public static final String BASE_URL_STAG_TILLROLL = "https://scanner-api-staging.example/scannerui";

    public static final String BASE_URL_STAG_TILLROLL_OLD = "http://scanner-api-staging.example/scannerui";

    public static final String BASE_URL_PROD_TILLROLL = "https://scanner-api.example/scannerui";

    public static final String BASE_URL_PROD_TILLROLL_OLD = "http://scanner-api.example/scannerui";

    /**
     * Base host with no trailing slash; API_BARCOO_SEARCH supplies the leading slash of the path.
     */
    public static final String BASE_URL_BARCOO = "https://www.barcoo.com";

}
