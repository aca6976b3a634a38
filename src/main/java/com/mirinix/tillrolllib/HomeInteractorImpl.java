/*
 * Sends the library's REST calls through Retrofit callbacks: checking which resources need
 * updating, requesting a com id, downloading one resource, disconnecting, reading a survey count
 * and registering an FCM token. Most calls build a key-value map mainly from values stored in
 * TillRollPreference, hand it to a service from RestClient and return at once. The callbacks read
 * the body into a string, write it to a note with generateNoteOnSD and pass a success flag, the
 * HTTP status and the text to ScanPlusManager.RestResult.OnRestResult. A failure that carries no
 * HTTP response is reported as status 408 with an empty body.
 */
package com.mirinix.tillrolllib;

import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Map;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

class HomeInteractorImpl {

    /**
     * Private so the class is never instantiated; every member is static.
     */
    private HomeInteractorImpl() {

    }

    /**
     * Asks the server which resources need updating for the stored com id, household, country and
     * device; the server's text reaches restResult unparsed.
     */
    static void getResourcesToUpdate(final ScanPlusManager.RestResult restResult) {

        TillRollUtils.printLog("API HIT getResourcesToUpdate", "getResourcesToUpdate " + "" + TillRollPreference.getComId());

        Map<String, String> kvPairs = new HashMap<>();
        // Every value is read from preferences when the call is made, not when the response
        // arrives.
        kvPairs.put("comid", TillRollPreference.getComId());
        kvPairs.put("hhid", TillRollPreference.getHhid());
        kvPairs.put("country", TillRollPreference.getCountry());
        kvPairs.put("devid", TillRollPreference.getUuid());
        kvPairs.put("mobileType", TillRollUtils.getMobileType(TillRollSession.getContext()));

        // The request runs asynchronously, so getResourcesToUpdate returns before either callback
        // method runs.
        RestClient.getRestService().
			getUpdateResources(kvPairs, new Callback<Response>() {
				@Override
				public void success (Response response, Response response1){
					String str = null;
					try {
						str = TillRollUtils.getStringFromStream(response.getBody().in());
						// The note holds the request URL directly followed by the body text, with
						// no separator.
						TillRollUtils.generateNoteOnSD(TillRollSession.getContext(), response.getUrl().toString() + str);
						restResult.OnRestResult(true, response.getStatus(), str);
					} catch (Exception e) {
						TillRollUtils.generateNoteOnSD(TillRollSession.getContext(), "exception at on success of getResourcesToUpdate " + TillRollUtils.getStackAsString(e));
						e.printStackTrace();
						// A body that can't be read is reported as a failure with the real status;
						// an exception thrown by restResult itself is not reported a second time.
						if (str == null) {
							restResult.OnRestResult(false, response.getStatus(), "");
						}
					}
				}

				@Override
				public void failure (RetrofitError error){

					// Retrofit attaches a response when the server answered with an error status;
					// a network failure leaves it null and takes the else branch.
					if (error != null && error.getResponse() != null) {
						try {
							String str = TillRollUtils.getStringFromStream(error.getResponse().getBody().in());
							TillRollUtils.generateNoteOnSD(TillRollSession.getContext(), error.getUrl().toString() + " " + error.getResponse().getStatus() + " " + str);
							// A non-2xx answer is still passed on with its body, so the caller can
							// read the server's error text.
							restResult.OnRestResult(false, error.getResponse().getStatus(), str);
						} catch (Exception e) {
							TillRollUtils.generateNoteOnSD(TillRollSession.getContext(), "exception at on failure of getResourcesToUpdate at 71 " + TillRollUtils.getStackAsString(e));
							e.printStackTrace();
							// If reading the error body fails, the real status is still reported,
							// with empty text.
							restResult.OnRestResult(false, error.getResponse().getStatus(), "");
						}
					} else {
						TillRollUtils.generateNoteOnSD(TillRollSession.getContext(), "exception at on failure of getResourcesToUpdate at 76");
						// HTTP_CLIENT_TIMEOUT is 408; with no response there is no real status, so
						// a caller sees the same code for an unreachable server as for a genuine
						// 408.
						restResult.OnRestResult(false, HttpURLConnection.HTTP_CLIENT_TIMEOUT, "");
					}

				}
			});

    }

