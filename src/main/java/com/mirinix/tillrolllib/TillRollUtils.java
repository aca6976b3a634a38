/*
 * Static helpers for the SDK: reading streams and files into strings, describing the device and
 * app build, a decimal-digit checksum, a random device id, Wi-Fi detection, and a debug log file.
 * Several descriptors switch to fixed values when ApiConstants.CURRENT_ENVIRONMENT is "staging".
 * The debug helpers share the file debug_file.txt in the app's external files directory:
 * generateNoteOnSD appends to it on the main thread, and deleteDebugFile removes it.
 */
package com.mirinix.tillrolllib;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

/**
 * Hold util methods for the generic utility e.g- getting date , device/os information .Constants and session , all static.
 */
class TillRollUtils {

    /**
     * Gate for printLog; as a static boolean it starts false.
     */
    private static boolean mEnableLogging;

    /**
     * Decodes the whole stream as UTF-8 in 5 KB character chunks until read returns -1; the stream
     * is left open for the caller to close.
     */
    static String getStringFromStream(InputStream inStrm)
            throws Exception {
        int BUFF_SIZE = 5 * 1024; // 5k
        int num;
        InputStreamReader lInStrmReader = new InputStreamReader(inStrm, "UTF8");
        StringWriter lStrWriter = new StringWriter();
        char[] lBuff = new char[BUFF_SIZE];
        while (-1 != (num = lInStrmReader.read(lBuff))) {
            lStrWriter.write(lBuff, 0, num);
        }
        return lStrWriter.toString();
    }

