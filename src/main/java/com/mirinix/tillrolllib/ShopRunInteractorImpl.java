/*
 * Sends shop-run XML, full-size receipt images and product lookups to remote REST services through
 * asynchronous Retrofit callbacks, and reports request outcomes through
 * ScanPlusManager.RestResult. Each upload method builds a query map from TillRollPreference values
 * and the device type, wraps the payload in a TypedByteArray, and hands both to a service from
 * RestClient; the lookup methods send only a query map. The callbacks share one pattern. On
 * success the body is read into a string, noted with generateNoteOnSD and passed on. On failure
 * the error body and status are passed on, and a failure with no response becomes status 408. All
 * methods are static and the private constructor keeps the class from being instantiated.
 */
package com.mirinix.tillrolllib;

import android.os.Environment;

import com.mirinix.tillrolllib.DataModel.ReceiptDbData;
import com.mirinix.tillrolllib.DataModel.ShopRunDbData;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Map;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.mime.TypedByteArray;

class ShopRunInteractorImpl {

    // Prevent Instantiation
    private ShopRunInteractorImpl() {
    }

    /**
     * Serialises the model to XML with DataConversionUtils and uploads it as an application/xml
     * body with type XML. The caller learns the result only through restResult, once the
     * asynchronous call completes. Preference values are read when this method runs, so values
     * stored afterwards do not affect this request.
     */
    static void submitShopRun(ShopRunXmlResponseModel shopRunXmlResponseModel, final ScanPlusManager.RestResult restResult) {
        TillRollUtils.printLog("API HIT submitShopRun", "submitShopRun " + TillRollPreference.getComId());
        String dataAsXmlString = DataConversionUtils.modelObjectToXml(shopRunXmlResponseModel);
        TillRollUtils.printLog("SubmitShopRun", "Submitting shopRun:\n" + dataAsXmlString);

        // These identity and device parameters are shared by the uploads in this document;
        // submitTerms in TermsInteractorImpl trims devid and uses type bin instead.
        Map<String, String> params = new HashMap<>();
        params.put("comid", TillRollPreference.getComId());
        params.put("hhid", TillRollPreference.getHhid());
        params.put("country", TillRollPreference.getCountry());
        params.put("devid", TillRollPreference.getUuid());
        params.put("mobileType", TillRollUtils.getMobileType(TillRollSession.getContext()));
        params.put("type", "XML");

        // Every shop-run upload uses this same fixed file name, and submitShopRunBackground sends
        // the identical value, so the name does not distinguish one upload from another.
        params.put("filename", "test123.xml");
        params.put("compressed", "false");

        try {
            // UTF-8 is a charset every Java platform must support, so the catch at the end only
            // satisfies the checked exception; it prints the trace and does not call restResult.
            TypedByteArray data = new TypedByteArray("application/xml", dataAsXmlString.getBytes("UTF-8"));
            TillRollUtils.generateNoteOnSD(TillRollSession.getContext(), "submitShopRun data to send on server:  " + dataAsXmlString);
            TillRollUtils.printLog("SENT RESPONSE", "" + dataAsXmlString);
            // With Response as the callback type, Retrofit passes the raw response as both
            // arguments of success; only the first is used.
            RestClient.getRestService().submitShopRun(params, data, new Callback<Response>() {
                @Override
                public void success(Response response, Response response2) {
                    String str = null;
                    try {
                        str = TillRollUtils.getStringFromStream(response.getBody().in());
                        TillRollUtils.generateNoteOnSD(TillRollSession.getContext(), response.getUrl().toString() + str);
                        // The debug file is deleted only after the body has been read and noted,
                        // and before the caller hears of success; if reading the body throws, this
                        // line is skipped and the file is kept.
                        TillRollUtils.printLog("Debug File Deleted", "" + TillRollUtils.deleteDebugFile(TillRollSession.getContext()));
                        restResult.OnRestResult(true, response.getStatus(), str);

                    } catch (Exception er2) {
                        TillRollUtils.generateNoteOnSD(TillRollSession.getContext(), "exception at submitShopRun success " + TillRollUtils.getStackAsString(er2));
                        er2.printStackTrace();
                        // A body that can't be read is reported as a failure with the real status;
                        // an exception thrown by restResult itself is not reported a second time.
                        if (str == null) {
                            restResult.OnRestResult(false, response.getStatus(), "");
                        }
                    }

                }

                @Override
                public void failure(RetrofitError retrofitError) {

                    // A RetrofitError without a response, as on a network error where no reply
                    // came back, carries no status, so the else branch reports
                    // HttpURLConnection.HTTP_CLIENT_TIMEOUT, which is 408; a caller therefore sees
                    // 408 both for a real server 408 and for no reply at all.
                    if (retrofitError != null && retrofitError.getResponse() != null) {
                        String str;
                        try {
                            // The error body is read so the server's message reaches the caller
                            // along with the false result; if reading it throws, the catch still
                            // reports the real status but with an empty body.
                            str = TillRollUtils.getStringFromStream(retrofitError.getResponse().getBody().in());
                            TillRollUtils.generateNoteOnSD(TillRollSession.getContext(), retrofitError.getUrl().toString() + " " + retrofitError.getResponse().getStatus() + " " + str);
                            restResult.OnRestResult(false, retrofitError.getResponse().getStatus(), str);
                        } catch (Exception e) {
                            e.printStackTrace();
                            TillRollUtils.generateNoteOnSD(TillRollSession.getContext(), "exception at on failure of submitShopRun at 86 " + TillRollUtils.getStackAsString(e));
                            restResult.OnRestResult(false, retrofitError.getResponse().getStatus(), "");
                        }
                    } else {
                        TillRollUtils.generateNoteOnSD(TillRollSession.getContext(), "exception at on failure of submitShopRun at 90");
                        restResult.OnRestResult(false, HttpURLConnection.HTTP_CLIENT_TIMEOUT, "");
                    }
                }
            });
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * Looks up a product by EAN through the article API at the given url. The prefix
     * parameter is added only when Prefix is non-null.
     */
    static void getArticleAPIProductInfo(String EAN, String ARTICALTYPE, String Prefix, String url, final ScanPlusManager.RestResult restResult) {

        // Unlike the uploads, no preference values are sent: the query holds only q, type and the
        // optional prefix, and the service is built from the url argument on every call.
        TillRollUtils.printLog("API HIT getArticleAPIProductInfo", "getArticleAPIProductInfo");
        Map<String, String> params = new HashMap<>();
        params.put("q", EAN);
        params.put("type", ARTICALTYPE);
        if (Prefix != null)
            params.put("prefix", Prefix);

        RestClient.getArticleAPIRestService(url).getProductFromArticleAPI(params, new Callback<Response>() {
            @Override
            public void success(Response response, Response response2) {
                // If reading the body throws, the exception is noted and swallowed, so str stays
                // null and restResult receives false, the response status and a null body rather
                // than an empty string.
                String str = null;
                try {
                    str = TillRollUtils.getStringFromStream(response.getBody().in());
                    TillRollUtils.generateNoteOnSD(TillRollSession.getContext(), response.getUrl().toString() + str);

                } catch (Exception er) {
                    TillRollUtils.generateNoteOnSD(TillRollSession.getContext(), "exception at getArticleAPIProductInfo success " + TillRollUtils.getStackAsString(er));
                    er.printStackTrace();
                }
                // A body that could not be read (str still null) is reported as a failure.
                restResult.OnRestResult(str != null, response.getStatus(), str);

            }

            @Override
            public void failure(RetrofitError retrofitError) {

                // Same failure handling as submitShopRun: status and error body when a response
                // exists, otherwise 408 with an empty body.
                if (retrofitError != null && retrofitError.getResponse() != null) {
                    String str;
                    try {
                        str = TillRollUtils.getStringFromStream(retrofitError.getResponse().getBody().in());
                        TillRollUtils.generateNoteOnSD(TillRollSession.getContext(), retrofitError.getUrl().toString() + " " + retrofitError.getResponse().getStatus() + " " + str);
                        restResult.OnRestResult(false, retrofitError.getResponse().getStatus(), str);
                    } catch (Exception e) {
                        TillRollUtils.generateNoteOnSD(TillRollSession.getContext(), "exception at on failure of submitImageFile at 258 " + TillRollUtils.getStackAsString(e));
                        e.printStackTrace();
                        restResult.OnRestResult(false, retrofitError.getResponse().getStatus(), "");
                    }
                } else {
                    TillRollUtils.generateNoteOnSD(TillRollSession.getContext(), "exception at on failure of submitImageFile at 263");
                    restResult.OnRestResult(false, HttpURLConnection.HTTP_CLIENT_TIMEOUT, "");
                }
            }
        });
    }

    /**
     * Queries the barcode service from RestClient: q carries the EAN and fq restricts matches by
     * country, so EAN 4001234567890 with country de sends q=4001234567890 and fq=pins:de. A null
     * country is concatenated as the text null.
     */
    static void getProductInfo(String EAN, String country, final ScanPlusManager.RestResult restResult) {

        TillRollUtils.printLog("API HIT getProductInfo", "getProductInfo");
        Map<String, String> params = new HashMap<>();
        params.put("q", EAN);
        params.put("fq", "pins:" + country);

        RestClient.getBarcooRestService().getProductFromBarcode(params, new Callback<Response>() {
            @Override
            public void success(Response response, Response response2) {
                // As in the article lookup, str stays null when reading fails, and that null is
                // what restResult receives as the body.
                String str = null;
                try {
                    str = TillRollUtils.getStringFromStream(response.getBody().in());
                    TillRollUtils.generateNoteOnSD(TillRollSession.getContext(), response.getUrl().toString() + str);
                } catch (Exception er) {
                    TillRollUtils.generateNoteOnSD(TillRollSession.getContext(), "exception at getProductInfo success " + TillRollUtils.getStackAsString(er));
                    er.printStackTrace();
                }
                // As above, a body that could not be read is reported as a failure.
                restResult.OnRestResult(str != null, response.getStatus(), str);

            }

            @Override
            public void failure(RetrofitError retrofitError) {
                // A response present means its status and error body are passed on; no response
                // means 408 with an empty body.
                if (retrofitError != null && retrofitError.getResponse() != null) {
                    String str;
                    try {
                        str = TillRollUtils.getStringFromStream(retrofitError.getResponse().getBody().in());
                        TillRollUtils.generateNoteOnSD(TillRollSession.getContext(), retrofitError.getUrl().toString() + " " + retrofitError.getResponse().getStatus() + " " + str);
                        restResult.OnRestResult(false, retrofitError.getResponse().getStatus(), str);
                    } catch (Exception e) {
                        TillRollUtils.generateNoteOnSD(TillRollSession.getContext(), "exception at on failure of submitImageFile at 307 " + TillRollUtils.getStackAsString(e));
                        e.printStackTrace();
                        restResult.OnRestResult(false, retrofitError.getResponse().getStatus(), "");
                    }
                } else {
                    TillRollUtils.generateNoteOnSD(TillRollSession.getContext(), "exception at on failure of submitImageFile at 312");
                    restResult.OnRestResult(false, HttpURLConnection.HTTP_CLIENT_TIMEOUT, "");
                }
            }
        });
    }

    /**
     * Uploads a receipt's full-size image as an image/jpeg body. comid comes from getReceiptComId
     * rather than getComId, and the stored image path doubles as the filename parameter.
     */
    static void submitFullSizeImageFile(ReceiptDbData receiptDbData, final ScanPlusManager.RestResult restResult) {

        TillRollUtils.printLog("API HIT submitFullSizeImageFile", "submitFullSizeImageFile " + TillRollPreference.getReceiptComId());
        Map<String, String> params = new HashMap<>();
        params.put("comid", TillRollPreference.getReceiptComId());
        params.put("hhid", TillRollPreference.getHhid());

        params.put("country", TillRollPreference.getCountry());
        params.put("devid", TillRollPreference.getUuid());

        params.put("mobileType", TillRollUtils.getMobileType(TillRollSession.getContext()));
        // type IMG pairs with the image/jpeg body here, as type XML pairs with application/xml in
        // the shop-run uploads.
        params.put("type", "IMG");

        params.put("filename", receiptDbData.getFullSizeImagePath());
        params.put("compressed", "false");

        try {
            byte[] file_to_send=null;
            // The stored path is resolved relative to the app's external Pictures directory, so a
            // value of receipt_1.jpg points to receipt_1.jpg inside that directory.
            File file =  new File(TillRollSession.getContext().getExternalFilesDir(Environment.DIRECTORY_PICTURES), receiptDbData.getFullSizeImagePath());
            if(file != null && file.exists()) {
                // The buffer is sized from the file length before reading, so a 250000-byte file
                // yields a 250000-byte array that is sent as the body.
                file_to_send = new byte[(int) file.length()];
                // A file that can't be read is reported as a failed upload and not sent, so it stays
                // untransmitted for a later pass.
                try (BufferedInputStream buf = new BufferedInputStream(new FileInputStream(file))) {
                    buf.read(file_to_send, 0, file_to_send.length);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    restResult.OnRestResult(false, HttpURLConnection.HTTP_CLIENT_TIMEOUT, "");
                    return;
                } catch (IOException e) {
                    e.printStackTrace();
                    restResult.OnRestResult(false, HttpURLConnection.HTTP_CLIENT_TIMEOUT, "");
                    return;
                }
            }else{
                TillRollUtils.printLog("ShopRunInteractor","Full receipt file does not exist,sending dummy array");
                // A missing file still produces an upload: a one-byte array is sent in place of
                // the image, and that request's success or failure is reported to restResult as
                // usual.
                file_to_send=new byte[1];
            }
            TypedByteArray data = new TypedByteArray("image/jpeg", file_to_send);
            RestClient.getRestService().submitImage(params, data, new Callback<Response>() {
                @Override
                public void success(Response response, Response response2) {
                    String str = null;
                    try {
                        str = TillRollUtils.getStringFromStream(response.getBody().in());
                        TillRollUtils.generateNoteOnSD(TillRollSession.getContext(), response.getUrl().toString() + str);
                        // Unlike submitShopRun, success here deletes no debug file; the caller
                        // gets the status and body once the body has been read and noted.
                        restResult.OnRestResult(true, response.getStatus(), str);

                    } catch (Exception er2) {
                        TillRollUtils.generateNoteOnSD(TillRollSession.getContext(), "exception at submitFullSizeImageFile success " + TillRollUtils.getStackAsString(er2));
                        er2.printStackTrace();
                        if (str == null) {
                            restResult.OnRestResult(false, response.getStatus(), "");
                        }
                    }

                }

                @Override
                public void failure(RetrofitError retrofitError) {

                    // Same failure pattern as the other calls, with 408 standing in when the error
                    // has no response.
                    if (retrofitError != null && retrofitError.getResponse()!=null) {

                        String str;
                        try {
                            str = TillRollUtils.getStringFromStream(retrofitError.getResponse().getBody().in());

                            TillRollUtils.generateNoteOnSD(TillRollSession.getContext(), retrofitError.getUrl().toString() + " " + retrofitError.getResponse().getStatus() + " " + str);
                            restResult.OnRestResult(false, retrofitError.getResponse().getStatus(), str);
                        } catch (Exception e) {
                            TillRollUtils.generateNoteOnSD(TillRollSession.getContext(), "exception at on failure of submitFullSizeImageFile at 394 " + TillRollUtils.getStackAsString(e));
                            e.printStackTrace();
                            restResult.OnRestResult(false, retrofitError.getResponse().getStatus(), "");
                        }
                    }else{
                        TillRollUtils.generateNoteOnSD(TillRollSession.getContext(), "exception at on failure of submitFullSizeImageFile at 399");
                        restResult.OnRestResult(false,HttpURLConnection.HTTP_CLIENT_TIMEOUT,"");
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Sends the same request as submitShopRun, but the XML comes prebuilt from the stored
     * ShopRunDbData instead of being serialised from a model, and success deletes no debug file. A
     * null XML string makes getBytes throw a NullPointerException before any request; only
     * UnsupportedEncodingException is caught below, so that exception reaches the caller.
     */
    public static void submitShopRunBackground(ShopRunDbData shopRunDbData, final ScanPlusManager.RestResult restResult) {

        TillRollUtils.printLog("API HIT submitShopRun", "submitShopRun " + TillRollPreference.getComId());
        String dataAsXmlString = shopRunDbData.getShopRunXml();
        TillRollUtils.printLog("SubmitShopRun", "Submitting shopRun:\n" + dataAsXmlString);

        Map<String, String> params = new HashMap<>();
        params.put("comid", TillRollPreference.getComId());
        params.put("hhid", TillRollPreference.getHhid());
        params.put("country", TillRollPreference.getCountry());
        params.put("devid", TillRollPreference.getUuid());
        params.put("mobileType", TillRollUtils.getMobileType(TillRollSession.getContext()));
        params.put("type", "XML");

        params.put("filename", "test123.xml");
        params.put("compressed", "false");

        try {
            TypedByteArray data = new TypedByteArray("application/xml", dataAsXmlString.getBytes("UTF-8"));
            TillRollUtils.generateNoteOnSD(TillRollSession.getContext(), "submitShopRun data to send on server:  " + dataAsXmlString);
            RestClient.getRestService().submitShopRun(params, data, new Callback<Response>() {
                @Override
                public void success(Response response, Response response2) {
                    String str = null;
                    try {
                        str = TillRollUtils.getStringFromStream(response.getBody().in());
                        TillRollUtils.generateNoteOnSD(TillRollSession.getContext(), response.getUrl().toString() + str);
                        // Success is reported only after the body has been read and noted; a
                        // failed read instead gives a false result with the real status and an
                        // empty body.
                        restResult.OnRestResult(true, response.getStatus(), str);

                    } catch (Exception er2) {
                        TillRollUtils.generateNoteOnSD(TillRollSession.getContext(), "exception at submitShopRun success " + TillRollUtils.getStackAsString(er2));
                        er2.printStackTrace();
                        if (str == null) {
                            restResult.OnRestResult(false, response.getStatus(), "");
                        }
                    }

                }

                @Override
                public void failure(RetrofitError retrofitError) {

                    // Same failure handling as submitShopRun, including the 408 report when no
                    // response came back.
                    if (retrofitError != null && retrofitError.getResponse()!=null) {
                        String str;
                        try {
                            str = TillRollUtils.getStringFromStream(retrofitError.getResponse().getBody().in());
                            TillRollUtils.generateNoteOnSD(TillRollSession.getContext(), retrofitError.getUrl().toString() + " " + retrofitError.getResponse().getStatus() + " " + str);
                            restResult.OnRestResult(false, retrofitError.getResponse().getStatus(), str);
                        } catch (Exception e) {
                            e.printStackTrace();
                            TillRollUtils.generateNoteOnSD(TillRollSession.getContext(), "exception at on failure of submitShopRun at 86 " + TillRollUtils.getStackAsString(e));
                            restResult.OnRestResult(false, retrofitError.getResponse().getStatus(), "");
                        }
                    }else{
                        TillRollUtils.generateNoteOnSD(TillRollSession.getContext(), "exception at on failure of submitShopRun at 90");
                        restResult.OnRestResult(false,HttpURLConnection.HTTP_CLIENT_TIMEOUT,"");
                    }
                }
            });
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }
}
