/*
 * Static helpers that keep no state of their own beyond the "prefs" preference file. Each
 * preference method opens that file by name and reads or writes one typed key. Dates travel as
 * text in DATE_PATTERN: getDateFormatted and getDateFormattedCustom parse that form and print it
 * in another, and give back their input when it does not parse. The permission helpers ask for a
 * whole group at once under a fixed request code, so the calling activity's permission result can
 * tell which group was answered.
 */
package br.com.ralrilia.escolasabatina.util;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.util.Base64;
import android.util.TypedValue;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;

import br.com.ralrilia.escolasabatina.R;
import br.com.ralrilia.escolasabatina.model.Lesson;

/**
 * Helpers shared by the screens and tasks: the "prefs" preference file (the same file as Prefs),
 * device and network facts, dates, Base64 and the runtime permissions.
 */
public class Utils {

    private static final String PREFS_FILENAME = "prefs";

    /** Dates are stored and sent in this form, for example "2026-12-14 18:03:00". */
    private static final String DATE_PATTERN = "yyyy-MM-dd HH:mm:ss";

    /**
     * The location pair followed by the storage pair, the same permissions that
     * requestLocationPermission and requestStoragePermissionGranted ask for one group at a time.
     */
    public static final String[] REQUEST_PERMISSIONS = {
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    /** Style of the verse shown in the reader's bottom sheet. */
    public static final String CSS_VERSICLE_TAG = "<meta name=\"viewport\" content=\"width=device-width\"/>"
            + "<style>body{font-family:sans-serif;padding:8px;color:#222;background:#fff}"
            + ".header{font-size:1.1em}.nightMode body{color:#eee;background:#1e1e1e}</style>";

    /**
     * The file is opened by name on every call, in private mode. Android hands back the same
     * SharedPreferences instance for a name within the process, so a value written with apply() is
     * seen by the next read at once.
     */
    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS_FILENAME, Context.MODE_PRIVATE);
    }

    /**
     * Each typed overload commits with apply(), which returns before the file reaches disk.
     * Reading a key back with another type than the one it was saved with throws
     * ClassCastException.
     */
    public static void saveToPreference(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).apply();
    }

    public static void saveToPreference(Context context, String key, boolean value) {
        prefs(context).edit().putBoolean(key, value).apply();
    }

    public static void saveToPreference(Context context, String key, int value) {
        prefs(context).edit().putInt(key, value).apply();
    }

    public static String readFromPreferences(Context context, String key, String defaultValue) {
        return prefs(context).getString(key, defaultValue);
    }

    public static boolean readFromPreferences(Context context, String key, boolean defaultValue) {
        return prefs(context).getBoolean(key, defaultValue);
    }

    public static int readFromPreferences(Context context, String key, int defaultValue) {
        return prefs(context).getInt(key, defaultValue);
    }

    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager and a missing active network both leave info null, and
        // both count as not connected.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * Gives the same answer as isNetworkConnected.
     */
    public static boolean isNetworkingConnected(Context context) {
        return isNetworkConnected(context);
    }

    public static String getUdidDevice(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static String getDeviceShortName() {
        return Build.MODEL;
    }

    public static String getDeviceFullName() {
        return Build.MANUFACTURER + " " + Build.MODEL;
    }

    public static String getDeviceVersionOS() {
        return Build.VERSION.RELEASE;
    }

    /** The part of an address before "@", or the whole text when it has none. */
    public static String getExtractNameFromEmail(String email) {
        // A null email gives an empty string. With '@' at index 4 the result is the first four
        // characters, and with '@' first it is empty.
        if (email == null) return "";
        int at = email.indexOf('@');
        return at < 0 ? email : email.substring(0, at);
    }

    public static String getDateTime() {
        // A new formatter is built on each call, so no SimpleDateFormat, which is not thread-safe,
        // is shared between threads. The result has the DATE_PATTERN form that
        // getDateFormattedCustom parses.
        return new SimpleDateFormat(DATE_PATTERN, Locale.getDefault()).format(new Date());
    }

    /** A stored date shown as "dd/MM/yyyy HH:mm"; text that is no stored date is kept as it is. */
    public static String getDateFormatted(String date) {
        return getDateFormattedCustom("dd/MM/yyyy HH:mm", date);
    }

    /**
     * The input is parsed as DATE_PATTERN and printed with the given pattern. Under "dd/MM/yyyy
     * HH:mm" a stored value comes out as day/month/year hour:minute, with its seconds dropped.
     * Text that does not parse is returned unchanged. A null date makes parse throw
     * NullPointerException, which is caught, so null comes back.
     */
    public static String getDateFormattedCustom(String pattern, String date) {
        try {
            Date parsed = new SimpleDateFormat(DATE_PATTERN, Locale.getDefault()).parse(date);
            return new SimpleDateFormat(pattern, Locale.getDefault()).format(parsed);
        } catch (ParseException | NullPointerException e) {
            return date;
        }
    }

    public static String getUUID() {
        return UUID.randomUUID().toString();
    }

    public static String base64Encode(String text) {
        // NO_WRAP leaves out line breaks so the result fits on one line. base64Decode uses
        // DEFAULT, which also reads wrapped input. Both methods give back null for null.
        return text == null ? null : Base64.encodeToString(text.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }

    public static String base64Decode(String text) {
        return text == null ? null : new String(Base64.decode(text, Base64.DEFAULT), StandardCharsets.UTF_8);
    }

    /** Deletes a file, or a folder with all it holds; true when it is gone. */
    public static boolean deleteDir(File dir) {
        // listFiles is null for a plain file or a folder that cannot be listed, so recursion stops
        // there. A child that cannot be deleted is ignored, but its folder then stays non-empty,
        // so the final delete returns false.
        File[] children = dir.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteDir(child);
            }
        }
        return dir.delete();
    }

    public static int dpToPixels(Context context, float dp) {
        // The value is scaled by the screen density and then rounded. At density 2.0, 8dp gives
        // 16px. At density 1.5, 3dp gives 4.5, which rounds to 5px.
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics()));
    }

    public static Animation loadAnimation(Context context, int animation) {
        return AnimationUtils.loadAnimation(context, animation);
    }

    /**
     * These checks compare the running SDK level with a fixed release, and a later release also
     * passes.
     */
    public static boolean isJellyBean() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;
    }

    public static boolean isKitKat() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    }

    public static boolean isLollipopOrUpper() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    public static boolean isNougatOrHigher() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N;
    }

    public static void requestLocationPermission(Activity activity) {
        // Request codes 8 and 9 let the activity's onRequestPermissionsResult tell the location
        // answer from the storage one.
        requestMissing(activity, new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, 8);
    }

    public static void requestStoragePermissionGranted(Activity activity) {
        requestMissing(activity, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 9);
    }

    /**
     * The whole list is asked for as soon as one entry is not granted, so a partly granted group
     * is asked for in full. When every entry is already granted, nothing is requested and no
     * result callback follows.
     */
    private static void requestMissing(Activity activity, String[] permissions, int requestCode) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(activity, permissions, requestCode);
                return;
            }
        }
    }

    /** Tells that in-app purchases cannot be made on this device now. */
    public static void showIABDisabledDialog(Context context) {
        // The OK button has a null listener, so it only closes the dialog.
        new AlertDialog.Builder(context, Constants.DialogStyleDefault)
                .setTitle("Compras indisponíveis")
                .setMessage("As compras pela loja não estão disponíveis neste aparelho no momento.")
                .setPositiveButton("OK", null)
                .show();
    }

    /** The drawable tinted with the app's dark grey. */
    public static Drawable getChangedColorDrawable(Context context, int drawable) {
        // mutate() gives this drawable its own state, so the colour filter does not spread to
        // other drawables loaded from the same resource. SRC_IN keeps the icon's shape and
        // replaces its colours with the grey.
        Drawable icon = ContextCompat.getDrawable(context, drawable).mutate();
        icon.setColorFilter(ContextCompat.getColor(context, R.color.darker_gray), PorterDuff.Mode.SRC_IN);
        return icon;
    }

    /**
     * Whether the lesson's pages use the newer script pattern (readerJS): lessons dated from 2017
     * on do; older ones only take the plain global functions.
     */
    public static boolean getVerifyNewPatternJsLesson(Lesson lesson) {
        // This is a plain string comparison, not a date comparison. Any date text starting with
        // "2017" or a later year sorts at or after "2017", while one starting with "2016" sorts
        // before it. A null lesson or date counts as the older pattern.
        return lesson != null && lesson.getDate() != null && lesson.getDate().compareTo("2017") >= 0;
    }
}
