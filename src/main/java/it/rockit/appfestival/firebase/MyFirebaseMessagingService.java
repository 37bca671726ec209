/*
 * Receives Firebase Cloud Messaging messages and only writes them to the app log: the sender, then
 * the data map if it is not empty, then the notification body if a notification is attached. It
 * does not build or show anything to the user.
 */
package it.rockit.appfestival.firebase;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import it.rockit.appfestival.util.Log;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = "MyFirebaseMsgService";

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // getData returns a map, so the size check below only decides whether the payload gets
        // logged.
        Log.info( "From: " + remoteMessage.getFrom());

        // Check if message contains a data payload.
        if (remoteMessage.getData().size() > 0) {
            Log.info( "Message data payload: " + remoteMessage.getData());
        }

        // Check if message contains a notification payload.
        if (remoteMessage.getNotification() != null) {
            Log.info( "Message Notification Body: " + remoteMessage.getNotification().getBody());
        }
    }

    @Override
    public void onNewToken(String token) {
    }

}
