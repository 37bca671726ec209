/*
 * Drives the programme list on the main screen, the artist page, the artists grid and the network
 * image view against the festival server replacement, starting from avvio.principale or
 * avvio.prepara. righe reads each list back through its adapter as artist ids, writing a stage
 * header as "palco" plus its title. avvio.aspetta settles the background work and the main looper
 * before each check. Favourites are checked on screen, then through the service's isPrefArtista
 * after programma(null) downloads the programme again.
 */
package it.rockit.appfestival;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import it.rockit.appfestival.fragments.artista;
import it.rockit.appfestival.fragments.programma;
import it.rockit.appfestival.util.IOutil;
import it.rockit.appfestival.util.ImageUrl;
import it.rockit.appfestival.util.crypto;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** The programme tab, the artist page, the artists grid, and the pictures they show. */
@RunWith(RobolectricTestRunner.class)
public class ProgrammaTest {
    // the artists in the list, "palco NAME" for a stage header row
    private static List<String> righe(ListView l) {
        List<String> out = new ArrayList<>();
        ListAdapter a = l.getAdapter();
        for (int i = 0; i < a.getCount(); i++) {
            JSONObject o = (JSONObject) a.getItem(i);
            // Header rows have no JSON item, so getItem returns null for them; their title is read
            // from a freshly built row view instead.
            out.add(o != null ? o.optString("id_artista") : "palco " + ((TextView) a.getView(i, null, l).findViewById(R.id.titolo)).getText());
        }
        return out;
    }

