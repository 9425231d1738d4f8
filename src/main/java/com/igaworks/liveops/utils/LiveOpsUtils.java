/*
 * Static helpers for the LiveOps SDK. They cover a network check, formatting and parsing of
 * timestamps in GMT+9, conversion of ISO-style dates, and choosing a dialog theme. They also load
 * bundled images from three sources, check the manifest and permissions, read the foreground flag,
 * and download a bitmap from a URL. A nested progress dialog class is included. Most helpers catch
 * their own exceptions and fall back to false or null instead of throwing.
 */
package com.igaworks.liveops.utils;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.igaworks.core.IgawLogger;
import com.igaworks.liveops.pushservice.IgawLiveOpsPushMessageLauncherActivity;
import com.igaworks.liveops.pushservice.LiveOpsReceiver;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

@SuppressWarnings("unused")
public class LiveOpsUtils {

    /**
     * Shared by GetKSTdatetimeAsString and StringDateToDate, so values written by one can be
     * parsed by the other.
     */
    static final String DATEFORMAT = "yyyy-MM-dd HH:mm:ss";

    /**
     * Returns true whenever getActiveNetworkInfo gives a non-null value; the connected state of
     * that network is not examined.
     */
    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager conManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = conManager.getActiveNetworkInfo();
        return (activeNetworkInfo != null);
    }

    /**
     * Formats the current instant in a fixed GMT+9 zone, whatever the device zone, as a
     * 19-character string: four-digit year, month and day joined by hyphens, a space, then 24-hour
     * time with colons.
     */
    public static String GetKSTdatetimeAsString() {

        SimpleDateFormat dateFormat = new SimpleDateFormat(DATEFORMAT,
                Locale.KOREA);
        dateFormat.setTimeZone(TimeZone.getTimeZone("GMT+9"));

        Date date = new Date();
        return dateFormat.format(date);
    }

    /**
     * Same instant and zone as above, but as 14 digits with no separators, year first down to
     * seconds.
     */
    public static String GetKSTCreateAtAsString() {

        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss",
                Locale.KOREA);
        dateFormat.setTimeZone(TimeZone.getTimeZone("GMT+9"));

        Date date = new Date();
        return dateFormat.format(date);
    }

    /**
     * Parses in the device's default zone, because no time zone is set here. A string made by
     * GetKSTdatetimeAsString is read as local wall time. A malformed string gives null.
     */
    public static Date StringDateToDate(String strDate) {

        Date dateToReturn = null;
        SimpleDateFormat dateFormat = new SimpleDateFormat(DATEFORMAT,
                Locale.KOREA);

        try {
            dateToReturn = dateFormat.parse(strDate);

        } catch (ParseException e) {
            e.printStackTrace();
        }

        return dateToReturn;

    }

    /**
     * Turns yyyy-MM-dd'T'HH:mm:ss into yyyy-MM-dd HH:mm:ss; returns null when the string does not
     * match.
     */
    public static String Convert2DBFormat(String date) {
        SimpleDateFormat isoFormat = new SimpleDateFormat(
                "yyyy-MM-dd'T'HH:mm:ss");

        SimpleDateFormat sdf = new SimpleDateFormat(DATEFORMAT);
        try {
            // The returned Date is ignored. The parsed fields stay in isoFormat's calendar, and
            // the next line hands that calendar to sdf.
            isoFormat.parse(date);
        } catch (ParseException e) {
            e.printStackTrace();
            return null;
        }
        // Both formats use the default zone, so only the separator changes. An input with a 'T'
        // between date and time comes out with a space there.
        sdf.setCalendar(isoFormat.getCalendar());
        return sdf.format(sdf.getCalendar().getTime());
    }

    /**
     * Picks the translucent no-title theme, or its fullscreen variant when the activity's window
     * has FLAG_FULLSCREEN set. A non-Activity context makes the cast throw, which is caught, so
     * the non-fullscreen theme is used.
     */
    public static int getDialogStyle(Context context) {
        int DIALOG_STYLE = android.R.style.Theme_Translucent_NoTitleBar;
        try {
            if ((((Activity) context).getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) == WindowManager.LayoutParams.FLAG_FULLSCREEN)
                DIALOG_STYLE = android.R.style.Theme_Translucent_NoTitleBar_Fullscreen;
        } catch (Exception e) {

        }
        return DIALOG_STYLE;
    }

    /**
     * Looks for a named image in three places in order: a drawable resource, then the app assets,
     * then class-path resources. It returns the first decode that does not throw. A null or empty
     * name gives null.
     */
    public static Bitmap getImageResourceForLiveOps(Context context, String fileName) {
        InputStream inputStream = null;
        Bitmap result = null;

        if(fileName != null && !fileName.equals("")){
            String fileName_ = fileName;

            // 1. get from res folder
            int resId = 0;
            try {
                if(fileName_.contains(".")){
                    // Resource names carry no extension, so for example "banner.png" is looked up
                    // as drawable "banner".
                    int idx = fileName.lastIndexOf(".");
                    fileName_ = fileName.substring(0, idx);
                    LiveOpsLogger.logging(context, "LiveOps", "getImageResourceForLiveOps file name: " + fileName + " --> " + fileName_, Log.DEBUG, true);
                }

                // getIdentifier returns 0 when no drawable has that name, and lookup then falls
                // through to the assets.
                resId = context.getResources().getIdentifier(fileName_, "drawable", context.getPackageName());

                if (resId > 0) {
                    inputStream = context.getResources().openRawResource(resId);
                    result = BitmapFactory.decodeStream(inputStream);
                    if (inputStream != null)
                        try {
                            inputStream.close();
                            inputStream = null;
                        } catch (IOException e) {
                            e.printStackTrace();
                        }

                    return result;
                }
            } catch (Exception e) {
            }

            // 2. get from assets
            try {
                // Assets and class-path resources are opened with the full file name, extension
                // included. A missing asset throws, and the catch moves on to the third source.
                inputStream = context.getResources().getAssets().open("igaworks/liveops/res/" + fileName);
                result = BitmapFactory.decodeStream(inputStream);
                if (inputStream != null) {
                    inputStream.close();
                    inputStream = null;
                }

                // Returned even when decoding gives null, so an unreadable asset stops the search
                // here.
                return result;
            } catch (Exception e) {
            }

            // 3. get from class path resources
            try {
                String resPath = "com/igaworks/liveops/res/" + fileName;
                // A missing class-path entry is not an error here; whatever decodeStream produces
                // is returned as is.
                inputStream = context.getClassLoader().getResourceAsStream(resPath);
                result = BitmapFactory.decodeStream(inputStream);

                if (inputStream != null)
                    try {
                        inputStream.close();
                        inputStream = null;
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                return result;
            } catch (Exception e) {
            }
        }

        return null;
    }

    /**
     * Resolves an explicit intent for the launcher activity to learn whether the app's manifest
     * declares it. Any exception leaves the result false.
     */
    public static boolean checkIgawLiveOpsPushMessageLauncherActivity(Context context) {
        boolean isDeclared = false;
        try {
            Intent intent = new Intent(context, IgawLiveOpsPushMessageLauncherActivity.class);
            ActivityInfo activityInfo = intent.resolveActivityInfo(context.getPackageManager(), 0);

            boolean declared;
            if (activityInfo == null)
                declared = false;
            else
                declared = true;

            LiveOpsLogger.logging(context, "LiveOps", "IgawLiveOpsPushMessageLauncherActivity is declared in Manifest >> " + declared, Log.DEBUG, true);
            isDeclared = declared;
        } catch (Exception e) {
            Log.e("LiveOps", "checkIgawLiveOpsPushMessageLauncherActivity error:" + e.getMessage().toString());
        }
        return isDeclared;
    }

    /**
     * Reads the static flag kept by LiveOpsReceiver; the context argument is not used.
     */
    public static boolean isForeground(Context context){
        boolean result = false;

        try {
            result = LiveOpsReceiver.isAppForeground;
        } catch (Exception e) {
            Log.w("LiveOps", "Warning: " + e.getMessage());
            result = false;
        }

        return result;
    }

    /**
     * Translucent dialog that dims what is behind it and shows a large progress spinner centred in
     * a row, with sizes scaled for the screen.
     */
    public static class CommonProgressDialog extends Dialog {
        private Context context;
        private double scaleFactor;

        public CommonProgressDialog(Context context, int dialogStyle) {
            super(context, dialogStyle);
            // A fresh LayoutParams replaces the window's attributes as a whole, so only the dim
            // flag and amount set here apply beyond the defaults.
            WindowManager.LayoutParams WMLP = new WindowManager.LayoutParams();
            WMLP.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;

            // 0.4 darkens the content behind the dialog to 40 percent dimming.
            WMLP.dimAmount = 0.4f;

            getWindow().setAttributes(WMLP);

            this.context = context;
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(initLayout());

        }

        private View initLayout() {
            // Each pixel size below is multiplied by this factor. With a factor of 0.5 the row is
            // 329 px wide, the padding is 10 px, and the spinner is 50 by 50 px.
            scaleFactor = ApDisplaySetterForXHigh.getInverseOfScale(context);

            LinearLayout layout = new LinearLayout(context);
            layout.setLayoutParams(new LinearLayout.LayoutParams(
                    (int) (658 * scaleFactor), LinearLayout.LayoutParams.WRAP_CONTENT));
            layout.setPadding(0, (int) (20 * scaleFactor), 0,
                    (int) (20 * scaleFactor));
            layout.setOrientation(LinearLayout.HORIZONTAL);
            layout.setGravity(Gravity.CENTER);

            ProgressBar mProgressBar = new ProgressBar(context, null,
                    android.R.attr.progressBarStyleLarge);

            ViewGroup.LayoutParams LLP = new ViewGroup.LayoutParams((int) (100 * scaleFactor),
                    (int) (100 * scaleFactor));
            mProgressBar.setLayoutParams(LLP);

            layout.addView(mProgressBar);

            return layout;
        }

    }

    /**
     * True only when INTERNET, ACCESS_NETWORK_STATE, READ_EXTERNAL_STORAGE and
     * WRITE_EXTERNAL_STORAGE are all granted; any exception yields false.
     */
    @TargetApi(Build.VERSION_CODES.M)
    public static boolean CheckPermissionForCommonSDK(Context context) {
        //Internet
        //Network access state
        //External Storage
        boolean result = false;

        try{
            boolean permissionInternet = checkSelfPermission(context,Manifest.permission.INTERNET);
            boolean permissionNetwork = checkSelfPermission(context,Manifest.permission.ACCESS_NETWORK_STATE);
            boolean permissionReadStorage = checkSelfPermission(context,Manifest.permission.READ_EXTERNAL_STORAGE);
            boolean permissionWriteStorage = checkSelfPermission(context,Manifest.permission.WRITE_EXTERNAL_STORAGE);

            if(permissionInternet && permissionNetwork && permissionReadStorage && permissionWriteStorage){
                result = true;
            }
        }catch (Exception e){
            Log.e("IGAW_QA","CheckPermissionForCommonSDK Error: "+e.getMessage());
        }

        return result;

    }

//============================================================================//

    public static boolean checkSelfPermission(Context context, String permission){
        boolean result = false;
        try {
            // From API 23 the runtime grant state is queried. Older devices fall back to
            // checkPermission, which asks PackageManager about the install-time grant.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
                try{
                    int ret = context.checkSelfPermission(permission);
                    if(ret == PackageManager.PERMISSION_GRANTED){
                        result = true;
                    }else{
                        result = false;
                    }
                }catch (Exception e){
                    e.printStackTrace();
                    IgawLogger.Logging(context,"IGAW_QA", "checkSelfPermission Error: " + e.getMessage(), 0);
                }
            }else{
                result = checkPermission(context,permission);
            }
        }catch (Exception e){
            e.printStackTrace();
            IgawLogger.Logging(context,"IGAW_QA", "checkSelfPermission Error: " + e.getMessage(), 0);
        }

        return result;
    }

    /**
     * Asks PackageManager whether this app's own package holds the permission; any exception gives
     * false.
     */
    public static boolean checkPermission(Context context, String permission) {
        boolean result = false;

        try {
            PackageManager pm = context.getPackageManager();
            if (pm.checkPermission(permission, context.getPackageName()) == PackageManager.PERMISSION_GRANTED)
                result = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }
//============================================================================//

    public static Bitmap getBitmapFromURL(String imageUrl) {
        // Blocking network call, so it cannot run on the main thread; any failure or undecodable
        // data gives null. The connection is released on every path.
        HttpURLConnection connection = null;
        try {
            URL url = new URL(imageUrl);
            connection = (HttpURLConnection) url.openConnection();
            connection.setDoInput(true);
            connection.connect();
            InputStream input = connection.getInputStream();
            Bitmap bitmap = BitmapFactory.decodeStream(input);
            input.close();
            return bitmap;

        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } catch (Exception e){
            e.printStackTrace();
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * Only null and zero length count as empty, so " " returns false.
     */
    public static boolean isEmptyString(String value){
        if(value == null || value.length() == 0)
            return true;

        return false;
    }

}
