/*
 * Receives Firebase Cloud Messaging messages and tracks token refreshes. When a message arrives
 * while the app's process is in the foreground, only its notification body is logged. Otherwise, a
 * notification payload is turned into a system notification on the channel named in the app
 * metadata. A refreshed token is written into MelneZa_Firebase.FirebaseToken, so later token
 * requests get it without a fetch.
 */
package com.melneza.commonss;

import android.Manifest;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;

import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.List;

public class MelneZa_FirebaseMessagingService extends FirebaseMessagingService
{

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage)
    {
        Log.d("MELNEZA_APP_DATA", "From: " + remoteMessage.getFrom());

        if (isAppInForeground())
        {
            MelneZa_handleForegroundMessage(remoteMessage);
        }
        else
        {
            // In the background, messages without a notification payload are ignored.
            if (remoteMessage.getNotification() != null)
            {
                String title = remoteMessage.getNotification().getTitle();
                String body = remoteMessage.getNotification().getBody();
                MelneZa_showNotification(title, body);
            }
        }
    }

    @Override
    public void onNewToken(String token)
    {
        Log.d("MELNEZA_APP_DATA", "Refreshed token: " + token);
        MelneZa_Firebase.FirebaseToken = token;
    }

    private boolean isAppInForeground()
    {
        ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
        if (appProcesses == null)
        {
            return false;
        }

        final String packageName = getPackageName();
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses)
        {
            // Matches on a process name equal to the package name, so only the app's main process
            // counts; a null process list already returned false above.
            if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND && appProcess.processName.equals(packageName))
            {
                return true;
            }
        }
        return false;
    }

    private void MelneZa_handleForegroundMessage(RemoteMessage remoteMessage)
    {
        // Data-only messages carry no notification payload
        if (remoteMessage.getNotification() == null)
        {
            return;
        }
        Log.i("MELNEZA_APP_DATA", "fcm foreground:" + remoteMessage.getNotification().getBody());
    }

    private void MelneZa_showNotification(String title, String messageBody)
    {
        // The channel id comes from metadata, and the small icon is looked up among mipmaps by the
        // resource name "ic_launcher".
        String channelId = MelneZaContext.GetMetaData(MelneZaConst.K_META_CHANNEL_ID);
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, channelId)
                .setSmallIcon(MelneZaContext.MelneZa_GetMipmapResourceId("ic_launcher"))
                .setContentTitle(title)
                .setContentText(messageBody)
                .setPriority(NotificationCompat.PRIORITY_DEFAULT);

        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(this);
        // Without a POST_NOTIFICATIONS grant, the built notification is dropped and nothing is
        // shown.
        if (ActivityCompat.checkSelfPermission(this,
                Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED)
        {
            return;
        }
        // The fixed id 0 means each new notification replaces the one shown before it.
        notificationManager.notify(0, notificationBuilder.build());
    }

    private void handleNow() {
        Log.d("MELNEZA_APP_DATA", "Short lived task is done.");
    }
}