    /**
     * Requests a com id for the given comType, sending device identity, type, state and the
     * current time; the new id comes back only in the body text passed to restResult, and this
     * method does not store the id itself.
     */
    static void getComId(final ScanPlusManager.RestResult restResult, final String comType) {
        TillRollUtils.printLog("API HIT getComId", "getComId");

        Map<String, String> kvPairs = new HashMap<>();
        kvPairs.put("hhid", TillRollPreference.getHhid());
        kvPairs.put("country", TillRollPreference.getCountry());
        kvPairs.put("devid", TillRollPreference.getUuid());
        kvPairs.put("mobileType", TillRollUtils.getMobileType(TillRollSession.getContext()));
        kvPairs.put("devtype", TillRollUtils.getDeviceType());
        // Device state is always sent as ok.
        kvPairs.put("devstate", "ok");
        kvPairs.put("time", TillRollUtils.getStandardDate());
        kvPairs.put("comtype", comType);
        RestClient.getRestService().getComId(kvPairs,
                new Callback<Response>() {
                    @Override
                    public void success(Response response, Response response1) {
                        String body = null;
                        try {
                            body = TillRollUtils.getStringFromStream(response.getBody().in());
                            TillRollUtils.generateNoteOnSD(TillRollSession.getContext(), response.getUrl().toString() + body);
                            // Set before restResult runs so the callback already sees a working
                            // connection.
                            TillRollPreference.setInitialBackboneConnectionState(true);
                            restResult.OnRestResult(true, response.getStatus(), body);
                        } catch (Exception e) {
							// Any exception in the try resets the flag to false, including one
							// thrown by restResult after the flag was set to true.
							TillRollPreference.setInitialBackboneConnectionState(false);
							TillRollUtils.generateNoteOnSD(TillRollSession.getContext(), "exception at on success of getComId " + TillRollUtils.getStackAsString(e));
                            e.printStackTrace();
                            // Failure is reported only if the body was never read; a restResult
                            // that threw is not called again.
                            if (body == null) {
                                restResult.OnRestResult(false, response.getStatus(), "");
                            }
                        }

                    }

                    @Override
                    public void failure(RetrofitError error) {
                        // Every failure path marks the connection as down before anything else,
                        // whether or not a response exists.
                        TillRollPreference.setInitialBackboneConnectionState(false);
                        if (error != null && error.getResponse() != null) {
                            try {
                                String str = TillRollUtils.getStringFromStream(error.getResponse().getBody().in());
                                TillRollUtils.generateNoteOnSD(TillRollSession.getContext(), error.getUrl().toString() + " " + error.getResponse().getStatus() + " " + str);
                                restResult.OnRestResult(false, error.getResponse().getStatus(), str);
                            } catch (Exception e) {
                                TillRollUtils.generateNoteOnSD(TillRollSession.getContext(), "exception at on failure of getComId at 136 " + TillRollUtils.getStackAsString(e));
                                e.printStackTrace();
                                restResult.OnRestResult(false, error.getResponse().getStatus(), "");
                            }
                        } else {
                            TillRollUtils.generateNoteOnSD(TillRollSession.getContext(), "exception at on failure of getComId at 141");
                            restResult.OnRestResult(false, HttpURLConnection.HTTP_CLIENT_TIMEOUT, "");
                        }

                    }
                });
    }


