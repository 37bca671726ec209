/*
 * Checks the news screen when it is reached in two ways: from the main screen's news button and
 * from a launch whose intent carries collapse_key "news". Both paths expect the same three items
 * from the festival server replacement that avvio sets up.
 */
package it.rockit.appfestival;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The news, from the bar's button or a notification. */
@RunWith(RobolectricTestRunner.class)
public class NewsTest {
    @Test
    public void newsDalBottone() throws Exception {
        MainAppActivity m = avvio.principale("google-anna");
        m.findViewById(R.id.newsAppCompatButton).performClick();
        Activity a = avvio.segui(m);
        assertTrue(a instanceof newsActivity);
        ListView l = a.findViewById(R.id.news);
        ListAdapter ad = l.getAdapter();
        assertEquals(3, ad.getCount());
        // Items come newest first: position 0 holds id_news "3" and position 2 holds "1".
        for (int i = 0; i < 3; i++) assertEquals(String.valueOf(3 - i), ((JSONObject) ad.getItem(i)).getString("id_news"));
        // The oldest item has no link, so its link view is GONE; the newest one shows it.
        assertEquals(View.GONE, ad.getView(2, null, l).findViewById(R.id.link).getVisibility());
        View link = ad.getView(0, null, l).findViewById(R.id.link);
        assertEquals(View.VISIBLE, link.getVisibility());
        // Clicking the link leaves the app with an ACTION_VIEW intent for the news page. It is
        // read from the activity's own shadow because avvio.segui skips intents that have no
        // component.
        link.performClick();
        Intent fuori = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, fuori.getAction());
        assertEquals("https://pages.example/news/gettoni", fuori.getDataString());

        // After MuroTest.tira on the fragment's view, the list must hold a new adapter object that
        // still has three items.
        MuroTest.tira(avvio.mostrato((newsActivity) a).getView());
        assertNotSame(ad, l.getAdapter());
        assertEquals(3, l.getAdapter().getCount());
    }

    @Test
    public void newsDallaNotifica() throws Exception {
        avvio.prepara();
        avvio.sessione("google-anna");
        // The plain launcher intent plus the collapse_key extra must end on the news screen
        // instead of the main screen.
        Activity a = avvio.lancia(avvio.launcher().putExtra("collapse_key", "news"));
        assertTrue(a instanceof newsActivity);
        assertEquals(3, ((ListView) a.findViewById(R.id.news)).getAdapter().getCount());
    }
}