    /**
     * Formats the current time with the default locale and the ZZZZZ zone pattern.
     */
    static String getStandardDate() {
        //Create a Object of SimpleDateFormat specifying the desired date format
        DateFormat dfobj = new SimpleDateFormat(TillRollConstants.DATE_FORMAT, Locale.getDefault());
        //Perform Date formatting by passing Date object inside format()
        String formattedString = dfobj.format(new Date());
        // Below API 18 the zone comes out without a colon, so one is inserted before the last two
        // characters, turning an ending of +0530 into +05:30.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            formattedString = formattedString.substring(0, formattedString.length() - 2) + ":" + formattedString.substring(formattedString.length() - 2);
        }
        return formattedString;
    }

    /**
     * Builds APP_NAME, versionCode, "Android", SDK level, manufacturer and model joined by
     * underscores; for example, versionCode 12 on SDK 28 gives
     * "TillRoll2_12_Android_28_<maker>_<model>". Staging returns only APP_NAME, and a package
     * lookup failure returns null.
     */
    static String getMobileType(Context mContext) {
        if(ApiConstants.CURRENT_ENVIRONMENT.equalsIgnoreCase("staging")) {
            return TillRollConstants.APP_NAME;
        }
        PackageInfo pInfo;
        try {
            pInfo = mContext.getApplicationContext().getPackageManager()
                    .getPackageInfo(mContext.getPackageName(), 0);
            int buildVersion = pInfo.versionCode;
            int osVersion = Build.VERSION.SDK_INT;
            String manufacturer = Build.MANUFACTURER;
            String model = Build.MODEL;
            StringBuilder sb = new StringBuilder();
            sb.append(TillRollConstants.APP_NAME);
            sb.append("_" + String.valueOf(buildVersion));// App Version Code
            sb.append("_" + TillRollConstants.OS_TYPE);// OS Type
            sb.append("_" + String.valueOf(osVersion));// OS Version
            sb.append("_" + manufacturer);// Manufacturer Name
            sb.append("_" + model);// Model Name
            return sb.toString();
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns the app's versionCode, or 0 if the package lookup throws NameNotFoundException.
     */
    static int getBuildNumber(Context mContext) {
        int buildVersion;
        PackageInfo pInfo;
        buildVersion = 0;
        try {
            pInfo = mContext.getApplicationContext().getPackageManager()
                    .getPackageInfo(mContext.getPackageName(), 0);
            buildVersion = pInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return buildVersion;
    }

    static String getDeviceType(Context mContext) {
        String deviceType = "SmartPhone";
        // Masking screenLayout keeps only the size class, so both the LARGE and XLARGE classes
        // count as a tablet.
        boolean isTablet = (mContext.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
                >= Configuration.SCREENLAYOUT_SIZE_LARGE;
        if (isTablet) {
            deviceType = "Tablet";
        }
        return deviceType;
    }

    // e.g Android 4.0 14
    static String getOsVersion() {
        // Joins the OS name, release string and SDK level with spaces.
        return TillRollConstants.OS_TYPE + " " + Build.VERSION.RELEASE + " " + Build.VERSION.SDK_INT;
    }

    static String getDeviceManufacturer() {
        return Build.MANUFACTURER;
    }

    static String getDeviceModel() {
        return Build.MODEL;
    }

    /**
     * Splits the decimal digits of n1, starting from the units digit, into alternating lists. The
     * sum of the even positions is weighted by 13 and the sum of the odd positions by 17, and the
     * total is reduced mod 1000. For example, 1234 gives l1 = {4, 2} (sum 6) and l2 = {3, 1} (sum
     * 4), so the result is 6*13 + 4*17 = 146. An input of 0 gives 0.
     */
    static long computeChecksum(long n1) {
        long p1 = 13;
        long p2 = 17;
        long n2 = 0;
        List<Long> l1 = new ArrayList<Long>();
        List<Long> l2 = new ArrayList<Long>();
        int i = 0;
        while (n1 != 0) {
            if (i % 2 == 0) {
                l1.add(n1 % 10);
            } else {
                l2.add(n1 % 10);
            }
            // Java's % and / keep the sign, so a negative n1 yields negative digits and a result
            // between -999 and 0; for example, -12 gives -2*13 + -1*17 = -43.
            n1 /= 10;
            i++;
        }
        for (int j = 0; j < l1.size(); j++) {
            n2 = n2 + l1.get(j);
        }
        long z = 0;
        for (int k = 0; k < l2.size(); k++) {
            z = z + l2.get(k);
        }
        return (n2 * p1 + z * p2) % 1000;
    }

    static String getDeviceUuid() {
        // A random UUID string is 36 characters with hyphens; keeping the first 29 keeps all four
        // hyphens and the first 5 characters of the last group.
        return UUID.randomUUID().toString().substring(0, 29);
    }

    /**
     * Returns "any" in staging and "phone" otherwise; this no-argument version is unrelated to the
     * screen-size check in getDeviceType(Context).
     */
    static String getDeviceType() {
        if(ApiConstants.CURRENT_ENVIRONMENT.equalsIgnoreCase("staging")) {
            return "any";
        }
        return TillRollConstants.DEVICE_TYPE;
    }

    public static void printLog(final String tag, final String msg) {
        if (mEnableLogging) {
            Log.d(tag, msg);
        }
    }

    public static boolean isUserOnWifi( Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        // False when there is no active network (null), when it is not available, or when it is
        // any type other than Wi-Fi.
        return activeNetwork != null && activeNetwork.isAvailable() && activeNetwork.getType() == ConnectivityManager.TYPE_WIFI;
    }
    /**
     * Posted to the main looper, so the write happens later on the main thread, not in the caller.
     * Each call appends a timestamped entry to debug_file.txt in the app's external files
     * directory; while that directory is unavailable (null) the entry is dropped.
     */
    public static void generateNoteOnSD(final Context context, final String sBody) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                try {
                    File root = new File(context.getExternalFilesDir(null).getAbsolutePath());
                    if (!root.exists()) {
                        root.mkdirs();
                    }
                    File debugFile = new File(root, "debug_file.txt");
                    debugFile.createNewFile();
                    // Opening with true appends to the file, so entries accumulate across calls
                    // until deleteDebugFile removes the file.
                    FileWriter writer = new FileWriter(debugFile, true);
                    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy.MM.dd.HH.mm.ss");
                    String dateTime = dateFormat.format(Calendar.getInstance().getTime());
                    writer.append(dateTime + " \t" + sBody + "\n\n");
                    writer.flush();
                    writer.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Captures the full printed stack trace, including any causes, as one string.
     */
    static String getStackAsString(Exception ex)  {
        Writer writer = new StringWriter();
        PrintWriter printWriter = new PrintWriter(writer);
        ex.printStackTrace(printWriter);
        return  writer.toString();
    }

    /**
     * Reads with the platform default charset and ends every line with "\n", so "\r\n" line
     * endings become "\n" and non-empty input always ends with a newline. Closing the reader also
     * closes the stream.
     */
    public static String convertStreamToString(InputStream is) throws Exception {
        BufferedReader reader = new BufferedReader(new InputStreamReader(is));
        StringBuilder sb = new StringBuilder();
        String line = null;
        while ((line = reader.readLine()) != null) {
            sb.append(line).append("\n");
        }
        reader.close();
        return sb.toString();
    }

    /**
     * Reads the whole file as text through convertStreamToString; a missing file throws
     * FileNotFoundException to the caller.
     */
    public static String getStringFromFile(String filePath) throws Exception {
        FileInputStream fin = new FileInputStream(new File(filePath));
        String ret = convertStreamToString(fin);
        //Make sure you close all streams.
        fin.close();
        return ret;
    }

    /**
     * Returns true only if the debug file existed and was deleted; it creates the directory if it
     * is missing and returns false on any exception.
     */
    public static boolean deleteDebugFile(final Context context) {
        try {
            final File root = new File(context.getExternalFilesDir(null).getAbsolutePath());
            if (!root.exists()) {
                root.mkdirs();
            }
            final File debugFile = new File(root, "debug_file.txt");
            if (debugFile.exists()) {
                return debugFile.delete();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }


    /**
     * Returns the contents of usage.jsn from the app's external Downloads directory decoded as
     * UTF-8, or null when the file is absent or an IOException occurs.
     */
    public static String loadUsageJson(Context context) {
        String json = null;
        try {
            File file = new File(context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "usage.jsn");
            if(file.exists()){
                FileInputStream is = new FileInputStream(file);
                // The buffer is sized from available() and filled by a single read call.
                int size = is.available();
                byte[] buffer = new byte[size];
                is.read(buffer);
                is.close();
                json = new String(buffer, "UTF-8");
            }
        } catch (IOException ex) {
            ex.printStackTrace();
            return null;
        }
        return json;

    }
}
