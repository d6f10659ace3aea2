/*
 * Handles Firebase Cloud Messaging callbacks: new tokens go to RegistrationIntentService, and each
 * data message becomes a notification. A message flows through sendNotification, where
 * generateIntent picks the target activity from the NotificationType, ContentType, RankType and
 * ToneType keys and copies the whole payload as string extras; the intent is wrapped in a
 * PendingIntent and posted by displayNotification after the channel exists. Every notification
 * uses NOTIFICATION_ID, so a new message replaces the one before it.
 */
package com.norrolor.fcm;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.norrolor.AgmoEnum;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

import my.com.pelviza.android.PromotionDetailActivity;
import my.com.pelviza.android.callertune.ContentDetailActivity;
import my.com.pelviza.android.callertune.ContentListActivity;
import my.com.pelviza.android.callertune.MainActivity;
import my.com.pelviza.android.callertune.R;

public class MyFcmListenerService extends FirebaseMessagingService {
    private static final String TAG = "MyFirebaseMsgService";
    /**
     * Serves as both the channel id and its user-visible name.
     */
    public static final String CHANNEL_SYSTEM = "System";
    public static final int NOTIFICATION_ID = 999;

    @Override
    public void onNewToken(String token) {
        RegistrationIntentService.start(this, token);
    }

    @Override
    public void onMessageReceived(RemoteMessage message) {
        // Only the data map is read; fields in the message's notification block are not used.
        sendNotification(message.getData());
    }

    /**
     * Prefers "Text" and falls back to "Title"; with neither present the body is null.
     */
    private String getContentText(Map<String, String> payload) {
        String messageBody = payload.get("Text");
        if (TextUtils.isEmpty(messageBody)) {
            messageBody = payload.get("Title");
        }
        return messageBody;
    }

    private void sendNotification(Map<String, String> payload) {
        Intent intent = generateIntent(payload);

        if (intent != null) {
            // A random request code from 0 to 99999 keeps PendingIntents apart, so
            // FLAG_UPDATE_CURRENT does not overwrite the extras of an earlier one; equal codes can
            // still collide.
            PendingIntent pendingIntent = PendingIntent.getActivity(this, (int) (Math.random() * 100000), intent,
                    PendingIntent.FLAG_UPDATE_CURRENT);

            displayNotification(pendingIntent, getContentText(payload));
        }
    }

    private void displayNotification(PendingIntent pendingIntent, String messageBody) {
        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(this, CHANNEL_SYSTEM)
                        .setSmallIcon(R.drawable.ct_icon)
                        .setLargeIcon(((BitmapDrawable) this.getResources()
                                .getDrawable(R.drawable.ct_icon)).getBitmap())
                        .setContentTitle(getResources().getString(R.string.app_name))
                        .setContentText(messageBody)
                        .setContentIntent(pendingIntent)
                        .setTicker(messageBody)
                        .setStyle(new NotificationCompat.BigTextStyle().bigText(messageBody))
                        .setAutoCancel(true)
                        .setDefaults(NotificationCompat.DEFAULT_SOUND | NotificationCompat.DEFAULT_VIBRATE
                                | NotificationCompat.DEFAULT_LIGHTS);

        // The channel must exist before notify on Oreo and later; creating it again with the same
        // id on each message keeps it usable.
        buildNotificationChannel();
        NotificationManagerCompat.from(getApplicationContext())
                .notify(NOTIFICATION_ID, notificationBuilder.build());
    }

    private void buildNotificationChannel() {
        // notification channel id is only applicable to Android Oreo onwards
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return;
        }

        NotificationChannel channel = new NotificationChannel(CHANNEL_SYSTEM,
                CHANNEL_SYSTEM,
                NotificationManager.IMPORTANCE_DEFAULT);

        channel.setLightColor(Color.GREEN);
        channel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);

        NotificationManager notificationManager =
                (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.createNotificationChannel(channel);
    }

    private Intent generateIntent(Map<String, String> payload) {
        // Every payload pair is kept as a String, so the numeric fields are parsed in the branches
        // below.
        Bundle bundle = new Bundle(payload.size());
        for (Map.Entry<String, String> entrySet : payload.entrySet()) {
            bundle.putString(entrySet.getKey(), entrySet.getValue());
        }

        Intent intent;

        String notificationType = bundle.getString("NotificationType");

        // Types are compared as strings of the enum values. The promotion branch is tested before
        // the ranked list branch, so a SongList message with the promotion ContentType opens the
        // promotion even when rank keys are present.
        if (String.valueOf(AgmoEnum.NotificationType.Content.value()).equals(notificationType)) {
            String contentId = bundle.getString("RelatedId");
            intent = ContentDetailActivity.getIntent(this, contentId);
        } else if (String.valueOf(AgmoEnum.NotificationType.SongList.value()).equals(notificationType)
                && bundle.containsKey("ContentType")
                && Integer.parseInt(bundle.getString("ContentType"))
                == AgmoEnum.ContentType.PROMOTION_DETAIL.value()) {
            String promotionId = bundle.getString("RelatedId");
            try {
                // A missing or non-numeric RelatedId falls back to MainActivity instead of
                // failing.
                intent = PromotionDetailActivity.getIntent(this, Long.parseLong(promotionId));
            } catch (Exception e) {
                intent = new Intent(this, MainActivity.class);
            }
        } else if (String.valueOf(AgmoEnum.NotificationType.SongList.value()).equals(notificationType)
                && bundle.containsKey("RankType")
                && bundle.containsKey("ContentType")
                && bundle.containsKey("ToneType")) {
            intent = new Intent(this, ContentListActivity.class);
            // These parses have no guard, so a non-numeric RankType, ContentType or ToneType
            // throws NumberFormatException out of message handling.
            intent.putExtra("rankType",
                    Integer.parseInt(bundle.getString("RankType")));
            intent.putExtra("contentType",
                    Integer.parseInt(bundle.getString("ContentType")));
            intent.putExtra("toneType",
                    Integer.parseInt(bundle.getString("ToneType")));
        } else {
            intent = new Intent(this, MainActivity.class);
        }

        // The full payload is also attached, so each target activity gets the raw keys in addition
        // to the typed extras.
        intent.putExtras(bundle);

        return intent;
    }
}
