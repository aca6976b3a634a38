/*
 * Builds and caches the Retrofit service proxies the library uses to reach its backends: the
 * upload service, a fixed article host, and three services whose base url the caller passes in.
 * Callers go through the synchronized get methods. On first use each one runs a private set method
 * that readies TLS through initializeSSLContext, builds a RestAdapter with MyUrlConnectionClient
 * and logging off, and creates the proxy. The upload endpoint depends on the environment in
 * TillRollPreference, and both it and the fixed host can be redirected through host. After the
 * first call a getter's result never changes for the life of the process.
 */
package com.mirinix.tillrolllib;

import android.content.Context;
import android.os.Build;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.security.ProviderInstaller;

import java.security.NoSuchAlgorithmException;

import javax.net.ssl.SSLContext;

import retrofit.RestAdapter;

/**
 * Holds one Retrofit adapter and service proxy per backend in static fields for the life of the
 * process. Each getter builds its pair on the first call and returns the cached proxy after that;
 * the getters are synchronized, so a thread never sees an adapter whose proxy isn't set yet.
 */
class RestClient {

    /**
     * A null adapter marks a pair as not built. The getters test only the adapter, so each set
     * method assigns the proxy right after the adapter, inside the synchronized getter, and the
     * two are set together.
     */
    static RestAdapter mRestAdaptor;
    static RestServices mRestServices;
    static RestAdapter mBarcooRestAdaptor;
    static BarcooRestServices mBarcooRestServices;
    static RestAdapter surveyCounterRestAdaptor;
    static SurveyCounterRestServices mSurveyCounterRestServices;
    static RestAdapter mArticleApiRestAdaptor;
    static ArticleAPIRestServices mArticleAPIRestServices;
	static RestAdapter mGCMPushRestAdapter;
    static GCMPushAPIRestServices mGCMPushAPIRestServices;

    private static void setRestAdaptor() {

        if (mRestAdaptor == null) {
			String endpoint = "";
			// This call runs on every API level here, while the other set methods skip it below
			// KitKat. TillRollSession must already hold a context, because getApplicationContext
			// is called on it.
			initializeSSLContext(TillRollSession.getContext());
			if(TillRollPreference.getEnvironment().equalsIgnoreCase("staging")) {
				endpoint = host("https://staging.upload.example") + "/scannerui";
			} else {
				endpoint = host("https://upload.example") + "/scannerui";
			}

			mRestAdaptor = new RestAdapter.Builder()
					.setEndpoint(endpoint)
					.setClient(new MyUrlConnectionClient())
					.setLogLevel(RestAdapter.LogLevel.NONE).build();
			// Retrofit appends each RestServices path to this endpoint, so getComId requests
			// ".../scannerui/DoConnect".
			mRestServices = mRestAdaptor.create(RestServices.class);

        }

    }

    private static void setBarcooRestAdaptor(String url) {

        if (mBarcooRestAdaptor == null) {

            ArticleUrlEndpoint articleUrlEndpoint = new ArticleUrlEndpoint();
            articleUrlEndpoint.setUrl(url);
            mBarcooRestAdaptor = new RestAdapter.Builder().setEndpoint(articleUrlEndpoint).setLogLevel(RestAdapter.LogLevel.NONE).setClient(new MyUrlConnectionClient()).build();
            mBarcooRestServices = mBarcooRestAdaptor.create(BarcooRestServices.class);

        }
    }

