/*
 * Robolectric tests of the map tab. A tap asks for fine and coarse location; when they are granted
 * under request code 103, a map fragment opens and its camera, zoom limits, location layer and
 * markers are checked. A second tap made before answering, and a refusal with retry and give-up,
 * are also covered.
 */
package it.rockit.appfestival;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.DialogInterface;
import android.content.pm.PackageManager;

import androidx.appcompat.app.AlertDialog;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;

import it.rockit.appfestival.fragments.programma;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

/** The map tab. */
@RunWith(RobolectricTestRunner.class)
public class MappaTest {
    /**
     * Both location permissions, requested and answered together.
     */
    private static final String[] POSIZIONE = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};

    @Test
    public void mappaDelFestival() throws Exception {
        MainAppActivity a = avvio.principale("google-anna");
        a.findViewById(R.id.bottonemappa).performClick();
        assertTrue(Arrays.asList(shadowOf(a).getLastRequestedPermission().requestedPermissions).containsAll(Arrays.asList(POSIZIONE)));
        // The grant is set on the application as well as passed through the result callback.
        shadowOf(a.getApplication()).grantPermissions(POSIZIONE);
        avvio.permessi(a, 103, POSIZIONE, PackageManager.PERMISSION_GRANTED);
        avvio.aspetta();
        assertTrue(a.findViewById(R.id.bottonemappa).isSelected());

        // getMapAsync reports through a callback, so the lambda stores the map in a one-element
        // array. The next line reads it straight away, so it relies on the callback having already
        // run.
        GoogleMap[] mappa = new GoogleMap[1];
        ((SupportMapFragment) avvio.mostrato(a)).getMapAsync(m -> mappa[0] = m);
        GoogleMap m = mappa[0];
        // The camera target matches the coordinates to 1e-9, at zoom 19, with zoom limited to the
        // range 18 to 20.
        assertEquals(45.46369552612305, m.camera.target.latitude, 1e-9);
        assertEquals(9.286168098449707, m.camera.target.longitude, 1e-9);
        assertEquals(19f, m.camera.zoom, 0);
        assertEquals(18f, m.zoomMin, 0);
        assertEquals(20f, m.zoomMax, 0);
        assertTrue(m.myLocation && m.settings.zoomControls);
        // 28 markers, each with a drawable whose resource name starts with pin_; a marker click
        // returns false, so the map's default click handling still runs.
        assertEquals(28, m.markers.size());
        for (Marker k : m.markers) assertTrue(a.getResources().getResourceEntryName(k.icon.resourceId).startsWith("pin_"));
        assertFalse(m.markerClick.onMarkerClick(m.markers.get(0)));
    }

    @Test
    public void secondoTocco() throws Exception {
        MainAppActivity a = avvio.principale("google-anna");
        // The second tap comes before the first request is answered, and a single grant must still
        // reach the map fragment.
        a.findViewById(R.id.bottonemappa).performClick();
        // tapped again while the first request is still open
        a.findViewById(R.id.bottonemappa).performClick();
        shadowOf(a.getApplication()).grantPermissions(POSIZIONE);
        avvio.permessi(a, 103, POSIZIONE, PackageManager.PERMISSION_GRANTED);
        avvio.aspetta();
        assertTrue(avvio.mostrato(a) instanceof SupportMapFragment);
    }

    @Test
    public void posizioneNegata() throws Exception {
        MainAppActivity a = avvio.principale("google-anna");
        a.findViewById(R.id.bottonemappa).performClick();
        Object prima = shadowOf(a).getLastRequestedPermission();
        // A denial shows nopermission and the positive button asks again. After a second denial,
        // the negative button drops the map and shows the programma fragment.
        avvio.permessi(a, 103, POSIZIONE, PackageManager.PERMISSION_DENIED);
        assertEquals(a.getString(R.string.nopermission), avvio.messaggio());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        avvio.aspetta();
        assertNotSame(prima, shadowOf(a).getLastRequestedPermission());

        avvio.permessi(a, 103, POSIZIONE, PackageManager.PERMISSION_DENIED);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        avvio.aspetta();
        assertTrue(avvio.mostrato(a) instanceof programma);
    }
}