    /**
     * Fetches one resource identified by group and name, sending the wanted version and the
     * version held now; the arguments go into the map as given, so a null argument becomes a null
     * value in the map.
     */
    static void getUpdatedResource(String group, String name, String version, String current_version, final ScanPlusManager.RestResult restResult) {
        TillRollUtils.printLog("API HIT getUpdatedResource", "getUpdatedResource " + "" + TillRollPreference.getComId());

        Map<String, String> kvPairs = new HashMap<>();
        kvPairs.put("comid", TillRollPreference.getComId());
        kvPairs.put("hhid", TillRollPreference.getHhid());
        kvPairs.put("country", TillRollPreference.getCountry());
        kvPairs.put("devid", TillRollPreference.getUuid());
        kvPairs.put("mobileType", TillRollUtils.getMobileType(TillRollSession.getContext()));
        kvPairs.put("group", group);
        kvPairs.put("name", name);
        kvPairs.put("version", version);
        kvPairs.put("current_version", current_version);

        RestClient.getRestService().getResource(kvPairs, new Callback<Response>() {

            @Override
            public void failure(RetrofitError error) {

                if (error != null && error.getResponse() != null) {
                    try {
                        String str = TillRollUtils.getStringFromStream(error.getResponse().getBody().in());
                        TillRollUtils.generateNoteOnSD(TillRollSession.getContext(), error.getUrl().toString() + " " + error.getResponse().getStatus() + " " + str);
                        restResult.OnRestResult(false, error.getResponse().getStatus(), str);
                    } catch (Exception e) {
                        TillRollUtils.generateNoteOnSD(TillRollSession.getContext(), "exception at getUpdatedResource error " +TillRollUtils.getStackAsString(e));
                        e.printStackTrace();
                        restResult.OnRestResult(false, error.getResponse().getStatus(), "");
                    }
                } else {
					TillRollUtils.generateNoteOnSD(TillRollSession.getContext(), "exception at getUpdatedResource error");
                    restResult.OnRestResult(false, HttpURLConnection.HTTP_CLIENT_TIMEOUT, "");
                }

            }

            @Override
            public void success(Response response, Response response2) {

                String str = null;
                try {
                    str = TillRollUtils.getStringFromStream(response.getBody().in());
                    TillRollUtils.generateNoteOnSD(TillRollSession.getContext(), response.getUrl().toString() + str);
                    // Removes every U+FEFF byte-order mark after the note is written, so the note
                    // keeps the raw body while restResult gets the cleaned text; for example a
                    // body of U+FEFF followed by <xml> arrives as <xml>.
                    str = str.replace("\uFEFF", "");
                    restResult.OnRestResult(true, response.getStatus(), str);
                } catch (Exception e) {
                    TillRollUtils.generateNoteOnSD(TillRollSession.getContext(), "exception at getUpdatedResource success" +TillRollUtils.getStackAsString(e));
                    e.printStackTrace();
                    if (str == null) {
                        restResult.OnRestResult(false, response.getStatus(), "");
                    }
                }

            }
        });

    }


