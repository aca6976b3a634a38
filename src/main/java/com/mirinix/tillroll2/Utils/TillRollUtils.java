package com.mirinix.tillroll2.Utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Base64;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.google.gson.Gson;
import com.mirinix.tillroll2.PurchaseDetail.BarcodeScan.BarCodeModel.PurchaseDataListModel;
import com.mirinix.tillroll2.R;
import com.mirinix.tillroll2.UserOnBoarding.OnBoardingTour.OCROnBoardingTourActivity;
import com.mirinix.tillroll2.WebView.OCRWebViewActivity;
import com.mirinix.tillrolllib.DataModel.PurchaseDbData;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.Normalizer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * The app's static helpers: navigation, dates, text, keyboard, images and camera sizes.
 */
public class TillRollUtils {

    /**
     * Same format as the library's TillRollConstants.DATE_FORMAT, so dates written here compare
     * with the ones the library writes.
     */
    private static final String DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ssZZZZZ";

    /**
     * Longest side that decoded receipt images are sampled down to.
     */
    private static final int IMAGE_MAX_SIZE = 1024;

    /**
     * Largest picture area chosen for a receipt photo, about 5 megapixels.
     */
    private static final int PICTURE_MAX_AREA = 2592 * 1944;

    /**
     * Taps on the drawer's logo. From 5 on, the drawer shows its log row.
     */
    public static int showLogMenuCount = 0;

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        return activeNetwork != null && activeNetwork.isConnected();
    }

    /**
     * Posted to the main looper like the library's version. Each call appends a timestamped entry
     * to fileName in the app's external files directory, or in the public external storage when
     * the app has none; that case is why activation asks for the storage permission.
     */
    public static void generateNoteOnSD(final Context context, final String fileName, final String sBody) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                try {
                    File root = context.getExternalFilesDir(null);
                    if (root == null) {
                        root = Environment.getExternalStorageDirectory();
                    }
                    if (!root.exists()) {
                        root.mkdirs();
                    }
                    FileWriter writer = new FileWriter(new File(root, fileName), true);
                    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy.MM.dd.HH.mm.ss");
                    String dateTime = dateFormat.format(Calendar.getInstance().getTime());
                    writer.append(dateTime + " \t" + sBody + "\n\n");
                    writer.flush();
                    writer.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public static void showToast(String message, Context context) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public static void finishWithNoTransition(Activity activity) {
        activity.finish();
        activity.overridePendingTransition(0, 0);
    }

    /**
     * The extras are the ones OCRWebViewActivity reads. A null url loads nothing there.
     */
    public static void startWebViewActivity(Activity activity, String title, String url) {
        activity.startActivity(new Intent(activity, OCRWebViewActivity.class)
                .putExtra("title", title)
                .putExtra("url", url));
    }

    public static void startTourActivity(Activity activity) {
        activity.startActivity(new Intent(activity, OCROnBoardingTourActivity.class));
    }

    public static boolean isPackageInstalled(String packageName, PackageManager packageManager) {
        try {
            packageManager.getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Current time in DATE_FORMAT with the device's default locale and time zone.
     */
    public static String getStandardDate() {
        return new SimpleDateFormat(DATE_FORMAT, Locale.getDefault()).format(new Date());
    }

    /**
     * Reads a date in DATE_FORMAT. A null, empty (not transmitted) or unreadable date gives the
     * start of the epoch, before any real date.
     */
    public static Calendar parseDate(String date) {
        Calendar calendar = Calendar.getInstance(Locale.getDefault());
        calendar.setTimeInMillis(0);
        try {
            calendar.setTime(new SimpleDateFormat(DATE_FORMAT, Locale.getDefault()).parse(date));
        } catch (Exception e) {
            Logger.printLog("TillRollUtils", "date not parsed: " + date);
        }
        return calendar;
    }

    /**
     * A date in DATE_FORMAT shown in the device's date pattern, e.g. "31.12.2024" in German. An
     * unreadable date is returned as it is.
     */
    public static String covertSimpleDateToFormattedDate(String date) {
        try {
            Date parsed = new SimpleDateFormat(DATE_FORMAT, Locale.getDefault()).parse(date);
            return new SimpleDateFormat(getDefaultDatepattren(Locale.getDefault()), Locale.getDefault()).format(parsed);
        } catch (Exception e) {
            return date;
        }
    }

    /**
     * The locale's numeric day, month and four-digit year pattern, e.g. "dd.MM.yyyy" in German
     * and "MM/dd/yyyy" in US English.
     */
    public static String getDefaultDatepattren(Locale locale) {
        return android.text.format.DateFormat.getBestDateTimePattern(locale, "ddMMyyyy");
    }

    /**
     * The whole text in the given colour.
     */
    public static Spannable getSpannableString(int color, CharSequence text) {
        Spannable spannable = new SpannableString(text);
        spannable.setSpan(new ForegroundColorSpan(color), 0, spannable.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannable;
    }

    public static void hideKeyboard(Activity activity) {
        View view = activity.getCurrentFocus();
        if (view == null) {
            view = new View(activity);
        }
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public static void showKeyboard(Context context, EditText editText) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
    }

    /**
     * Strips accents and umlaut dots, so "Müller" becomes "Muller" and "Café" becomes "Cafe".
     */
    public static String deAccent(String str) {
        return Normalizer.normalize(str, Normalizer.Form.NFD).replaceAll("\\p{InCombiningDiacriticalMarks}+", "");
    }

    /**
     * Spells umlauts out as the Duden sorts names: "Müller" becomes "Mueller".
     */
    public static String dudenUmlautReplace(String str) {
        return str.replace("ä", "ae").replace("ö", "oe").replace("ü", "ue")
                .replace("Ä", "Ae").replace("Ö", "Oe").replace("Ü", "Ue").replace("ß", "ss");
    }

    /**
     * Folds umlauts to their plain vowel for searching, so "mu" finds "müller".
     */
    public static String replaceUmlaut(String str) {
        return str.replace("ä", "a").replace("ö", "o").replace("ü", "u")
                .replace("Ä", "A").replace("Ö", "O").replace("Ü", "U").replace("ß", "ss");
    }

    /**
     * Decodes the image at most IMAGE_MAX_SIZE on its longer side, sampled by a power of two.
     * Null when the file is no image.
     */
    public static Bitmap decodeSampledBitmapFromFile(File file) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getAbsolutePath(), options);
        options.inSampleSize = calculateInSampleSize(options);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(file.getAbsolutePath(), options);
    }

    public static Bitmap decodeSampledBitmapFromByteArray(byte[] data) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(data, 0, data.length, options);
        options.inSampleSize = calculateInSampleSize(options);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeByteArray(data, 0, data.length, options);
    }

    private static int calculateInSampleSize(BitmapFactory.Options options) {
        int inSampleSize = 1;
        while (Math.max(options.outWidth, options.outHeight) / inSampleSize > IMAGE_MAX_SIZE) {
            inSampleSize *= 2;
        }
        return inSampleSize;
    }

    /**
     * The image as a JPEG in Base64.DEFAULT, which is how receipts keep it in the database; ""
     * for no image.
     */
    public static String formImageString(Bitmap bitmap) {
        if (bitmap == null) {
            return "";
        }
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 80, stream);
        return Base64.encodeToString(stream.toByteArray(), Base64.DEFAULT);
    }

    /**
     * The largest picture size up to PICTURE_MAX_AREA, enough to read a receipt; the smallest
     * size when all are larger.
     */
    public static Camera.Size determineBestSize(List<Camera.Size> sizes) {
        Camera.Size best = null;
        Camera.Size smallest = null;
        for (Camera.Size size : sizes) {
            int area = size.width * size.height;
            if (area <= PICTURE_MAX_AREA && (best == null || area > best.width * best.height)) {
                best = size;
            }
            if (smallest == null || area < smallest.width * smallest.height) {
                smallest = size;
            }
        }
        return best != null ? best : smallest;
    }

    /**
     * The preview size whose shape is nearest the screen's, the larger one on a tie. Camera
     * sizes are landscape, so the screen's longer side is compared with their width.
     */
    public static Camera.Size getBestPreviewSize(List<Camera.Size> sizes, int height, int width) {
        double screenRatio = (double) Math.max(height, width) / Math.min(height, width);
        Camera.Size best = null;
        double bestDiff = Double.MAX_VALUE;
        for (Camera.Size size : sizes) {
            double diff = Math.abs((double) size.width / size.height - screenRatio);
            if (best == null || diff < bestDiff
                    || (diff == bestDiff && size.width * size.height > best.width * best.height)) {
                best = size;
                bestDiff = diff;
            }
        }
        return best;
    }

    /**
     * The scanned items kept under "barCodeJson" in the default preferences. Never null, and its
     * list is never null.
     */
    public static PurchaseDataListModel getItemInfoInSharedPref(Context context) {
        String json = PreferenceManager.getDefaultSharedPreferences(context).getString("barCodeJson", "");
        PurchaseDataListModel model = new Gson().fromJson(json, PurchaseDataListModel.class);
        if (model == null) {
            model = new PurchaseDataListModel();
        }
        if (model.getmPurchaseDbDatas() == null) {
            model.setmPurchaseDbDatas(new ArrayList<PurchaseDbData>());
        }
        return model;
    }

    public static int getColorWrapper(Context context, int id) {
        return ContextCompat.getColor(context, id);
    }

    /**
     * Mail to the support address with fileName from the app's external files directory attached,
     * shared through the app's FileProvider.
     */
    public static void mail(Activity activity, String subject, String fileName) {
        File file = new File(activity.getExternalFilesDir(null), fileName);
        Uri uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", file);
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{activity.getResources().getString(R.string.email_address)});
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivity(Intent.createChooser(intent, subject));
    }

    public static void mailInline(Activity activity, String subject, String body) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{activity.getResources().getString(R.string.email_address)});
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, body);
        activity.startActivity(Intent.createChooser(intent, subject));
    }
}
