/*
 * Robolectric tests of a cold start. Image files of chosen size and age are placed in the cache
 * before launch, to see which ones start-up deletes. The tests also check the from_not extra on
 * the login intent, and the login screen's permission request with its dialog to retry or exit.
 */
package it.rockit.appfestival;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.pm.PackageManager;

import androidx.appcompat.app.AlertDialog;

import it.rockit.appfestival.util.IOutil;
import it.rockit.appfestival.util.constants;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.Arrays;
import java.util.List;

/** Launch and the login screen's checks. */
@RunWith(RobolectricTestRunner.class)
public class LancioTest {
    @Before
    public void setUp() throws Exception {
        avvio.prepara();
    }

    /**
     * Sets the file length without writing content and back-dates its modification time, so size
     * and age are both under test control.
     */
    private static File immagine(String nome, long byte_, long quando) throws Exception {
        File f = new File(IOutil.image_dir(RuntimeEnvironment.getApplication()), nome);
        try (RandomAccessFile r = new RandomAccessFile(f, "rw")) {
            r.setLength(byte_);
        }
        f.setLastModified(quando);
        return f;
    }

    @Test
    public void lancioTagliaLaCacheEApreIlLogin() throws Exception {
        // Three files of 4 << 20 = 4,194,304 bytes, 12 MB in all; launch deletes only the oldest
        // and keeps the two newer files.
        File vecchia = immagine("a", 4 << 20, 1000000L);
        File media = immagine("b", 4 << 20, 2000000L);
        File nuova = immagine("c", 4 << 20, 3000000L);
        Activity a = avvio.lancia(avvio.launcher());
        assertTrue(a instanceof LoginActivity);
        assertFalse(a.getIntent().getBooleanExtra(constants.from_not, true));
        assertFalse(vecchia.exists());
        assertTrue(media.exists() && nuova.exists());
    }

    @Test
    public void notificaPortaFromNot() throws Exception {
        // A lone 1 MB file survives launch, and an intent with collapse_key marks the login intent
        // with from_not true.
        File piccola = immagine("a", 1 << 20, 1000000L);
        Activity a = avvio.lancia(avvio.launcher().putExtra("collapse_key", "news"));
        assertTrue(a.getIntent().getBooleanExtra(constants.from_not, false));
        assertTrue(piccola.exists());
    }

    @Test
    public void permessiNegatiRiprovaOEsci() throws Exception {
        LoginActivity a = (LoginActivity) avvio.lancia(avvio.launcher());
        String[] chiesti = shadowOf(a).getLastRequestedPermission().requestedPermissions;
        List<String> lista = Arrays.asList(chiesti);
        assertTrue(lista.contains(Manifest.permission.INTERNET));
        assertTrue(lista.contains(Manifest.permission.ACCESS_NETWORK_STATE));
        assertTrue(lista.contains(Manifest.permission.ACCESS_WIFI_STATE));

        // The denial is delivered with request code 102 and shows nopermission. The positive
        // button asks again for the same number of permissions, seen as a new request object.
        avvio.permessi(a, 102, chiesti, PackageManager.PERMISSION_DENIED);
        assertEquals(a.getString(R.string.nopermission), avvio.messaggio());
        Object prima = shadowOf(a).getLastRequestedPermission();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        avvio.aspetta();
        assertNotSame(prima, shadowOf(a).getLastRequestedPermission());
        assertEquals(chiesti.length, shadowOf(a).getLastRequestedPermission().requestedPermissions.length);

        // A second denial followed by the negative button finishes the activity.
        avvio.permessi(a, 102, chiesti, PackageManager.PERMISSION_DENIED);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        avvio.aspetta();
        assertTrue(a.isFinishing());
    }
}
