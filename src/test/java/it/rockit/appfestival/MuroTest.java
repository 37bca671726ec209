/*
 * Robolectric tests of the wall tab. It shows five posts first and loads more each time the list
 * is scrolled to its end, until the scroll listener is removed. The tests also cover
 * pull-to-refresh, publishing from a dialog, and the generic error once the server forgets the
 * sessions. Posts are read as JSON adapter items keyed by id, and the fake server in avvio.server
 * is both read and written.
 */
package it.rockit.appfestival;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import it.rockit.appfestival.fragments.muro;
import it.rockit.appfestival.util.constants;
import it.rockit.appfestival.util.param;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;

/** The wall: list, paging, refresh and a new post. */
@RunWith(RobolectricTestRunner.class)
public class MuroTest {
    private static ListView muro(MainAppActivity a) throws Exception {
        a.findViewById(R.id.bottonemuro).performClick();
        avvio.aspetta();
        assertTrue(avvio.mostrato(a) instanceof muro);
        return avvio.mostrato(a).getView().findViewById(R.id.muro);
    }

    /**
     * optInt gives 0 for a row without an id.
     */
    private static int id(ListView l, int i) {
        return ((JSONObject) l.getAdapter().getItem(i)).optInt("id");
    }

    /** The pull-down gesture: the spinner shows, then the listener is called. */
    static SwipeRefreshLayout tira(View v) throws Exception {
        SwipeRefreshLayout swiperoll = v.findViewById(R.id.swiperoll);
        // SwipeRefreshLayout has no getter for its listener, so the private mListener field is
        // read by reflection, and renaming that field in the library breaks this helper.
        // setRefreshing(true) comes first so the spinner is on, as with the real gesture.
        Field f = SwipeRefreshLayout.class.getDeclaredField("mListener");
        f.setAccessible(true);
        swiperoll.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) f.get(swiperoll)).onRefresh();
        avvio.aspetta();
        return swiperoll;
    }

    @Test
    public void muroAPagineFinoAllaFine() throws Exception {
        ListView l = muro(avvio.principale("google-anna"));
        assertEquals(5, l.getAdapter().getCount());
        // Paging ends when the fragment removes its scroll listener. Each pass reports the last
        // three of n rows as visible, then an idle state, which triggers the next page.
        while (shadowOf(l).getOnScrollListener() != null) {
            int n = l.getAdapter().getCount();
            AbsListView.OnScrollListener scorri = shadowOf(l).getOnScrollListener();
            scorri.onScroll(l, n - 3, 3, n);
            scorri.onScrollStateChanged(l, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
            avvio.aspetta();
        }
        int n = l.getAdapter().getCount();
        // At least 12 posts in strictly decreasing id order, newest first; the last row is the
        // oldest post, with the name in upper case.
        assertTrue(n >= 12);
        for (int i = 1; i < n; i++) assertTrue(id(l, i - 1) > id(l, i));
        View riga = l.getAdapter().getView(n - 1, null, l);
        assertEquals("ANNA", ((TextView) riga.findViewById(R.id.nome)).getText().toString());
        assertEquals("24 MAGGIO - 17.02", ((TextView) riga.findViewById(R.id.data)).getText().toString());
        assertEquals("Si parte!", ((TextView) riga.findViewById(R.id.testo)).getText().toString());
    }

    @Test
    public void aggiornaEPubblica() throws Exception {
        MainAppActivity a = avvio.principale("google-anna");
        ListView lasciato = muro(a);
        a.findViewById(R.id.bottoneprogramma).performClick();
        // The count of the wall left earlier, compared at the end to show that a detached view is
        // not redrawn.
        int prima = lasciato.getAdapter().getCount();
        ListView l = muro(a);

        // someone else posts; pulling down shows it on top
        JSONObject dario = avvio.accesso("google-dario");
        ArrayList<param> p = new ArrayList<>();
        p.add(new param("token", dario.getString("token")));
        p.add(new param("id_utente", dario.getString("id")));
        p.add(new param("op", "invio_post"));
        p.add(new param("testo", "Ci sono ancora i gettoni?"));
        int nuovo = new JSONObject(service.postj(constants.api_muro, p, null)).getJSONArray("posts").getJSONObject(0).getInt("id");
        tira(avvio.mostrato(a).getView());
        assertEquals(nuovo, id(l, 0));

        assertEquals(View.VISIBLE, a.findViewById(R.id.messageAppCompatButton).getVisibility());
        a.findViewById(R.id.messageAppCompatButton).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        ((TextView) d.findViewById(R.id.testo)).setText("   ");
        d.findViewById(R.id.pubblica).performClick();
        avvio.aspetta();
        assertTrue(d.isShowing());
        assertEquals(nuovo, id(l, 0));

        ((TextView) d.findViewById(R.id.testo)).setText(" Che concerto! ");
        d.findViewById(R.id.pubblica).performClick();
        avvio.aspetta();
        assertTrue(!d.isShowing());
        JSONObject primo = (JSONObject) l.getAdapter().getItem(0);
        assertEquals(nuovo + 1, primo.getInt("id"));
        assertEquals("Che concerto!", primo.getString("de_testo"));
        assertEquals("Anna", primo.getString("de_nome"));
        assertNull(a.prog);
        // the wall left earlier is not redrawn
        assertEquals(prima, lasciato.getAdapter().getCount());
    }

    @Test
    public void sessioneRifiutata() throws Exception {
        MainAppActivity a = avvio.principale("google-anna");
        ListView l = muro(a);
        int n = l.getAdapter().getCount();
        // Emptying the server's sessions makes every later request from this account refused.
        avvio.server.sessioni.clear();

        // The refresh stops the spinner and shows the generic error.
        assertFalse(tira(avvio.mostrato(a).getView()).isRefreshing());
        assertEquals(a.getString(R.string.errore_generico), avvio.messaggio());

        a.findViewById(R.id.messageAppCompatButton).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        ((TextView) d.findViewById(R.id.testo)).setText("Che concerto!");
        // Publishing with a refused session replaces the dialog with another one, shows the
        // generic error and leaves the list count unchanged.
        d.findViewById(R.id.pubblica).performClick();
        avvio.aspetta();
        assertNotSame(d, ShadowDialog.getLatestDialog());
        assertEquals(a.getString(R.string.errore_generico), avvio.messaggio());
        assertEquals(n, l.getAdapter().getCount());
    }
}
