/*
 * Builds and posts the app's status-bar notification from a NotificationBean, and clears the app's
 * notifications. showNotification fetches the bean's image over the network when it has one, adds
 * it as a big-picture style, applies the stored vibrate time and posts under the app-name tag with
 * the fixed id 135, so a new notification replaces the one shown. Tapping opens HomeActivity with
 * the bean as an extra. The download blocks, so showNotification should not run on the main
 * thread, where Android rejects network access.
 */
package com.velvivik.sayhi.notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.support.v4.app.NotificationCompat;

import com.velvivik.sayhi.R;
import com.velvivik.sayhi.activity.HomeActivity;
import com.velvivik.sayhi.prefs.Prefs;
import com.velvivik.sayhi.util.Logger;
import com.velvivik.sayhi.zdb.model.NotificationBean;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Random;

public class NotificationBuilder {

    /**
     * Returns null on a malformed URL, on any IOException, or when BitmapFactory cannot decode the
     * stream.
     */
    public static Bitmap downloadBitmap(String url) {

        Bitmap bitmap = null;

        try {
            URL imageUrl = new URL(url);
            HttpURLConnection conn=(HttpURLConnection) imageUrl.openConnection();

            conn.setDoInput(true);
            conn.connect();
            InputStream is=conn.getInputStream();
            bitmap = BitmapFactory.decodeStream(is);
            is.close();
            conn.disconnect();

        } catch (IOException e) {
        }
        return bitmap;
    }

    public static void cancelNotifications(Context context) {
        // A null context does nothing; otherwise cancelAll removes every notification this app
        // posted, and any exception is logged, not thrown.
        if(context!=null) {
            try {
                NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                notificationManager.cancelAll();
            }catch(Exception e){
                if(context!=null)
                    Logger.error(context.getClass().getSimpleName(), "ERROR IN CANCEL NOTIFICATION BAR : "+e.getMessage());
            }
        }

    }

    public static void showNotification(Context context, NotificationBean notificationBean){

        Random rand = new Random();
        // A random request code from 0 to 999 keeps PendingIntents apart; with FLAG_UPDATE_CURRENT
        // two calls that both draw 42 share one PendingIntent whose extras take the later bean.
        int randomId = rand.nextInt(1000);

        PendingIntent contentIntent = PendingIntent.getActivity(context, randomId, createContentIntent(context, notificationBean), PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        String description = notificationBean.getDesc();
        NotificationCompat.Builder builder =
                new NotificationCompat.Builder(context.getApplicationContext())
                        .setSmallIcon(R.drawable.app_icon)
                        .setContentTitle(notificationBean.getTitle())
                        .setTicker(notificationBean.getTitle())
                        .setLights(Color.BLUE, 300, 300)
                        .setPriority(Notification.PRIORITY_HIGH)
                        .setAutoCancel(true)
                        .setColor(context.getResources().getColor(R.color.md_orange_A700));

        builder.setContentText(description);
        builder.setContentIntent(contentIntent);


        Bitmap bitmap = null;
        // The image is fetched only when the bean has one; a failed download leaves a plain
        // notification.
        if(notificationBean.getImage() != null){
            bitmap = downloadBitmap(notificationBean.getImage());
        }

        if(bitmap != null) {
            NotificationCompat.BigPictureStyle bigPictureStyle = new NotificationCompat.BigPictureStyle();
            bigPictureStyle.bigPicture(bitmap);
            bigPictureStyle.setBigContentTitle(notificationBean.getTitle());
            bigPictureStyle.setSummaryText(notificationBean.getDesc());
            builder.setStyle(bigPictureStyle);

        }


        //check vibrate time
        long vibrateTime = Prefs.init(context).getVibrateTime();
        if(vibrateTime > 0){
            // Android reads the pattern as wait then vibrate. For example 600 gives {300, 300}: a
            // 300 ms pause, then 300 ms of vibration; integer division turns 601 into 300 and 300.
            long[] pattern = {vibrateTime/2, vibrateTime/2};
            builder.setVibrate(pattern);

        }

        // The fixed tag and id make each call replace the notification still shown rather than add
        // another.
        notificationManager.notify(context.getString(R.string.app_name), 135,
                builder.build());

    }


    private static Intent createContentIntent(Context context, NotificationBean notificationBean){
        Intent notificationIntent = new Intent(context, HomeActivity.class);
        notificationIntent.putExtra("notification_bean", notificationBean);
        // NEW_TASK lets a PendingIntent start the activity from outside one, and together with
        // CLEAR_TASK it clears the existing task so HomeActivity starts as its new root.
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT | Intent.FLAG_ACTIVITY_CLEAR_TASK);

        return notificationIntent;
    }

}
