/*
 * Base activity for the app's screens. It binds to service in onCreate and unbinds in onDestroy;
 * once the service connects it stores the binder's service in s and calls connessoservizio, which
 * subclasses override to load their content. It also provides the full-screen popup menu, whose
 * actions open other activities or a webActivity with a page address, plus a single wait dialog
 * and error dialogs. submit_main and Onmain route work to the main thread, setRoot wires the top
 * bar buttons, and goArtista opens an artist fragment from service data.
 */
package it.rockit.appfestival;

import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import it.rockit.appfestival.fragments.artista;
import it.rockit.appfestival.util.Log;
import it.rockit.appfestival.util.constants;
import it.rockit.appfestival.util.serviceResult;
import it.rockit.appfestival.util.taskSubmit;
import it.rockit.appfestival.util.waitDialog;

import org.json.JSONObject;

public class generalActivity extends AppCompatActivity {
    /**
     * Static and bound to the main looper, so any instance on any thread can post work that runs
     * on the UI thread.
     */
    static Handler mainHandler= new Handler(Looper.getMainLooper());
    /**
     * s stays null until onServiceConnected and becomes null again on disconnect; methods that use
     * it check for null first.
     */
    public service s;

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The connection callback comes later on the main thread, after onCreate returns, so
        // subclasses that call setContentView after super.onCreate have their layout ready when
        // connessoservizio runs.
        doBindService();
    }

    @Override
    protected void onDestroy(){
        super.onDestroy();
        doUnbindService();
    }


    /**
     * window_menu is non-null only while the menu is showing; openMenu uses it to avoid opening a
     * second popup.
     */
    PopupWindow window_menu;
    public void openMenu(View v) {
        if(window_menu!=null) return;

        LayoutInflater inflater = getLayoutInflater();
        View popupView = inflater.inflate(R.layout.menu, null);
        int width = ViewGroup.LayoutParams.MATCH_PARENT;
        int height = ViewGroup.LayoutParams.MATCH_PARENT;
        // The popup is focusable, so touches outside it or the back key dismiss it, and the
        // dismiss listener then clears the field.
        window_menu = new PopupWindow(popupView, width, height, true);
        window_menu.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                window_menu=null;
            }
        });
        window_menu.showAtLocation(v, Gravity.NO_GRAVITY, 0,0);


    }

    /**
     * Returns whether a menu was open; the field is cleared here too, so a later openMenu is not
     * blocked.
     */
    public boolean chiudimenu(View view) {
        if(window_menu==null)
            return false;
        window_menu.dismiss();
        window_menu=null;
        return  true;
    }

    public void artisti(View view) {
        // Each menu action closes the popup first so it does not stay over the newly started
        // activity.
        chiudimenu(null);
        startActivity(new Intent(this, artistiActivity.class));
    }
    public void mifai(View view) {
        chiudimenu(null);
        // webActivity reads the address under constants.link and loads it in a web fragment.
        Intent i= new Intent(this, webActivity.class);
        i.putExtra(constants.link,"https://pages.example/ambiente/componenti/pagine/index.php?op=view&label=MIFAI");
        startActivity(i);
    }


    public void sponsor(View view) {
        chiudimenu(null);
        Intent i= new Intent(this, webActivity.class);
        i.putExtra(constants.link,"https://pages.example/ambiente/componenti/pagine/index.php?op=view&label=SPONSOR");
        startActivity(i);
    }

    public void faq(View view) {
        chiudimenu(null);
        Intent i= new Intent(this, webActivity.class);
        i.putExtra(constants.link,"https://pages.example/ambiente/componenti/pagine/index.php?op=view&label=FAQ");
        startActivity(i);
    }
    public void miparli(View view) {
        chiudimenu(null);
        Intent i= new Intent(this, webActivity.class);
        i.putExtra(constants.link,"https://pages.example/ambiente/componenti/pagine/index.php?op=view&label=MIPARLI");
        startActivity(i);
    }

    public void food(View view) {
        chiudimenu(null);
        Intent i= new Intent(this, webActivity.class);
        i.putExtra(constants.link,"https://pages.example/ambiente/componenti/pagine/index.php?op=view&label=FOOD");
        startActivity(i);
    }
    public void biglietti(View view) {
        chiudimenu(null);
        Intent i= new Intent(this, webActivity.class);
        i.putExtra(constants.link,"https://pages.example/ambiente/componenti/pagine/index.php?op=view&label=BIGLIETTI");
        startActivity(i);
    }
    public void dove(View view) {
        chiudimenu(null);
        Intent i= new Intent(this, webActivity.class);
        i.putExtra(constants.link,"https://pages.example/ambiente/componenti/pagine/index.php?op=view&label=DOVE");
        startActivity(i);
    }

    /**
     * Request code given to the resolution dialog; its result comes back to onActivityResult with
     * this value.
     */
    static final int PLAY_SERVICES_RESOLUTION_REQUEST = 101;

    /**
     * Returns true only on SUCCESS. Otherwise it shows a resolution dialog (request code
     * PLAY_SERVICES_RESOLUTION_REQUEST) when the user can fix the problem.
     */
    protected boolean checkPlayServices() {
        GoogleApiAvailability googleAPI = GoogleApiAvailability.getInstance();
        int result = googleAPI.isGooglePlayServicesAvailable(this);
        if (result != ConnectionResult.SUCCESS) {
            if(googleAPI.isUserResolvableError(result)) {
                googleAPI.getErrorDialog(this, result,
                        PLAY_SERVICES_RESOLUTION_REQUEST).show();
            }
            return false;
        }
        return true;
    }
    //variabili per attendere
    waitDialog prog=null;

    /**
     * Returns false when a wait dialog already exists, so nested calls do not stack dialogs; prog
     * is set at once on the calling thread, while show is posted to the main thread.
     */
    public boolean attendere(){
        if(prog!=null) return false;
        prog= waitDialog.set(this,"","",true,false);
        submit_main(new taskSubmit() {
            @Override
            public void esegui() {
                prog.show();
            }
        });
        return true;
    }
    /**
     * prog is cleared only inside the main-thread task, so an attendere call before that task runs
     * still sees it and returns false.
     */
    public void stopattendere(){
        if(prog==null) return;

        submit_main(new taskSubmit() {
            @Override
            public void esegui() {
                if(prog!=null) try {prog.cancel();prog=null;}catch (Exception e){Log.error(e);}

            }
        });

    }

    public void gettoni(View v){

    }

    ServiceConnection mConnection = new ServiceConnection() {
        public void onServiceConnected(ComponentName className, IBinder binder) {
            // s is assigned before connessoservizio, so overrides can use the service.
            s = ((service.MyBinder) binder).getService();
            Log.info("Connesso al servizio ");
            connessoservizio();
        }

        public void onServiceDisconnected(ComponentName className) {
            s = null;
        }
    };

    public void connessoservizio(){

    }

    private boolean mIsBound;



    void doBindService() {
        // Establish a connection with the service.
        bindService(new Intent(this,
                service.class), mConnection, Context.BIND_AUTO_CREATE);
        // mIsBound records that bindService was called, so doUnbindService unbinds at most once.
        mIsBound = true;
    }

    void doUnbindService() {
        if (mIsBound) {
            // Detach our existing connection.
            unbindService(mConnection);
            mIsBound = false;
        }
    }


    public void errore(int ress){
        errore(getString(ress));
    }
    /**
     * On the main thread the task runs inline before returning; from other threads it is posted
     * and runs later.
     */
    public static  void submit_main(taskSubmit res){
        if(Looper.myLooper() ==Looper.getMainLooper()){
                res.esegui();

        }else {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    res.esegui();
                }
            });

        }
    }

    /**
     * Always posts, even from the main thread, so the task runs after the current message
     * finishes; the second form waits delay milliseconds.
     */
    public static  void Onmain(taskSubmit res){
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                res.esegui();
            }
        });

    }
    public static  void Onmain(taskSubmit res, int delay){
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                res.esegui();
            }
        },delay);

    }

    public void addMuro(View view) {
    }





    public void back(View v){
        onBackPressed();
    }

    /**
     * true gives the root bar (menu and news visible, back hidden); false shows only back; the
     * message button is hidden in both; listeners are attached either way.
     */
    void setRoot(boolean b){
        if(b){
            findViewById(R.id.backAppCompatButton).setVisibility(View.GONE);
            findViewById(R.id.messageAppCompatButton).setVisibility(View.GONE);

            findViewById(R.id.menuAppCompatButton).setVisibility(View.VISIBLE);
            findViewById(R.id.newsAppCompatButton).setVisibility(View.VISIBLE);

        } else {
            findViewById(R.id.backAppCompatButton).setVisibility(View.VISIBLE);
            findViewById(R.id.messageAppCompatButton).setVisibility(View.GONE);
            findViewById(R.id.menuAppCompatButton).setVisibility(View.GONE);
            findViewById(R.id.newsAppCompatButton).setVisibility(View.GONE);
        }

        findViewById(R.id.messageAppCompatButton).setOnClickListener(new View. OnClickListener() {

            @Override
            public void onClick(View v) {

                addMuro(v);

            }});
        findViewById(R.id.backAppCompatButton).setOnClickListener(new View. OnClickListener() {

            @Override
            public void onClick(View v) {

                back(v);

            }});





        findViewById(R.id.menuAppCompatButton).setOnClickListener(new View. OnClickListener() {

            @Override
            public void onClick(View v) {

                openMenu(v);

            }});

        findViewById(R.id.newsAppCompatButton).setOnClickListener(new View. OnClickListener() {

            @Override
            public void onClick(View v) {

                news(v);

            }});



    }

    public void apriqr(String str) {

    }

    /**
     * Callable from any thread, since the dialog is built on the main thread; its OK button only
     * closes it.
     */
    public void errore(final String id) {
        submit_main(new taskSubmit() {
            @Override
            public void esegui() {
                new AlertDialog.Builder(generalActivity.this)
                        .setTitle(R.string.app_name)
                        .setMessage(id)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        })

                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .show();
            }
        });
    }



    /**
     * Does nothing until the service is bound. It shows the wait dialog and asks the service for
     * the artist; the callback may run off the main thread, so the UI work goes through
     * submit_main and errore.
     */
    public void goArtista(String id) {
        if(s==null) return;
        attendere();
        s.artista(id, new serviceResult() {
            @Override
            public void res(Exception e, final Object json) {
                stopattendere();
                if(e!=null){
                    errore(R.string.errore_generico);
                    return;
                }
                submit_main(new taskSubmit() {
                    @Override
                    public void esegui() {
                        FragmentManager fragmentManager = getSupportFragmentManager();
                        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

                        fragmentTransaction.setCustomAnimations(R.anim.enter, R.anim.exit, R.anim.enter_pop, R.anim.exit_pop);

                        artista fragment= new artista();
                        Bundle bundle= new Bundle();
                        // When e is null the result is taken to be a JSONObject and passed to the
                        // fragment as a string under constants.json.
                        bundle.putString(constants.json,((JSONObject)json).toString());
                        fragment.setArguments(bundle);

                        fragmentTransaction.replace(R.id.container, fragment);
                        // Adding to the back stack lets back return to the previous fragment, with
                        // the pop animations set above.
                        fragmentTransaction.addToBackStack(null);

                        // The service answer can arrive after the activity state is saved, so the
                        // commit allows state loss instead of throwing.
                        fragmentTransaction.commitAllowingStateLoss();

                    }
                });

            }
        });
    }

    public void news(View v) {
    }
}
