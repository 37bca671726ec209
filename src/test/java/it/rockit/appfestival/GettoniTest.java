package it.rockit.appfestival;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import it.rockit.appfestival.fragments.compragettoni;
import it.rockit.appfestival.fragments.gettoni;
import it.rockit.appfestival.fragments.qr;
import it.rockit.appfestival.util.IOutil;
import it.rockit.appfestival.util.constants;
import it.rockit.appfestival.util.crypto;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.net.URLEncoder;

/** The tokens tab with the QR page, the buy-tokens page and its commands. */
@RunWith(RobolectricTestRunner.class)
public class GettoniTest {
    /**
     * Opens the tab from its bottom button, checks that the fragment on screen is gettoni, and
     * returns that fragment's root view.
     */
    private static View gettoni(MainAppActivity a) throws Exception {
        a.findViewById(R.id.bottonegettoni).performClick();
        avvio.aspetta();
        assertTrue(avvio.mostrato(a) instanceof gettoni);
        return avvio.mostrato(a).getView();
    }

    private static String testo(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    @Test
    public void gettoniValidiEUsatiConQr() throws Exception {
        MainAppActivity a = avvio.principale("google-anna");
        View v = gettoni(a);
        assertTrue(a.findViewById(R.id.bottonegettoni).isSelected());
        LinearLayout validi = v.findViewById(R.id.nonusati), usati = v.findViewById(R.id.usati);
        // This account has one valid row (12.00€, 2 BIRRA, 1 COCKTAIL) and one used row (5.00€),
        // so the used label is visible.
        assertEquals(1, validi.getChildCount());
        assertEquals("12.00€", testo(validi.getChildAt(0), R.id.totale));
        assertEquals("2 BIRRA", testo(validi.getChildAt(0), R.id.birra));
        assertEquals("1 COCKTAIL", testo(validi.getChildAt(0), R.id.cocktail));
        assertEquals(1, usati.getChildCount());
        assertEquals("5.00€", testo(usati.getChildAt(0), R.id.totale));
        assertEquals(View.VISIBLE, v.findViewById(R.id.labelusati).getVisibility());

        // The QR button of the valid row opens the qr fragment, which shows the same amounts with
        // a TOTALE prefix.
        validi.getChildAt(0).findViewById(R.id.qr).performClick();
        avvio.aspetta();
        assertTrue(avvio.mostrato(a) instanceof qr);
        v = avvio.mostrato(a).getView();
        assertEquals("TOTALE 12.00€", testo(v, R.id.totale));
        assertEquals("2 BIRRA", testo(v, R.id.birra));
        assertEquals("1 COCKTAIL", testo(v, R.id.cocktail));
    }

    @Test
    public void senzaUsatiOSenzaGettoni() throws Exception {
        View v = gettoni(avvio.principale("google-dario"));
        // With no used tokens, both the used label and the used list are GONE.
        assertEquals(1, ((LinearLayout) v.findViewById(R.id.nonusati)).getChildCount());
        assertEquals(View.GONE, v.findViewById(R.id.labelusati).getVisibility());
        assertEquals(View.GONE, v.findViewById(R.id.usati).getVisibility());

        v = gettoni(avvio.principale("google-senza-gettoni"));
        // With no tokens at all, only gettonifirst is visible and the gettoni container is GONE.
        assertEquals(View.VISIBLE, v.findViewById(R.id.gettonifirst).getVisibility());
        assertEquals(View.GONE, v.findViewById(R.id.gettoni).getVisibility());
    }

    @Test
    public void gettoneUsatoMentreSiGuardaIlQr() throws Exception {
        MainAppActivity a = avvio.principale("google-dario");
        View v = gettoni(a);
        ((LinearLayout) v.findViewById(R.id.nonusati)).getChildAt(0).findViewById(R.id.qr).performClick();
        avvio.aspetta();
        // the bar scans it: on the way back the token is among the used ones
        JSONObject gettone = avvio.server.dati.getJSONArray("utenti").getJSONObject(3).getJSONArray("gettoni").getJSONObject(0);
        gettone.put("valido", "0");
        try {
            // After back, the tab shows the token among the used ones, so it must have been
            // rebuilt from the server and not from the view left earlier.
            a.onBackPressed();
            avvio.aspetta();
            v = avvio.mostrato(a).getView();
            assertEquals(0, ((LinearLayout) v.findViewById(R.id.nonusati)).getChildCount());
            assertEquals(1, ((LinearLayout) v.findViewById(R.id.usati)).getChildCount());
            assertEquals(View.VISIBLE, v.findViewById(R.id.labelusati).getVisibility());
            assertEquals(View.VISIBLE, v.findViewById(R.id.usati).getVisibility());
        } finally {
            // valido goes back to 1 even if an assertion fails, so later reads of the same server
            // data find the token valid.
            gettone.put("valido", "1");
        }
    }

    @Test
    public void compraGettoniEComandiDellaPagina() throws Exception {
        MainAppActivity a = avvio.principale("google-anna");
        gettoni(a).findViewById(R.id.compragettoni2).performClick();
        avvio.aspetta();
        assertTrue(avvio.mostrato(a) instanceof compragettoni);
        assertEquals(View.VISIBLE, a.findViewById(R.id.backAppCompatButton).getVisibility());
        WebView web = avvio.mostrato(a).getView().findViewById(R.id.web);
        String token = RuntimeEnvironment.getApplication().getSharedPreferences(constants.auth_pref, 0).getString(constants.auth_token, null);
        // The buy page URL carries the user id and the saved auth token as query parameters,
        // followed by more parameters.
        assertTrue(shadowOf(web).getLastLoadedUrl().contains("?id_utente=1&token=" + token + "&"));
        WebViewClient pagina = shadowOf(web).getWebViewClient();

        // The client handles the attendere command and shows the activity's progress dialog.
        assertTrue(pagina.shouldOverrideUrlLoading(web, "http://comando/attendere"));
        assertTrue(a.prog.isShowing());

        String qr = avvio.server.indirizzo + "/img/qr.png";
        // allok carries the URL-escaped QR address. Handling it returns to the tokens tab, clears
        // prog and saves the image in the image cache under the SHA-1 of that address.
        assertTrue(pagina.shouldOverrideUrlLoading(web, "http://comando/allok?qr=" + URLEncoder.encode(qr, "UTF-8")));
        avvio.aspetta();
        assertTrue(avvio.mostrato(a) instanceof gettoni);
        assertNull(a.prog);
        File copia = new File(IOutil.image_dir(a), crypto.SHA1(qr));
        // The image is written off the main thread, so the test polls up to 100 times at 50 ms
        // intervals, about 5 seconds, for the file.
        for (int i = 0; i < 100 && !copia.exists(); i++) Thread.sleep(50);
        assertTrue(copia.length() > 0);

        // A checkout link on the payment host leaves the app through an ACTION_VIEW intent. Any
        // other host is reported as handled (true), but nothing starts and the activity stays
        // open.
        assertTrue(pagina.shouldOverrideUrlLoading(web, "https://www.paypal.com/checkoutnow?token=1"));
        Intent fuori = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, fuori.getAction());
        assertEquals("https://www.paypal.com/checkoutnow?token=1", fuori.getDataString());
        assertTrue(pagina.shouldOverrideUrlLoading(web, "https://altro.example/pagina"));
        assertNull(shadowOf(a).getNextStartedActivity());
        assertFalse(a.isFinishing());
    }
}
