package com.velvivik.sayhi.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.media.MediaMetadataRetriever;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Vibrator;
import android.provider.ContactsContract;
import android.support.design.widget.Snackbar;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Base64;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import com.google.gson.Gson;
import com.velvivik.sayhi.prefs.Prefs;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * Static helpers shared by the screens: OTP sending, network state, JSON, time labels, bitmaps,
 * intents and small UI messages.
 */
public class AppUtil {

    private static final String TAG = AppUtil.class.getSimpleName();

    /**
     * Template of the static map image address; %1$s is the latitude and %2$s the longitude. The
     * system property "sayhi.staticMapUrl" replaces it, so a run or a test can point it elsewhere.
     */
    private static final String DEFAULT_STATIC_MAP_URL =
            "https://maps.googleapis.com/maps/api/staticmap?center=%1$s,%2$s&zoom=15&size=400x250&markers=%1$s,%2$s";

    /**
     * Largest side, in pixels, of the Base64 preview image.
     */
    private static final int THUMBNAIL_SIZE = 32;

    private static final Gson gson = new Gson();

    public interface OnCompletionListener {
        void onSuccess();

        void onFailure(String error);
    }

    //region otp

    /**
     * Makes a 4-digit OTP, stores it in Prefs and sends it by SMS in the form SmsReceiver reads
     * ("SayHiApp" and "OTP : dddd"). The listener is called on the main thread.
     */
    public static void sendOtp(String phoneNumber, final OnCompletionListener listener) {
        Handler handler = new Handler(Looper.getMainLooper());
        try {
            String otp = String.format(Locale.US, "%04d", new SecureRandom().nextInt(10000));
            Prefs.getInstance().setOtp(otp);
            SmsManager.getDefault().sendTextMessage(phoneNumber, null,
                    "SayHiApp verification code. OTP : " + otp, null, null);
            handler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onSuccess();
                }
            });
        } catch (final Exception e) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onFailure(e.getMessage());
                }
            });
        }
    }

    //endregion

    //region network

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
        return activeNetwork != null && activeNetwork.isConnected();
    }

    /**
     * The device country's dialing code, from the SIM, then the network, then the default
     * locale; "" when unknown.
     */
    public static String getDialingCode(Context context) {
        TelephonyManager telephonyManager =
                (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String iso = telephonyManager.getSimCountryIso();
        if (TextUtils.isEmpty(iso))
            iso = telephonyManager.getNetworkCountryIso();
        if (TextUtils.isEmpty(iso))
            iso = Locale.getDefault().getCountry();
        if (TextUtils.isEmpty(iso))
            return "";
        return CountryPickerUtil.loadCountryData(context).optString(iso.toLowerCase(Locale.ENGLISH), "");
    }

    public static String buildStaticMapUrl(String lat, String lng) {
        return String.format(Locale.US, System.getProperty("sayhi.staticMapUrl", DEFAULT_STATIC_MAP_URL), lat, lng);
    }

    //endregion

    //region json

    public static String toJson(Object object) {
        return gson.toJson(object);
    }

    public static <T> T fromJson(String json, Class<T> classOfT) {
        return gson.fromJson(json, classOfT);
    }

    //endregion

    //region time

    /**
     * Now, shifted by the server clock offset stored under "diff".
     */
    public static Long getServerTime() {
        return System.currentTimeMillis() + Prefs.getInstance().getDiff();
    }

    /**
     * Inverse of getServerTime: a stored timestamp on this device's clock.
     */
    public static long toLocalTime(long serverTime) {
        return serverTime - Prefs.getInstance().getDiff();
    }

    /**
     * For example "5 minutes ago"; "" for null.
     */
    public static String getTimeAgo(Long time) {
        if (time == null)
            return "";
        return DateUtils.getRelativeTimeSpanString(toLocalTime(time), System.currentTimeMillis(),
                DateUtils.MINUTE_IN_MILLIS).toString();
    }

    /**
     * "Today", "Yesterday" or the date, for a date header row; "" for null.
     */
    public static String formatDayLabel(Long time) {
        if (time == null)
            return "";
        Calendar day = Calendar.getInstance();
        day.setTimeInMillis(toLocalTime(time));
        Calendar today = Calendar.getInstance();
        if (isSameDay(day, today))
            return "Today";
        today.add(Calendar.DAY_OF_YEAR, -1);
        if (isSameDay(day, today))
            return "Yesterday";
        return new SimpleDateFormat("dd MMM yyyy", Locale.getDefault()).format(day.getTime());
    }

    /**
     * Time of day, for example "09:41 AM"; "" for null.
     */
    public static String formatTime(Long time) {
        if (time == null)
            return "";
        return new SimpleDateFormat("hh:mm a", Locale.getDefault()).format(new Date(toLocalTime(time)));
    }

    private static boolean isSameDay(Calendar first, Calendar second) {
        return first.get(Calendar.YEAR) == second.get(Calendar.YEAR)
                && first.get(Calendar.DAY_OF_YEAR) == second.get(Calendar.DAY_OF_YEAR);
    }

    //endregion

    //region bitmaps and files

    /**
     * Writes the bitmap as JPEG into the file. A null bitmap writes nothing.
     */
    public static void saveBitmapToFile(Bitmap bitmap, File file) {
        if (bitmap == null)
            return;
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            Logger.error(TAG, e.getMessage());
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    /**
     * A frame of a remote video.
     */
    public static Bitmap retrieveVideoFrame(String url) throws Throwable {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(url, new HashMap<String, String>());
            return retriever.getFrameAtTime();
        } finally {
            retriever.release();
        }
    }

    /**
     * A tiny JPEG of the image (at most THUMBNAIL_SIZE pixels a side) as Base64; null when the
     * image cannot be read.
     */
    public static String getBase64Thumbnail(String path) {
        Bitmap bitmap = decodeSampledBitmap(path, THUMBNAIL_SIZE, THUMBNAIL_SIZE);
        if (bitmap == null)
            return null;
        float scale = Math.min(1f, (float) THUMBNAIL_SIZE / Math.max(bitmap.getWidth(), bitmap.getHeight()));
        Bitmap thumbnail = Bitmap.createScaledBitmap(bitmap,
                Math.max(1, Math.round(bitmap.getWidth() * scale)),
                Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        thumbnail.compress(Bitmap.CompressFormat.JPEG, 60, out);
        return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
    }

    /**
     * Inverse of getBase64Thumbnail; null for null or undecodable text.
     */
    public static Bitmap decodeBase64Bitmap(String base64) {
        if (base64 == null)
            return null;
        try {
            byte[] bytes = Base64.decode(base64, Base64.DEFAULT);
            return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    /**
     * Decodes the file scaled down by a power of two to about the requested size. A width or
     * height of 0 (a view not laid out yet) decodes at full size.
     */
    public static Bitmap decodeSampledBitmap(String path, int reqWidth, int reqHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);

        int inSampleSize = 1;
        if (reqWidth > 0 && reqHeight > 0) {
            int halfWidth = options.outWidth / 2;
            int halfHeight = options.outHeight / 2;
            while (halfWidth / inSampleSize >= reqWidth && halfHeight / inSampleSize >= reqHeight) {
                inSampleSize *= 2;
            }
        }

        options.inJustDecodeBounds = false;
        options.inSampleSize = inSampleSize;
        return BitmapFactory.decodeFile(path, options);
    }

    public static String getPathFromUri(Context context, Uri uri) {
        return ChatAttachmentUtil.getInstance().getPathFromUri(context, uri);
    }

    public static Typeface loadTypeface(Context context, String folder, String name) {
        try {
            return Typeface.createFromAsset(context.getAssets(), folder + "/" + name);
        } catch (RuntimeException e) {
            return null;
        }
    }

    //endregion

    //region intents

    /**
     * Opens the file in another app, with the MIME type of its extension.
     */
    public static void openFile(Context context, String path) {
        String extension = "";
        int dot = path.lastIndexOf('.');
        if (dot >= 0)
            extension = path.substring(dot + 1).toLowerCase(Locale.ENGLISH);
        String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        if (mimeType == null)
            mimeType = "*/*";

        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(new File(path)), mimeType);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            showToast(context, "No app found to open this file");
        }
    }

    public static void openInMaps(Context context, String lat, String lng, String label) {
        Uri uri = Uri.parse("geo:" + lat + "," + lng + "?q=" + lat + "," + lng
                + "(" + Uri.encode(label == null ? "" : label) + ")");
        context.startActivity(new Intent(Intent.ACTION_VIEW, uri));
    }

    public static void addContact(Context context, String number, String name) {
        Intent intent = new Intent(ContactsContract.Intents.Insert.ACTION);
        intent.setType(ContactsContract.Contacts.CONTENT_TYPE);
        intent.putExtra(ContactsContract.Intents.Insert.PHONE, number);
        intent.putExtra(ContactsContract.Intents.Insert.NAME, name);
        context.startActivity(intent);
    }

    //endregion

    //region system

    public static void vibrate(Context context) {
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        vibrator.vibrate(200);
    }

    public static boolean isServiceRunning(Context context, Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningServiceInfo> services = manager.getRunningServices(Integer.MAX_VALUE);
        for (ActivityManager.RunningServiceInfo service : services) {
            if (serviceClass.getName().equals(service.service.getClassName()))
                return true;
        }
        return false;
    }

    //endregion

    //region ui

    /**
     * Posted to the main looper, so it may be called from a worker thread.
     */
    public static void showToast(final Context context, final String message) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    public static void showMessage(Context context, String message) {
        showToast(context, message);
    }

    public static void showSnackbar(View view, String message) {
        Snackbar.make(view, message, Snackbar.LENGTH_LONG).show();
    }

    /**
     * Returns a progress dialog that is already shown; callers only dismiss it.
     */
    public static ProgressDialog createProgressDialog(Context context) {
        ProgressDialog dialog = new ProgressDialog(context);
        dialog.setMessage("Please wait...");
        dialog.setCancelable(false);
        dialog.show();
        return dialog;
    }

    public static ProgressDialog showProgressDialog(Context context) {
        return createProgressDialog(context);
    }

    /**
     * Same as BaseActivity.hideKeyboard.
     */
    public static void hideKeyboard(Activity activity) {
        // With nothing focused there is no window token to hide against, so the call is skipped.
        if (activity.getCurrentFocus() != null) {
            InputMethodManager imm =
                    (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
        }
    }

    //endregion
}
