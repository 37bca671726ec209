/*
 * Robolectric tests that run the launcher through login with a stored session, with results fed
 * back into the Google and Facebook sign-in requests, and with refused, incomplete or cancelled
 * replies. Each test starts after avvio.prepara. The helpers start the launcher and use
 * avvio.segui to reach the next activity. Checks read that activity, the devices the fake server
 * recorded, the saved auth preferences and the message shown.
 */
package it.rockit.appfestival;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.facebook.AccessToken;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.firebase.messaging.FirebaseMessaging;

import it.rockit.appfestival.util.constants;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

/** A saved session, Google sign-in and Facebook sign-in, with their error paths. */
@RunWith(RobolectricTestRunner.class)
public class AccessoTest {
    @Before
    public void setUp() throws Exception {
        avvio.prepara();
    }

    /**
     * Success means the main activity opened and its program list has at least one row.
     */
    private static void programmaElencato(Activity a) {
        assertTrue(a instanceof MainAppActivity);
        assertTrue(((ListView) a.findViewById(R.id.programma)).getAdapter().getCount() > 0);
    }

    /**
     * Clicks the Google button, takes the intent the login screen started for a result, and
     * answers it with RESULT_OK and extras id, idToken and email. The idToken is built from the
     * id, so an empty id gives the token id-token-.
     */
    private static Activity google(String id, String email) throws Exception {
        LoginActivity a = (LoginActivity) avvio.lancia(avvio.launcher());
        a.findViewById(R.id.sign_in_button).performClick();
        Intent richiesta = shadowOf(a).getNextStartedActivityForResult().intent;
        shadowOf(a).receiveResult(richiesta, Activity.RESULT_OK,
                new Intent().putExtra("id", id).putExtra("idToken", "id-token-" + id).putExtra("email", email));
        return avvio.segui(a);
    }

    /**
     * The request must ask for the email permission. A null token answers RESULT_CANCELED with no
     * data; any other token answers RESULT_OK with the token and the listed permissions as the
     * granted ones.
     */
    private static Activity facebook(String token, String... permessi) throws Exception {
        LoginActivity a = (LoginActivity) avvio.lancia(avvio.launcher());
        a.findViewById(R.id.login_AppCompatButton).performClick();
        Intent richiesta = shadowOf(a).getNextStartedActivityForResult().intent;
        assertTrue(richiesta.getStringArrayListExtra("permissions").contains("email"));
        shadowOf(a).receiveResult(richiesta, token == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK, token == null ? null
                : new Intent().putExtra("token", token).putStringArrayListExtra("permissions", new ArrayList<>(Arrays.asList(permessi))));
        return avvio.segui(a);
    }

    @Test
    public void sessioneSalvata() throws Exception {
        avvio.sessione("google-anna");
        // The count is taken before launch, so the new device must be the single entry at index
        // dispositivi, linked to user id 1.
        int dispositivi = avvio.server.dispositivi.length();
        Activity a = avvio.lancia(avvio.launcher());
        programmaElencato(a);
        assertEquals(dispositivi + 1, avvio.server.dispositivi.length());
        assertEquals("1", avvio.server.dispositivi.getJSONObject(dispositivi).getString("id_utente"));
        // Launch with a stored session also subscribes to the news topic.
        assertTrue(FirebaseMessaging.getInstance().topics.contains(a.getString(R.string.news_channel)));
    }

    @Test
    public void sessioneRifiutataEsceDaEntrambi() throws Exception {
        // A saved id with a token the server refuses, plus a live Facebook token: launch must fall
        // back to login and sign out of both Facebook and Google.
        RuntimeEnvironment.getApplication().getSharedPreferences(constants.auth_pref, 0).edit()
                .putString(constants.auth_id, "1").putString(constants.auth_token, "scaduto").commit();
        AccessToken.setCurrentAccessToken(new AccessToken("fb-anna", Collections.singleton("email")));
        Activity a = avvio.lancia(avvio.launcher());
        assertTrue(a instanceof LoginActivity);
        assertNull(AccessToken.getCurrentAccessToken());
        assertNull(GoogleSignIn.getLastSignedInAccount(a));
    }

    @Test
    public void accessoGoogle() throws Exception {
        programmaElencato(google("google-anna", "anna@example.invalid"));
        // A successful sign-in leaves a token in the auth preferences.
        assertNotNull(RuntimeEnvironment.getApplication().getSharedPreferences(constants.auth_pref, 0).getString(constants.auth_token, null));
    }

    @Test
    public void accessoGoogleRifiutato() throws Exception {
        // The four calls expect, in order: the disabled-user message (and Google signed out), the
        // no-mail message, the generic error for an empty id, and noemail when the sign-in reply
        // has no email.
        Activity a = google("google-bruno", "bruno@example.invalid");
        assertTrue(a instanceof LoginActivity);
        assertEquals(a.getString(R.string.utente_disabilitato), avvio.messaggio());
        assertNull(GoogleSignIn.getLastSignedInAccount(a));

        a = google("google-carla", "carla@example.invalid");
        assertEquals(a.getString(R.string.utente_no_mail), avvio.messaggio());

        a = google("", "vuoto@example.invalid");
        assertEquals(a.getString(R.string.errore_generico), avvio.messaggio());

        a = google("google-nuovo", null);
        assertTrue(a instanceof LoginActivity);
        assertEquals(a.getString(R.string.noemail), avvio.messaggio());
    }

    @Test
    public void accessoFacebook() throws Exception {
        programmaElencato(facebook("fb-anna", "public_profile", "email"));
    }

    @Test
    public void accessoFacebookRifiutato() throws Exception {
        // Granting public_profile without email is refused with noemail and the Facebook token is
        // dropped; a disabled account also drops the token.
        Activity a = facebook("fb-anna", "public_profile");
        assertTrue(a instanceof LoginActivity);
        assertEquals(a.getString(R.string.noemail), avvio.messaggio());
        assertNull(AccessToken.getCurrentAccessToken());

        a = facebook("fb-bruno", "public_profile", "email");
        assertEquals(a.getString(R.string.utente_disabilitato), avvio.messaggio());
        assertNull(AccessToken.getCurrentAccessToken());
    }

    @Test
    public void accessoFacebookAnnullato() throws Exception {
        // A cancelled Facebook request shows no message and saves no token.
        Activity a = facebook(null);
        assertTrue(a instanceof LoginActivity);
        assertNull(avvio.messaggio());
        assertNull(RuntimeEnvironment.getApplication().getSharedPreferences(constants.auth_pref, 0).getString(constants.auth_token, null));
    }
}