    private static void setSurveyCounterRestAdaptor(String url) {
        if (surveyCounterRestAdaptor == null) {
            // ProviderInstaller runs only from KitKat on; below that the adapter is built without
            // it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                initializeSSLContext(TillRollSession.getContext());
            }
            // The url is read only here, on the first call. Later calls to the getter with another
            // url still get the proxy built for this one.
            ArticleUrlEndpoint articleUrlEndpoint = new ArticleUrlEndpoint();
            articleUrlEndpoint.setUrl(url);
            surveyCounterRestAdaptor = new RestAdapter.Builder().setEndpoint(articleUrlEndpoint).setLogLevel(RestAdapter.LogLevel.NONE).setClient(new MyUrlConnectionClient()).build();
            mSurveyCounterRestServices = surveyCounterRestAdaptor.create(SurveyCounterRestServices.class);
        }
    }

    private static void setArticleAPIRestAdaptor(String url) {

        if (mArticleApiRestAdaptor == null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                initializeSSLContext(TillRollSession.getContext());
            }
            ArticleUrlEndpoint articleUrlEndpoint = new ArticleUrlEndpoint();
            articleUrlEndpoint.setUrl(url);
            mArticleApiRestAdaptor = new RestAdapter.Builder().setEndpoint(articleUrlEndpoint).setLogLevel(RestAdapter.LogLevel.NONE).setClient(new MyUrlConnectionClient()).build();
            mArticleAPIRestServices = mArticleApiRestAdaptor.create(ArticleAPIRestServices.class);
        }

    }

    private static void setGCMPushAPIRestAdaptor(String url) {

        if (mGCMPushRestAdapter == null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                initializeSSLContext(TillRollSession.getContext());
            }
            ArticleUrlEndpoint articleUrlEndpoint = new ArticleUrlEndpoint();
            articleUrlEndpoint.setUrl(url);
            mGCMPushRestAdapter = new RestAdapter.Builder().setEndpoint(articleUrlEndpoint).setLogLevel(RestAdapter.LogLevel.NONE).setClient(new MyUrlConnectionClient()).build();
            mGCMPushAPIRestServices = mGCMPushRestAdapter.create(GCMPushAPIRestServices.class);
        }

    }

	private static void setBarcooRestAdaptor() {

		if (mBarcooRestAdaptor == null) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
				initializeSSLContext(TillRollSession.getContext());
			}
			// The fixed host also passes through host, so the tillroll.server property redirects
			// this service as well, with no path added.
			mBarcooRestAdaptor = new RestAdapter.Builder().setEndpoint(host("https://www.barcoo.com")).setLogLevel(RestAdapter.LogLevel.NONE).setClient(new MyUrlConnectionClient()).build();
			mBarcooRestServices = mBarcooRestAdaptor.create(BarcooRestServices.class);
		}
	}

    /**
     * The base address in the system property tillroll.server (a stand-in server on this machine), or
     * the given host when the property is not set. Paths stay as they are.
     */
    static String host(String host) {
        return System.getProperty("tillroll.server", host);
    }

    public static synchronized RestServices getRestService() {
        if (mRestAdaptor == null) {
            setRestAdaptor();
        }
        return mRestServices;
    }

    /**
     * Being synchronized, only one thread can run the set method, so the pair is built once even
     * under concurrent first calls.
     */
    public static synchronized SurveyCounterRestServices getSurveyCounterAPIRestService(String url) {
        if (surveyCounterRestAdaptor == null) {
            setSurveyCounterRestAdaptor(url);
        }
        return mSurveyCounterRestServices;
    }

    public static synchronized BarcooRestServices getBarcooRestService() {

        if (mBarcooRestAdaptor == null) {
            setBarcooRestAdaptor();
        }
        return mBarcooRestServices;
    }

    public static synchronized ArticleAPIRestServices getArticleAPIRestService(String url) {
        if (mArticleApiRestAdaptor == null) {
            setArticleAPIRestAdaptor(url);
        }
        return mArticleAPIRestServices;
    }

    /**
     * As with the other url getters, the url matters only while mGCMPushRestAdapter is still null.
     */
    public static synchronized GCMPushAPIRestServices getGCMPushAPIRestServices(String url) {
        if (mGCMPushRestAdapter == null) {
            setGCMPushAPIRestAdaptor(url);
        }

        return mGCMPushAPIRestServices;
    }

    /**
     * Requests TLSv1.2 by name, then asks Google Play services to install or update the security
     * provider, so later HTTPS connections in the process can use the updated one.
     */
    public static void initializeSSLContext(Context mContext){
		try {
			SSLContext.getInstance("TLSv1.2");
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		// Every failure here, including Play services missing or needing repair, is only printed.
		// The set method goes on building its adapter either way.
		try {
			ProviderInstaller.installIfNeeded(mContext.getApplicationContext());
		} catch (GooglePlayServicesRepairableException e) {
			e.printStackTrace();
		} catch (GooglePlayServicesNotAvailableException e) {
			e.printStackTrace();
		}
    }
}
