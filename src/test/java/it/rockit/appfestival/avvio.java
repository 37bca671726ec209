package it.rockit.appfestival;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.facebook.login.LoginManager;
import com.google.android.gms.auth.api.signin.GoogleSignIn;

import festival.FestivalServer;
import it.rockit.appfestival.util.constants;
import it.rockit.appfestival.util.param;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;

/**
 * Android's part, for the start and the tests: the festival server replacement with the app's
 * server-address setting pointed at it, the app's own service bound as Android binds it, and each
 * activity that the app starts, built in turn.
 */
public class avvio {
    public static FestivalServer server;
    public static service s;

    public static void prepara() throws Exception {
        server = FestivalServer.avvia();
        Application app = RuntimeEnvironment.getApplication();
        s = Robolectric.setupService(service.class);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, service.class), s.onBind(null));
        // the sign-in stand-ins keep their account for the whole process
        LoginManager.getInstance().logOut();
        GoogleSignIn.getClient(null, null).signOut();
    }

    public static Intent launcher() {
        return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
    }

    /** Launches Main and follows the activities it starts; returns the last one. */
    public static Activity lancia(Intent intent) throws Exception {
        return segui(Robolectric.buildActivity(Main.class, intent).setup().get());
    }

    /** Lets the app's requests and main-thread work finish, then builds each activity it started. */
    public static Activity segui(Activity ultima) throws Exception {
        aspetta();
        Intent next;
        while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            // another app's screen (sign-in, browser) is not built here
            if (next.getComponent() == null) continue;
            Class<? extends Activity> c = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            ultima = Robolectric.buildActivity(c, next).setup().get();
            aspetta();
        }
        return ultima;
    }

    public static void aspetta() throws Exception {
        for (int i = 0; i < 50; i++) {
            service.tpe.submit(() -> { }).get();
            if (i > 0 && shadowOf(Looper.getMainLooper()).isIdle()) return;
            // frames and animations are due a little later
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        }
    }

    /** Signed in with a saved session: the main screen, once the service has connected. */
    public static MainAppActivity principale(String google_id) throws Exception {
        prepara();
        sessione(google_id);
        return (MainAppActivity) lancia(launcher());
    }

    /** The fragment shown in the activity's container. */
    public static androidx.fragment.app.Fragment mostrato(androidx.fragment.app.FragmentActivity a) {
        return a.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /** The answer to a permission request, delivered as Android delivers it: the request is over. */
    public static void permessi(Activity a, int codice, String[] chiesti, int esito) throws Exception {
        java.lang.reflect.Field f = Activity.class.getDeclaredField("mHasCurrentPermissionsRequest");
        f.setAccessible(true);
        f.setBoolean(a, false);
        int[] esiti = new int[chiesti.length];
        java.util.Arrays.fill(esiti, esito);
        a.onRequestPermissionsResult(codice, chiesti, esiti);
    }

    /** The text of the dialog shown last. */
    public static String messaggio() {
        Dialog d = ShadowDialog.getLatestDialog();
        TextView t = d == null ? null : (TextView) d.findViewById(android.R.id.message);
        return t == null ? null : t.getText().toString();
    }

    /** Signs in at the server as the app does: the reply with the user's id and token. */
    public static JSONObject accesso(String google_id) throws Exception {
        ArrayList<param> p = new ArrayList<>();
        p.add(new param("google_token", "token-" + google_id));
        p.add(new param("google_id", google_id));
        p.add(new param("op", "logingoogle"));
        return new JSONObject(service.postj(constants.api_login, p, null));
    }

    /** A session saved as a login leaves it: the user's id and token in the auth preferences. */
    public static void sessione(String google_id) throws Exception {
        JSONObject j = accesso(google_id);
        RuntimeEnvironment.getApplication().getSharedPreferences(constants.auth_pref, 0).edit()
                .putString(constants.auth_id, j.getString("id")).putString(constants.auth_token, j.getString("token")).commit();
    }
}
