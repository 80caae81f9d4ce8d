/*
 * Turns incoming push messages into local notifications. It reads four data fields and makes sure
 * the high-importance channel exists. The body's leading digit then picks a driver or client
 * notification from NotificationHelper, which receives the request and client ids for the screen
 * it opens.
 */
package ro.elvivio.tractariauto

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.os.Build

import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage

class MyFirebaseMessagingService: FirebaseMessagingService() {
    private fun createNotificationChannel(){
        // Channels exist only from API 26, so older versions skip this step.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channel = NotificationChannel("notificari client", "notificari client", NotificationManager.IMPORTANCE_HIGH)
            //Create the notification channel
            val manager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            manager.createNotificationChannel(channel)
        }
    }

    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        super.onMessageReceived(remoteMessage)
        // Each of the four keys must be present in the data payload; a missing one throws before
        // anything is shown.
        val title = remoteMessage.data["title"]!!
        val body = remoteMessage.data["body"]!!
        val requestId = remoteMessage.data["requestId"]!!
        val clientId = remoteMessage.data["clientId"]!!

        createNotificationChannel()

        val helper = NotificationHelper()
        // The first character of the body selects the recipient type and is stripped before display
        if(body[0] == '0'){
            helper.displayDriverNotification(applicationContext, title, body.removeRange(0,1).toString(), requestId, clientId)

        } else if(body[0] == '1'){
            helper.displayClientNotification(applicationContext, title, body.removeRange(0,1).toString(), requestId, clientId)
        }
    }
}
