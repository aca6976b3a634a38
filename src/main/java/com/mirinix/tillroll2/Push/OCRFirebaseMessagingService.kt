/*
 * Turns incoming push messages into a system notification that opens OCRActivationActivity.
 * onMessageReceived accepts only messages with a data payload, takes title and body from the
 * optional notification part, and passes them with the data map to sendNotification. That method
 * builds the launch intent, forwards two data keys as extras and posts the notification under a
 * fixed id.
 */
package com.mirinix.tillroll2.Push

import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.media.RingtoneManager

import androidx.core.app.NotificationCompat

import com.mirinix.tillroll2.R
import com.mirinix.tillroll2.UserOnBoarding.OCRActivationActivity
import com.mirinix.tillroll2.Utils.Logger
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage

class OCRFirebaseMessagingService : FirebaseMessagingService() {

    override fun onMessageReceived(remoteMessage: RemoteMessage) {

        // A message with an empty data map is dropped here, even if it carries a notification
        // part.
        if (remoteMessage.data.isNotEmpty()) {
            // Missing title or body stays empty so a notification is still shown; an empty title
            // later falls back to the app name.
            var title: String = ""
            var body: String = ""
            if (remoteMessage.notification != null) {
                Logger.printLog(TAG, "Message Notification Body: " + remoteMessage.notification!!.body)
                if (remoteMessage.notification!!.title != null) {
                    title = remoteMessage.notification!!.title!!
                }
                if (remoteMessage.notification!!.body != null) {
                    body = remoteMessage.notification!!.body!!
                }
            }

            sendNotification(title, body, remoteMessage.data)
        }
    }


    private fun handleNow() {
        Logger.printLog(TAG, "Short lived task is done.")
    }


    private fun sendNotification(title: String, titlebody: String, maps: Map<String, String>) {
        var notificationTitle = title

        if (notificationTitle.equals("",true))
            notificationTitle =resources.getString(R.string.app_name)

       val intent = Intent(this, OCRActivationActivity::class.java)
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)

        // Only these two keys of the data map reach the activity; a missing key adds no extra.
        var exturl = maps.get("external_url")
        val type = maps.get("notification_type")

        if (exturl != null) {
            intent.putExtra("external_url", exturl)
        }
        if (type != null) {
            intent.putExtra("notification_type",type)
        }

        // Request code 0 with FLAG_UPDATE_CURRENT makes every notification share one PendingIntent
        // whose extras take the latest message's values; FLAG_ONE_SHOT lets it fire once.
        val pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_ONE_SHOT or PendingIntent.FLAG_UPDATE_CURRENT)
        val defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
        // The second setContentTitle replaces the app name, so the shown title is notificationTitle.
        val notificationBuilder = NotificationCompat.Builder(this)
            .setSmallIcon(R.drawable.push_image)
            .setLargeIcon(BitmapFactory.decodeResource(this.resources, R.drawable.push_image_large))
            .setContentTitle(this.resources.getString(R.string.app_name))
            .setContentTitle(notificationTitle)
            .setContentText(titlebody)
            .setAutoCancel(true)
            .setSound(defaultSoundUri).setContentIntent(pendingIntent)
        val notificationManager =
            getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // Fixed id 0 means each new message replaces the previous notification instead of
        // stacking.
        notificationManager.notify( 0, notificationBuilder.build())
    }

    companion object {

        private val TAG = "MyFirebaseMsgService"
    }
}