    /**
     * Tells the server to drop a com id: comType "receipt", in any letter case, sends the receipt
     * com id, and any other value sends the data com id. comType must not be null, since
     * equalsIgnoreCase is called on it before the request is made.
     */
    static void doDisconnect(final String comType, final ScanPlusManager.RestResult restResult) {
		Map<String, String> kvPairs = new HashMap<>();
		kvPairs.put("hhid", TillRollPreference.getHhid());
		kvPairs.put("country", TillRollPreference.getCountry());
		kvPairs.put("devid", TillRollPreference.getUuid());
		if (comType.equalsIgnoreCase("receipt")) {
			kvPairs.put("comid", TillRollPreference.getReceiptComId());
			TillRollUtils.printLog("HomeInteractor", "Sending RECEIPT type DisConnect");
		} else {
			kvPairs.put("comid", TillRollPreference.getComId());
			TillRollUtils.printLog("HomeInteractor", "Sending DATA type DisConnect");
		}
        TillRollUtils.printLog("HomeInteractor", "Sending DisConnect");

        RestClient.getRestService().doDisconnect(kvPairs, new Callback<Response>() {
            @Override
            public void success(Response response, Response response1) {

                // No body is read on success; restResult always gets empty text here.
                TillRollUtils.generateNoteOnSD(TillRollSession.getContext(), "Do disconnected sucess called");
                try {
                    restResult.OnRestResult(true, response.getStatus(), "");
                } catch (Exception e) {
                    TillRollUtils.generateNoteOnSD(TillRollSession.getContext(), "exception at on success of doDisconnect " + TillRollUtils.getStackAsString(e));
                    e.printStackTrace();
                    // Only a restResult that throws clears the stored com id here; no other path
                    // in this class calls removeComIdManually.
                    removeComIdManually(comType);
                }

            }

            @Override
            public void failure(RetrofitError error) {

                if (error != null && error.getResponse() != null) {
                    try {
                        String str = TillRollUtils.getStringFromStream(error.getResponse().getBody().in());
						TillRollUtils.generateNoteOnSD(TillRollSession.getContext(), error.getUrl().toString() + " " + error.getResponse().getStatus() + " " + str);
                        restResult.OnRestResult(false, error.getResponse().getStatus(), str);
                    } catch (Exception e) {
                        TillRollUtils.generateNoteOnSD(TillRollSession.getContext(), "exception at on failure of doDisconnect at 284 "+ TillRollUtils.getStackAsString(e));
                        e.printStackTrace();
                        restResult.OnRestResult(false, error.getResponse().getStatus(), "");
                    }
                } else {
					TillRollUtils.generateNoteOnSD(TillRollSession.getContext(), "exception at on failure of doDisconnect at 288");
                    restResult.OnRestResult(false, HttpURLConnection.HTTP_CLIENT_TIMEOUT, "");
                }

				// Runs after both failure branches and logs the data com id even for a receipt
				// disconnect.
				TillRollUtils.printLog("API HIT doDisconnect After hit and update Pref", "doDisconnect " + "" + TillRollPreference.getComId());

			}
        });

    }

	/**
	 * Blanks the stored com id with an empty string, using the same receipt-or-data choice as
	 * doDisconnect.
	 */
	private static void removeComIdManually (String comType){
        //Manually removing comId in case of exception
		if (comType.equalsIgnoreCase("receipt")) {
			TillRollPreference.setReceiptComId("");
			TillRollUtils.printLog("API HIT doDisconnect After hit and got execption  update Pref", "doDisconnect " + "" + TillRollPreference.getReceiptComId());
		} else {
			TillRollPreference.setComId("");
			TillRollUtils.printLog("API HIT doDisconnect After hit and got execption  update Pref", "doDisconnect " + "" + TillRollPreference.getComId());
		}
	}

    /**
     * Reads a survey count from a service built on the caller's aUrl; no parameters are sent and
     * the count stays as raw text for restResult.
     */
    static void getSurveyCountNumber(final ScanPlusManager.RestResult restResult, String aUrl) {

        TillRollUtils.printLog("API HIT getSurveyCountNumber", "getSurveyCountNumber");
        RestClient.getSurveyCounterAPIRestService(aUrl).getSurveyCountFromDynamicUrl(new Callback<Response>() {
            @Override
            public void failure(RetrofitError error) {

                if (error != null && error.getResponse() != null) {
                    try {
                        String str = TillRollUtils.getStringFromStream(error.getResponse().getBody().in());
                        TillRollUtils.generateNoteOnSD(TillRollSession.getContext(), error.getUrl().toString() + " " + error.getResponse().getStatus() + " " + str);
                        restResult.OnRestResult(false, error.getResponse().getStatus(), str);
        } catch (Exception e) {
                        TillRollUtils.generateNoteOnSD(TillRollSession.getContext(), "exception at on failure of getSurveyCountNumber at 356 " +TillRollUtils.getStackAsString(e));
                        e.printStackTrace();
                        restResult.OnRestResult(false, error.getResponse().getStatus(), "");
                    }
                } else {
					TillRollUtils.generateNoteOnSD(TillRollSession.getContext(), "exception at on failure of getSurveyCountNumber at 361");
                    restResult.OnRestResult(false, HttpURLConnection.HTTP_CLIENT_TIMEOUT, "");
                }

            }

            @Override
            public void success(Response response, Response response2) {

                String str = null;
                try {
                    str = TillRollUtils.getStringFromStream(response.getBody().in());
					TillRollUtils.generateNoteOnSD(TillRollSession.getContext(), response.getUrl().toString() + str);
                    restResult.OnRestResult(true, response.getStatus(), str);
                } catch (Exception e) {
					TillRollUtils.generateNoteOnSD(TillRollSession.getContext(), "exception at on success of getSurveyCountNumber " + TillRollUtils.getStackAsString(e));
                    e.printStackTrace();
                    if (str == null) {
                        restResult.OnRestResult(false, response.getStatus(), "");
                    }
                }

            }
        });

    }

