/*
 * Receives Firebase Cloud Messaging messages and keeps three order values from the data payload in
 * fields. When the message also has a notification payload, it broadcasts those values inside the
 * app and posts a system notification. onMessageReceived stores the data values first, so that
 * sendNotification, called afterwards from the same method, attaches them to one intent. That
 * intent carries the message's click action. It goes to local receivers registered for that
 * action, and it is also what opens when the courier taps the notification.
 */
package com.mirito.deliverymen.Firebase;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.mirito.deliverymen.R;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = "MyFirebaseMsgService";
    String action;
    /**
     * These are the defaults until a message brings the keys. They are fields of the service, so a
     * later message that lacks a key keeps the value from an earlier one on this instance, and
     * that value goes into the next intent.
     */
    String reload_pedido="No", id_pedido= "",tipo = "";

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.d(TAG, "From: " + remoteMessage.getFrom());

        // Check if message contains a data payload.
        if (remoteMessage.getData().size() > 0) {
            Log.d(TAG, "Message data payload: " + remoteMessage.getData());

            if(remoteMessage.getData()!=null){

                // Only keys that are present overwrite the stored values, so a message with some
                // of the three keys updates just those.
                if(remoteMessage.getData().get("ReloadPedidos")!=null){
                    reload_pedido = remoteMessage.getData().get("ReloadPedidos");
                }

                if(remoteMessage.getData().get("IdPedido")!=null){
                    id_pedido = remoteMessage.getData().get("IdPedido");
                }

                if(remoteMessage.getData().get("Tipo")!=null){
                    tipo = remoteMessage.getData().get("Tipo");
                }

            }

        }

        // Check if message contains a notification payload.
        if (remoteMessage.getNotification() != null) {

            action = remoteMessage.getNotification().getClickAction();
            Log.d(TAG, "Message Notification Body: " + remoteMessage.getNotification().getBody());
            // A message without a notification payload only updates the three fields; it shows
            // nothing and sends no broadcast.
            sendNotification(remoteMessage.getNotification().getBody(),remoteMessage.getNotification().getClickAction());
        }
    }

    /**
     * Create and show a simple notification containing the received FCM message.
     *
     * @param messageBody FCM message body received.
     */
    private void sendNotification(String messageBody, String accion) {
      //  intent de notificacion
        Intent intent = new Intent (accion);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Anything that handles this intent finds the three values under these "txt" keys.
        intent.putExtra("txtReloadPedidos", reload_pedido);
        intent.putExtra("txtIdPedido", id_pedido);
        intent.putExtra("txtTipo", tipo);
        // The broadcast is delivered at once, inside this process only, to receivers registered
        // for the click action; the same intent then backs the notification below.
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);

        // Request code 0 with FLAG_ONE_SHOT means the pending intent can be sent only once.
        // FLAG_UPDATE_CURRENT puts this message's extras into a pending intent still unsent for
        // the same action, which would otherwise keep the previous message's order.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0 /* Request code */, intent,
                PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);


        String channelId = getString(R.string.default_notification_channel_id);
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(this, channelId)
                       .setContentTitle(getString(R.string.fcm_message))
                        .setContentText(messageBody)
                        .setAutoCancel(true)
                        .setSound(defaultSoundUri)
                        .setContentIntent(pendingIntent);

        // Both branches set the same icon; only Lollipop and later also get an accent color.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            notificationBuilder.setSmallIcon(R.mipmap.ic_launcher);
            notificationBuilder.setColor(0x008000);

        } else {
            notificationBuilder.setSmallIcon(R.mipmap.ic_launcher);
        }

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // Since android Oreo notification channel is needed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creating a channel whose id already exists does not add another one, so this runs
            // for each message without piling up channels.
            NotificationChannel channel = new NotificationChannel(channelId,
                    "Channel human readable title",
                    NotificationManager.IMPORTANCE_DEFAULT);
            notificationManager.createNotificationChannel(channel);
        }

        // The fixed id of 0 makes each new notification replace the one from this app still
        // showing under that id.
        notificationManager.notify(0 /* ID of notification */, notificationBuilder.build());
    }
}
