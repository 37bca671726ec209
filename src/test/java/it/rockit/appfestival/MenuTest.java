/*
 * Robolectric tests of the main activity's popup menu, of the webActivity it opens for info pages
 * with its link handling, and of back handling. Back closes the menu, asks before exit at the
 * root, and pops a page stacked over the root.
 */
package it.rockit.appfestival;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import it.rockit.appfestival.fragments.programma;
import it.rockit.appfestival.util.constants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The menu and the info pages, back and exit. */
@RunWith(RobolectricTestRunner.class)
public class MenuTest {
    /**
     * Opens the popup and clicks every row whose text equals the name; each row is cast to
     * TextView.
     */
    private static void voce(MainAppActivity a, String nome) {
        a.findViewById(R.id.menuAppCompatButton).performClick();
        ViewGroup menu = (ViewGroup) a.window_menu.getContentView();
        for (int i = 0; i < menu.getChildCount(); i++) {
            if (((TextView) menu.getChildAt(i)).getText().toString().equals(nome)) menu.getChildAt(i).performClick();
        }
    }

    @Test
    public void menuApreLePagine() throws Exception {
        MainAppActivity a = avvio.principale("google-anna");
        a.findViewById(R.id.menuAppCompatButton).performClick();
        assertTrue(a.window_menu.isShowing());
        // Back with the menu open only closes it: window_menu becomes null and no exit dialog
        // appears.
        a.onBackPressed();
        assertNull(a.window_menu);
        assertFalse(ShadowDialog.getLatestDialog() instanceof AlertDialog);

        voce(a, "FAQ");
        // Choosing a row also dismisses the popup before the next activity opens.
        assertNull(a.window_menu);
        Activity w = avvio.segui(a);
        assertTrue(w instanceof webActivity);
        String link = w.getIntent().getStringExtra(constants.link);
        assertTrue(link.endsWith("label=FAQ"));
        WebView web = w.findViewById(R.id.web);
        assertEquals(link, shadowOf(web).getLastLoadedUrl());
        WebViewClient pagina = shadowOf(web).getWebViewClient();
        // The page's own link stays in the web view (false); any other http link is handed out as
        // an ACTION_VIEW intent.
        assertFalse(pagina.shouldOverrideUrlLoading(web, link));
        assertTrue(pagina.shouldOverrideUrlLoading(web, "https://pages.example/altro"));
        Intent fuori = shadowOf(w).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, fuori.getAction());
        assertEquals("https://pages.example/altro", fuori.getDataString());
        // a link that no app on the device opens
        shadowOf(w.getApplication()).checkActivities(true);
        assertTrue(pagina.shouldOverrideUrlLoading(web, "sconosciuto://pagina"));
        assertFalse(w.isFinishing());
        shadowOf(w.getApplication()).checkActivities(false);

        voce(a, "ARTISTI");
        assertTrue(avvio.segui(a) instanceof artistiActivity);
    }

    @Test
    public void esciDallaRadice() throws Exception {
        MainAppActivity a = avvio.principale("google-anna");
        // Back at the root asks vuoiuscire, and confirming finishes the activity.
        a.onBackPressed();
        assertEquals(a.getString(R.string.vuoiuscire), avvio.messaggio());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        avvio.aspetta();
        assertTrue(a.isFinishing());
    }

    @Test
    public void indietroDaPaginaImpilata() throws Exception {
        MainAppActivity a = avvio.principale("google-anna");
        // A page pushed over the root shows the back button and hides the menu button. Back pops
        // the page, swaps the two buttons again and asks nothing.
        a.goArtista("1");
        avvio.aspetta();
        assertEquals(View.VISIBLE, a.findViewById(R.id.backAppCompatButton).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.menuAppCompatButton).getVisibility());
        a.onBackPressed();
        avvio.aspetta();
        assertTrue(avvio.mostrato(a) instanceof programma);
        assertEquals(View.GONE, a.findViewById(R.id.backAppCompatButton).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.menuAppCompatButton).getVisibility());
        assertFalse(ShadowDialog.getLatestDialog() instanceof AlertDialog);
        assertFalse(a.isFinishing());
    }
}