    /**
     * Registers fcmToken for this household and device with a push endpoint; unlike the other
     * calls it uses deviceID and deviceToken as keys and sends no com id or mobile type.
     */
    static void postUpdateFcmTokenHit(final ScanPlusManager.RestResult restResult, String fcmToken) {
        TillRollUtils.printLog("API HIT postUpdateFcmTokenHit", "postUpdateFcmTokenHit");
        Map<String, String> kvPairs = new HashMap<>();
        kvPairs.put("hhid", TillRollPreference.getHhid());
        kvPairs.put("country", TillRollPreference.getCountry());
        kvPairs.put("deviceID", TillRollPreference.getUuid());
        kvPairs.put("deviceToken", fcmToken);
        // deviceType is always FCM.
        kvPairs.put("deviceType", "FCM");

        // RestClient.host is given a default base address, and the /endpoints path is appended to
        // what it returns.
        String hostUrl = RestClient.host("https://push-gateway.example") + "/endpoints";
        RestClient.getGCMPushAPIRestServices(hostUrl).getUpdateGCMpushAPI(kvPairs, new Callback<Response>() {
            @Override
            public void failure(RetrofitError error) {

                if (error != null && error.getResponse() != null) {
                    try {
                        String str = TillRollUtils.getStringFromStream(error.getResponse().getBody().in());
                        TillRollUtils.generateNoteOnSD(TillRollSession.getContext(), error.getUrl().toString() + " " + error.getResponse().getStatus() + " " + str);
                        restResult.OnRestResult(false, error.getResponse().getStatus(), str);

                    } catch (Exception e) {
                        TillRollUtils.generateNoteOnSD(TillRollSession.getContext(), "exception at on failure of postUpdateFcmTokenHit at 416 " + TillRollUtils.getStackAsString(e));
                        e.printStackTrace();
                        restResult.OnRestResult(false, error.getResponse().getStatus(), "");
                    }
                } else {
					TillRollUtils.generateNoteOnSD(TillRollSession.getContext(), "exception at on failure of postUpdateFcmTokenHit at 421");
                    restResult.OnRestResult(false, HttpURLConnection.HTTP_CLIENT_TIMEOUT, "");
                }

            }

            @Override
            public void success(Response response, Response response2) {

                String str = null;
                try {
                    str = TillRollUtils.getStringFromStream(response.getBody().in());
					TillRollUtils.generateNoteOnSD(TillRollSession.getContext(), response.getUrl().toString() + str);
                    restResult.OnRestResult(true, response.getStatus(), str);
                } catch (Exception e) {
					TillRollUtils.generateNoteOnSD(TillRollSession.getContext(), "exception at on success of postUpdateFcmTokenHit " + TillRollUtils.getStackAsString(e));
                    e.printStackTrace();
                    if (str == null) {
                        restResult.OnRestResult(false, response.getStatus(), "");
                    }
                }

            }
        });

    }

}
