/*
 * Feeds one message from the news topic straight into
 * MyFirebaseMessagingService.onMessageReceived. It then checks three lines logged under Log.TAG:
 * the sender, the data payload and the notification body.
 */
package it.rockit.appfestival;

import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import com.google.firebase.messaging.RemoteMessage;

import it.rockit.appfestival.firebase.MyFirebaseMessagingService;
import it.rockit.appfestival.util.Log;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

/** Push messages. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {
    @Test
    public void messaggioRegistrato() {
        Bundle b = new Bundle();
        b.putString("from", "/topics/news");
        b.putString("id_news", "3");
        b.putString("body", "Gettoni anche in cassa");
        Robolectric.setupService(MyFirebaseMessagingService.class).onMessageReceived(new RemoteMessage(b));
        List<String> righe = new ArrayList<>();
        for (ShadowLog.LogItem i : ShadowLog.getLogsForTag(Log.TAG)) righe.add(i.msg);
        assertTrue(righe.contains("From: /topics/news"));
        // The payload holds only id_news; "from" and "body" are logged on their own lines and are
        // not part of it.
        assertTrue(righe.contains("Message data payload: {id_news=3}"));
        assertTrue(righe.contains("Message Notification Body: Gettoni anche in cassa"));
    }
}
