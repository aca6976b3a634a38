/*
 * Uploads a TermsXmlDataModel as XML through the rest service that also handles shop runs,
 * reporting the outcome through ScanPlusManager.RestResult. The model is serialised with
 * DataConversionUtils. The query map is built from TillRollPreference values, with a shortened
 * device id and a random file name. The asynchronous callback reports success with an empty body,
 * or failure with the server's status and body, or 408 when no response came back.
 */
package com.mirinix.tillrolllib;

import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.mime.TypedByteArray;

class TermsInteractorImpl {

    // Prevent Instantiation
    private TermsInteractorImpl() {
    }

    static void submitTerms(TermsXmlDataModel termsXmlDataModel, final ScanPlusManager.RestResult restResult) {
        TillRollUtils.printLog("API HIT submitTerms", "submitTerms " + TillRollPreference.getComId());

        String dataAsXmlString = DataConversionUtils.modelObjectToXml(termsXmlDataModel);

        Map<String, String> params = new HashMap<>();
        params.put("comid", TillRollPreference.getComId());
        params.put("hhid", TillRollPreference.getHhid());

        params.put("country", TillRollPreference.getCountry());
        // devid is sent as the first 29 characters of the uuid
        params.put("devid", TillRollPreference.getUuid().substring(0, 29));

        params.put("mobileType", TillRollUtils.getMobileType(TillRollSession.getContext()));
        params.put("type", "bin");

        // A random UUID gives each submission its own name, 36 characters plus the .xml.bin
        // suffix; type bin goes with it, though the body is uncompressed XML sent as
        // application/xml.
        params.put("filename", UUID.randomUUID() + ".xml.bin");
        params.put("compressed", "false");
        try {
            // UTF-8 must be supported by every Java platform, so the catch at the end only meets
            // the checked exception; it prints the trace and never calls restResult.
            TypedByteArray data = new TypedByteArray("application/xml", dataAsXmlString.getBytes("UTF-8"));
            RestClient.getRestService().submitTerms(params, data, new Callback<Response>() {
                @Override
                public void success(Response response, Response response2) {
                    // The success body is not read, so the caller always receives an empty string
                    // with the status. An exception thrown inside restResult is noted and printed,
                    // not passed on.
                    try {
                        restResult.OnRestResult(true, response.getStatus(), "");
                    } catch (Exception er2) {
                        TillRollUtils.generateNoteOnSD(TillRollSession.getContext(), "exception at on success of submitTerms " + TillRollUtils.getStackAsString(er2));
                        er2.printStackTrace();
                    }

                }

                @Override
                public void failure(RetrofitError retrofitError) {
                    // No response means no status, so 408 is reported; otherwise the status and
                    // error body are passed on, with an empty body if reading it fails.
                    if (retrofitError != null && retrofitError.getResponse() != null) {

                        String str;
                        try {
                            str = TillRollUtils.getStringFromStream(retrofitError.getResponse().getBody().in());
                            TillRollUtils.generateNoteOnSD(TillRollSession.getContext(), retrofitError.getUrl().toString() + " " + retrofitError.getResponse().getStatus() + " " + str);
                            restResult.OnRestResult(false, retrofitError.getResponse().getStatus(), str);
                        } catch (Exception e) {
                            TillRollUtils.generateNoteOnSD(TillRollSession.getContext(), "exception at on failure of submitTerms at 74 " + TillRollUtils.getStackAsString(e));
                            e.printStackTrace();
                            restResult.OnRestResult(false, retrofitError.getResponse().getStatus(), "");
                        }
                    } else {
                        TillRollUtils.generateNoteOnSD(TillRollSession.getContext(), "exception at on failure of submitTerms at 79");
                        restResult.OnRestResult(false, HttpURLConnection.HTTP_CLIENT_TIMEOUT, "");
                    }
                }
            });
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }
}