    private static String testo(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    @Test
    public void programmaPerGiornoEOrdinamento() throws Exception {
        MainAppActivity a = avvio.principale("google-anna");
        ListView l = a.findViewById(R.id.programma);
        // At launch, day 3 and time order are selected, and by time day 3 lists artists 8, 7, 9.
        assertEquals(List.of("8", "7", "9"), righe(l));
        assertTrue(a.findViewById(R.id.giorno3).isSelected() && a.findViewById(R.id.orario).isSelected());

        a.findViewById(R.id.giorno1).performClick();
        assertEquals(List.of("1", "2", "3"), righe(l));
        a.findViewById(R.id.palco).performClick();
        // Stage order groups day 1 under headers: MAIN with 3 then 1, then TENDA with 2. Choosing
        // it deselects the time-order button.
        assertEquals(List.of("palco MAIN", "3", "1", "palco TENDA", "2"), righe(l));
        assertTrue(a.findViewById(R.id.palco).isSelected() && !a.findViewById(R.id.orario).isSelected());
        a.findViewById(R.id.preferiti).performClick();
        assertEquals(List.of(), righe(l));
        a.findViewById(R.id.giorno2).performClick();
        // With the favourites button still pressed, anna has none on day 1, and day 2 shows only
        // artist 4.
        assertEquals(List.of("4"), righe(l));
        assertTrue(a.findViewById(R.id.giorno2).isSelected() && !a.findViewById(R.id.giorno1).isSelected());
    }

    @Test
    public void primaCheIlServizioSiColleghi() throws Exception {
        avvio.principale("google-anna");
        // right after launch, and again after a rotation, the service is not connected yet
        ActivityController<MainAppActivity> c = Robolectric.buildActivity(MainAppActivity.class).create();
        assertNull(c.get().s);
        // These two clicks happen while s is still null; the test fails if either of them throws.
        c.get().findViewById(R.id.bottonemuro).performClick();
        c.get().findViewById(R.id.bottonegettoni).performClick();
        c.start().postCreate(null).resume().visible();
        avvio.aspetta();
        assertTrue(avvio.mostrato(c.get()) instanceof programma);
        c.recreate();
        avvio.aspetta();
        // After recreate the new activity instance must fill the list again, with the same day-3
        // order as at first launch.
        assertEquals(List.of("8", "7", "9"), righe(c.get().findViewById(R.id.programma)));
    }

    @Test
    public void stellaCambiaIlPreferito() throws Exception {
        MainAppActivity a = avvio.principale("google-dario");
        ListView l = a.findViewById(R.id.programma);
        a.findViewById(R.id.giorno1).performClick();
        View riga = l.getAdapter().getView(2, null, l);
        assertFalse(riga.findViewById(R.id.preferiti).isSelected());
        riga.findViewById(R.id.preferiti).performClick();
        // Passing the old row back as convertView checks that a recycled view shows the new star
        // state.
        assertTrue(l.getAdapter().getView(2, riga, l).findViewById(R.id.preferiti).isSelected());
        l.getAdapter().getView(1, null, l).findViewById(R.id.preferiti).performClick();
        // Waits for the work the two star clicks started before the favourites filter is applied.
        avvio.aspetta();
        // favourites only, by time (the server lists artist 3 first)
        a.findViewById(R.id.preferiti).performClick();
        assertEquals(List.of("2", "3"), righe(l));

        // the server keeps it: the next download has it too
        avvio.s.programma(null);
        avvio.aspetta();
        assertTrue(avvio.s.isPrefArtista("2") && avvio.s.isPrefArtista("3"));
        // Row 0 of the favourites list is artist 2, so this click removes it; after the next
        // download, 2 is no longer a favourite.
        l.getAdapter().getView(0, null, l).findViewById(R.id.preferiti).performClick();
        avvio.s.programma(null);
        avvio.aspetta();
        assertFalse(avvio.s.isPrefArtista("2"));
    }

    @Test
    public void paginaArtista() throws Exception {
        MainAppActivity a = avvio.principale("google-anna");
        ListView l = a.findViewById(R.id.programma);
        // Position 2 on day 3 by time is artist 9; the isPrefArtista("9") check below confirms
        // this.
        l.performItemClick(null, 2, 2);
        avvio.aspetta();
        View v = avvio.mostrato(a).getView();
        assertTrue(avvio.mostrato(a) instanceof artista);
        assertEquals("NOTTE FONDA", testo(v, R.id.nome));
        assertEquals("Il dj set che chiude il festival.", testo(v, R.id.bio));
        assertEquals("Domenica 26 maggio", testo(v, R.id.giorno));
        assertEquals("ORE 00.30", testo(v, R.id.orario));
        assertEquals("PALCO TENDA", testo(v, R.id.palco));
        // For artist 9 at 00.30 the festival day (Sunday 26 May) and the date in orario2
        // (27/05/2019) differ. For artist 8, orario2 is GONE.
        assertEquals(View.VISIBLE, v.findViewById(R.id.orario2).getVisibility());
        assertEquals("del 27/05/2019", testo(v, R.id.orario2));
        assertEquals(View.VISIBLE, v.findViewById(R.id.guardasurockit).getVisibility());
        assertFalse(v.findViewById(R.id.preferiti).isSelected());
        v.findViewById(R.id.preferiti).performClick();
        assertTrue(v.findViewById(R.id.preferiti).isSelected());
        assertTrue(avvio.s.isPrefArtista("9"));

        // goArtista opens a page by id without going through the list. For artist 8,
        // guardasurockit is INVISIBLE, so it still takes its space in the layout, unlike a GONE
        // view.
        a.goArtista("8");
        avvio.aspetta();
        v = avvio.mostrato(a).getView();
        assertEquals(View.GONE, v.findViewById(R.id.orario2).getVisibility());
        assertEquals(View.INVISIBLE, v.findViewById(R.id.guardasurockit).getVisibility());
    }

    @Test
    public void grigliaArtistiConRicerca() throws Exception {
        MainAppActivity m = avvio.principale("google-anna");
        m.artisti(null);
        // artisti(null) starts artistiActivity, which segui then builds.
        Activity a = avvio.segui(m);
        assertTrue(a instanceof artistiActivity);
        GridView g = a.findViewById(R.id.artisti);
        assertNotNull(g.getAdapter());
        List<String> nomi = new ArrayList<>();
        for (int i = 0; i < g.getAdapter().getCount(); i++) nomi.add(((JSONObject) g.getAdapter().getItem(i)).getString("de_nome"));
        // Names are sorted with uppercase before lowercase, so lowercase "astrolabio" comes after
        // "Zeno e la Luna".
        assertEquals(List.of("Bianca Neve", "Cemento Armato", "I Gatti di Via Tortona", "Lontano", "Marea", "Notte Fonda",
                "Onde Corte", "Zeno e la Luna", "astrolabio"), nomi);
        ((TextView) a.findViewById(R.id.cerca)).setText(" ma");
        assertEquals(2, g.getAdapter().getCount());
        assertEquals("Cemento Armato", ((JSONObject) g.getAdapter().getItem(0)).getString("de_nome"));
    }

    @Test
    public void immaginiDaCacheDiscoORete() throws Exception {
        MainAppActivity a = avvio.principale("google-anna");
        application app = (application) a.getApplication();
        ListView l = a.findViewById(R.id.programma);
        String pic = avvio.s.getPicArtista("8");
        ImageUrl img = l.getAdapter().getView(0, null, l).findViewById(R.id.image);

        // a disk copy under the shared name is used without the network
        String mancante = avvio.server.indirizzo + "/img/mancante.png";
        // The disk name is crypto.SHA1 of the full URL, so copying qr.png under that name is all
        // mancante needs.
        Files.copy(new File("stubs/server/img/qr.png").toPath(), new File(IOutil.image_dir(app), crypto.SHA1(mancante)).toPath());
        img.setImageUrl(mancante, R.drawable.coppia);
        // Right after setImageUrl the picture has not loaded yet, so the view shows the coppia
        // placeholder resource.
        assertEquals(R.drawable.coppia, shadowOf(img.getDrawable()).getCreatedFromResId());
        // The same view is reused for pic before mancante has arrived.
        img.setImageUrl(pic, R.drawable.coppia);
        app.tpe.shutdown();
        // Shutting down app.tpe and waiting for it makes sure both loads are finished before the
        // checks below.
        app.tpe.awaitTermination(10, TimeUnit.SECONDS);
        avvio.aspetta();
        // Once loaded, pic is written to the image directory under its SHA1 name, and both bitmaps
        // are kept in app.cache.
        assertTrue(new File(IOutil.image_dir(app), crypto.SHA1(pic)).length() > 0);
        assertNotNull(app.cache.get(pic));
        assertNotNull(app.cache.get(mancante));
        // the view was recycled for pic before either arrived
        assertSame(app.cache.get(pic), ((BitmapDrawable) img.getDrawable()).getBitmap());
    }
}
