/*
 * Builds and posts a high-priority notification that opens the driver or client screen, passing
 * the request and client ids as extras. The two methods differ only in the target activity.
 */
package ro.elvivio.tractariauto

import android.app.PendingIntent
import android.content.Context
import android.content.Intent

import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat

class NotificationHelper {
    fun displayDriverNotification(context: Context, title: String, body: String, requestId: String, clientId: String) {
        val intent = Intent(context, DriverActivity::class.java)
        intent.putExtra("EXTRA_REQUEST_ID", requestId)
        intent.putExtra("EXTRA_CLIENT_ID", clientId)
        // Repeated calls reuse request code 100 for the same target, so FLAG_CANCEL_CURRENT
        // cancels the previous pending intent and keeps only the newest extras.
        val pendingIntent = PendingIntent.getActivity(context, 100, intent, PendingIntent.FLAG_CANCEL_CURRENT)
        // This channel id must match the one the messaging service creates, or nothing is shown on
        // API 26 and above.
        val builder = NotificationCompat.Builder(context, "notificari client")
            .setContentTitle(title)
            .setContentText(body)
            .setSmallIcon(R.drawable.ic_logo)
            .setContentIntent(pendingIntent)
            .setAutoCancel(true)
            .setPriority(NotificationCompat.PRIORITY_HIGH)
            .setStyle(NotificationCompat.BigTextStyle()
                .bigText(body))

        // The fixed id 102, used by both methods, means each new notification replaces the one
        // currently shown.
        NotificationManagerCompat.from(context).notify(102, builder.build())
    }

    fun displayClientNotification(context: Context, title: String, body: String, requestId: String, clientId: String){
        val intent = Intent(context, ClientActivity::class.java)
        intent.putExtra("EXTRA_REQUEST_ID", requestId)
        intent.putExtra("EXTRA_CLIENT_ID", clientId)
        val pendingIntent = PendingIntent.getActivity(context, 100, intent, PendingIntent.FLAG_CANCEL_CURRENT)
        val builder = NotificationCompat.Builder(context, "notificari client")
            .setContentTitle(title)
            .setContentText(body)
            .setSmallIcon(R.drawable.ic_logo)
            .setContentIntent(pendingIntent)
            .setAutoCancel(true)
            .setPriority(NotificationCompat.PRIORITY_HIGH)
            .setStyle(NotificationCompat.BigTextStyle()
                .bigText(body))

        NotificationManagerCompat.from(context).notify(102, builder.build())
    }
}
