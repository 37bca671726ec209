/*
 * Builds the festival app's main screen around one fragment container and a bottom tab bar, using
 * the service object s inherited from generalActivity. Once connessoservizio reports the
 * connection, the programma tab opens; if the launching intent carries the from_not flag, the news
 * screen follows. The gettoni and muro tabs ask s for data first and show attendere while waiting.
 * They swap in their fragment through submit_main only when res is "1"; any exception or other res
 * shows errore_generico instead. The map tab needs location permissions, and muro posts go through
 * a dialog to s.pubblica_muro, with a local broadcast sent on success.
 */
package it.rockit.appfestival;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import it.rockit.appfestival.fragments.compragettoni;
import it.rockit.appfestival.fragments.gettoni;
import it.rockit.appfestival.fragments.muro;
import it.rockit.appfestival.fragments.programma;
import it.rockit.appfestival.fragments.qr;
import it.rockit.appfestival.util.constants;
import it.rockit.appfestival.util.serviceResult;
import it.rockit.appfestival.util.taskSubmit;

import org.json.JSONObject;

/**
 * Main tabbed screen. It swaps fragments in R.id.container for the programma, gettoni, muro and
 * map tabs. The tabs do nothing until s is set; news dereferences s without a null check, so s
 * must be set before it runs.
 */
public class MainAppActivity extends generalActivity implements OnMapReadyCallback {

    /**
     * Taken from the custom action bar layout in onCreate; it stays null when getSupportActionBar
     * returns null, so any use must allow for that.
     */
    private AppCompatImageButton menuAppCompatButton;
    boolean pro = true;

    /**
     * Runs once the service connection is reported, after the parent handler. The programma tab
     * opens first and news second, so the news screen, which is a separate activity, starts above
     * a container that already holds a fragment.
     */
    @Override
    public void connessoservizio() {
        super.connessoservizio();
        // Only a connected s with a null or empty artisti list ends the activity; a null s passes
        // this check. The return keeps programma and news from running on a screen that is
        // finishing.
        if (null != s && (null == s.artisti || s.artisti.size() == 0)) {
            finish();
            return;
        }
        programma(null);
        Intent intent = getIntent();
        // getIntent returns whatever onNewIntent last stored with setIntent, so the flag checked
        // here comes from the newest intent, not only the launching one. A missing extra reads as
        // false.
        if (null != intent&&intent.getBooleanExtra(constants.from_not, false)) {
            news(null);
        }
    }

    /**
     * Handles an intent delivered to this already running activity. News opens here only when s is
     * connected; with s null nothing happens now, and the stored intent is left for
     * connessoservizio to read.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Without setIntent, getIntent would keep returning the original launch intent, and a
        // later connessoservizio would miss this intent's from_not flag.
        setIntent(intent);
        if (null != intent && null != s) {
            if (intent.getBooleanExtra(constants.from_not, false)) {
                news(findViewById(R.id.news));
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_app);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {

            // Zero elevation removes the shadow between the action bar and the content below it.
            actionBar.setElevation(0);
            actionBar.setDisplayShowHomeEnabled(false);
            actionBar.setDisplayShowCustomEnabled(true);
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setCustomView(R.layout.action_bar);
            // The custom view's parent is the action bar's container. Zeroing its padding, and its
            // absolute content insets when it is a Toolbar, lets the action_bar layout span the
            // full width instead of starting after a default inset.
            View parent = (View) actionBar.getCustomView().getParent();
            menuAppCompatButton = actionBar.getCustomView().findViewById(R.id.menuAppCompatButton);
            if (parent != null) {
                parent.setPadding(0, 0, 0, 0);
                if (parent instanceof Toolbar)
                    ((Toolbar) parent).setContentInsetsAbsolute(0, 0);
            }
        }

        // In this class only compragettoni and apriqr add to the back stack; tab switches do not.
        // So a count of zero means a tab's root fragment is showing and setRoot(true) is called,
        // while a pushed screen gives setRoot(false). Example: open compragettoni, the count
        // becomes 1 and setRoot(false) runs; press back, the count returns to 0 and setRoot(true)
        // runs.
        getSupportFragmentManager().addOnBackStackChangedListener(
                new FragmentManager.OnBackStackChangedListener() {
                    public void onBackStackChanged() {
                        if (getSupportFragmentManager().getBackStackEntryCount() == 0)
                            setRoot(true);
                        else
                            setRoot(false);
                    }
                });

        // Applies the same artisti check as connessoservizio to an s that is already set at
        // creation. finish() does not end onCreate, so the click listeners below are still
        // attached.
        if(null!=s&&(null==s.artisti||s.artisti.size()==0)){
            finish();
        }

        // Each tab button passes its clicked view on. programma, muro and mappa do not read it;
        // gettoni hands it to super.gettoni.
        findViewById(R.id.bottonemuro).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                muro(view);
            }
        });

        findViewById(R.id.bottonegettoni).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gettoni(view);
            }
        });

        findViewById(R.id.bottoneprogramma).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                programma(view);
            }
        });

        findViewById(R.id.bottonemappa).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mappa(view);
            }
        });
    }

    /**
     * Back is handled in three steps. If chiudimenu reports that it closed an open menu, the press
     * is consumed. A visible backAppCompatButton lets the default handling pop the back stack.
     * Otherwise the user must confirm before the activity finishes.
     */
    @Override
    public void onBackPressed() {
        if(chiudimenu(null)) return;
        if(findViewById(R.id.backAppCompatButton).getVisibility()==View.VISIBLE){
            super.onBackPressed();
        }else {
            // The negative button has a null listener, so choosing no only dismisses the dialog
            // and the activity stays open.
            new AlertDialog.Builder(this)
                    .setTitle(R.string.app_name)
                    .setMessage(R.string.vuoiuscire)
                    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    })
                    .setNegativeButton(android.R.string.no, null)
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .show();
        }
    }

    //region programma
    public void programma(View view) {
        // Tab switch: replace without addToBackStack, so switching tabs does not pile up back
        // entries. connessoservizio may call this after the state is saved.
        if(null==s) return;
        setTab(R.id.toolbar_programma);
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        // A new programma instance is created on every switch, so the tab starts from the
        // fragment's own initial state each time.
        programma p = new programma();
        ft.replace(R.id.container, p);
        ft.commitAllowingStateLoss();
    }
    //endregion

    private void setTab(int toolbar) {
        // A tab is always a root screen, so setRoot(true) is called here directly as well as
        // through the back stack listener.
        setRoot(true);
        // When tabbar is absent from the layout, no highlighting changes. Every direct child is
        // cast to ViewGroup, so each must be a container; a plain View child would throw
        // ClassCastException.
        ViewGroup tabbar = findViewById(R.id.tabbar);
        if(null!=tabbar) {
            for (int i = 0; i < tabbar.getChildCount(); i++) {
                ViewGroup tab = ((ViewGroup) tabbar.getChildAt(i));
                // Tabs are matched by id. The chosen tab's image buttons become selected and its
                // text turns giallo; every other tab is deselected and gets verde text. Example:
                // setTab(R.id.toolbar_mappa) highlights only the tab with that id and resets the
                // rest. Only direct children of each tab are touched, and views that are neither
                // image buttons nor text views are left as they are.
                if (tab.getId() == toolbar) {
                    for (int ii = 0; ii < tab.getChildCount(); ii++) {
                        View v = tab.getChildAt(ii);
                        if (v instanceof AppCompatImageButton) {
                            v.setSelected(true);
                        } else if (v instanceof AppCompatTextView) {
                            ((AppCompatTextView) v).setTextColor(getResources().getColor(R.color.giallo));
                        }
                    }
                } else {
                    for (int ii = 0; ii < tab.getChildCount(); ii++) {
                        View v = tab.getChildAt(ii);
                        if (v instanceof AppCompatImageButton) {
                            v.setSelected(false);
                        } else if (v instanceof AppCompatTextView) {
                            ((AppCompatTextView) v).setTextColor(getResources().getColor(R.color.verde));
                        }
                    }
                }
            }
        }
    }

    /**
     * Pushes compragettoni on top of the current tab rather than switching tabs. add keeps the
     * current fragment in the container underneath, and addToBackStack lets back remove the new
     * one again. The first animation pair plays on push and the pop pair plays on back.
     */
    public void compragettoni(View view) {
        if(null==s) return;
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.setCustomAnimations(R.anim.enter, R.anim.exit, R.anim.enter_pop,
                R.anim.exit_pop);
        compragettoni cg = new compragettoni();
        ft.add(R.id.container, cg).addToBackStack(null);
        ft.commit();
    }

    //PER LETTRGIA QR
    @Override
    public void apriqr(String json){
        // Unlike compragettoni, this uses replace with addToBackStack, so the current fragment is
        // removed while qr shows and is restored when back pops the entry. The json string reaches
        // qr in its arguments under constants.json. There is no s check here.
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.setCustomAnimations(R.anim.enter, R.anim.exit, R.anim.enter_pop,
                R.anim.exit_pop);
        qr cg = new qr();
        Bundle bundle=new Bundle();
        bundle.putString(constants.json,json);
        cg.setArguments(bundle);
        ft.replace(R.id.container, cg).addToBackStack(null);
        ft.commit();
    }

    /**
     * Highlights the gettoni tab, then asks s.listagettoni for data. stopattendere is the first
     * step of the callback, so the waiting state ends on every outcome. An exception, or a res
     * other than "1", shows errore_generico and the container keeps its current fragment.
     */
    @Override
    public void gettoni(View view){
        if(null==s) return;
        super.gettoni(view);
        setTab(R.id.toolbar_drink);
        attendere();
        s.listagettoni(new serviceResult() {
            @Override
            public void res(Exception e, Object escita) {
                stopattendere();
                if(null!=e){
                    errore(R.string.errore_generico);
                }else{
                    final JSONObject res=(JSONObject)escita;
                    if(res.optString("res").equals("1")){
                        // An empty data array gives a gettoni fragment with no arguments. A
                        // non-empty array is serialised with toString and passed under
                        // constants.json. Example: data [] gives no bundle, while data with two
                        // items gives a bundle whose json string holds a two-element array.
                        if(res.optJSONArray("data").length()==0){
                            //PRIMA VOLTA
                            submit_main(new taskSubmit() {
                                @Override
                                public void esegui() {
                                    FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                                    gettoni p = new gettoni();
                                    ft.replace(R.id.container, p);
                                    ft.commit();
                                }
                            });
                        }else {
                            submit_main(new taskSubmit() {
                                @Override
                                public void esegui() {
                                    FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                                    Bundle bundle = new Bundle();
                                    // res is declared final so that the anonymous taskSubmit can
                                    // capture it and read the data array inside esegui.
                                    bundle.putString(constants.json, (res.optJSONArray("data")).toString());
                                    gettoni p = new gettoni();
                                    p.setArguments(bundle);
                                    ft.replace(R.id.container, p);
                                    ft.commit();
                                }
                            });
                        }
                    }else{
                        errore(R.string.errore_generico);
                    }
                }
            }
        });
    }

    /**
     * Highlights the muro tab at once, then shows the muro fragment, either straight away when s
     * reports it already loaded or after s.muro succeeds. Both paths do the same UI work: show the
     * message button, hide the news button and replace the container.
     */
    public void muro(View view){
        if(null==s) return;
        setTab(R.id.toolbar_muro);
        // A loaded muro skips the request and the attendere wait. When the request fails, the muro
        // tab stays highlighted while the previous fragment remains in the container.
        if(s.isMuroLoaded()){
            submit_main(new taskSubmit() {
                @Override
                public void esegui() {
                    // messageAppCompatButton may be absent and is null-checked;
                    // newsAppCompatButton must exist in the layout.
                    View message = findViewById(R.id.messageAppCompatButton);
                    if(null!=message) message.setVisibility(View.VISIBLE);
                    findViewById(R.id.newsAppCompatButton).setVisibility(View.GONE);
                    FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                    muro p = new muro();
                    ft.replace(R.id.container, p);
                    ft.commit();
                }
            });
        }else {
            attendere();
            // The first argument is passed as null here. The callback's escita is read as a
            // JSONObject, and a res of "1" means success.
            s.muro(null,new serviceResult() {
                @Override
                public void res(Exception e, Object escita) {
                    stopattendere();
                    if(null!=e){
                        errore(R.string.errore_generico);
                    }else{
                        JSONObject out = (JSONObject) escita;
                        // Only res "1" opens the fragment; any other value, including a missing
                        // res, shows errore_generico.
                        if(out.optString("res").equals("1")){
                            submit_main(new taskSubmit() {
                                @Override
                                public void esegui() {
                                    View message = findViewById(R.id.messageAppCompatButton);
                                    if(null!=message)message.setVisibility(View.VISIBLE);
                                    findViewById(R.id.newsAppCompatButton).setVisibility(View.GONE);
                                    FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                                    muro p = new muro();
                                    ft.replace(R.id.container, p);
                                    ft.commit();
                                }
                            });
                        }else{
                            errore(R.string.errore_generico);
                        }
                    }
                }
            });
        }


    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // 103 is the request code that mappa passes to requestPermissions. If any permission is
        // denied, a dialog offers retry, which calls mappa again and so asks again; cancel leaves
        // the current tab unchanged. Empty grantResults means the request was cancelled, as when
        // the tab is pressed again while a request is open, and nothing is asked again.
        switch (requestCode) {
            case 103:{
                if(grantResults.length==0) return;
                // One denied permission is enough to show the retry dialog. The return stops the
                // loop and skips the mappa call below, so only one dialog appears per result.
                for (int i:grantResults){
                    if(i== PackageManager.PERMISSION_DENIED){
                        new AlertDialog.Builder(this)
                                .setTitle(R.string.app_name)
                                .setMessage(R.string.nopermission)
                                .setPositiveButton(R.string.riprova, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        mappa(null);
                                    }
                                })
                                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                    }
                                })
                                .setIcon(android.R.drawable.ic_dialog_alert)
                                .show();
                        return;
                    }
                }
                // Reached only when every result is granted; mappa then passes its permission
                // check and opens the map tab.
                mappa(null);
            }
        }
    }

    //region mappa
    @Override
    public void onMapReady(GoogleMap googleMap) {
        // Called through getMapAsync once the map of a new SupportMapFragment is ready. mappa
        // creates a new fragment on every call, so settings and markers are applied to each new
        // map from scratch.
        UiSettings settings = googleMap.getUiSettings();
        settings.setAllGesturesEnabled(true);
        settings.setMapToolbarEnabled(true);
        settings.setMyLocationButtonEnabled(true);
        settings.setCompassEnabled(true);
        settings.setZoomControlsEnabled(true);
        // setMyLocationEnabled throws SecurityException without location permission. The layer is
        // turned on only when both fine and coarse are granted, the same pair mappa requires.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            googleMap.setMyLocationEnabled(true);
        }
        // The camera starts at this point at zoom 19.
        LatLng latLng = new LatLng(45.46369552612305, 9.286168098449707);
        googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 19));

        // The zoom preferences keep the user between 18 and 20, so the starting zoom of 19 leaves
        // one level in each direction.
        googleMap.setMaxZoomPreference(20.0f);
        googleMap.setMinZoomPreference(18.0f);

        //INGRESSO
        MarkerOptions markerOptions = new MarkerOptions();
        latLng = new LatLng(45.465187072753906, 9.285442352294922);
        markerOptions.position(latLng);
        markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.pin_ingresso));
        googleMap.addMarker(markerOptions);

        //TICKETONE
        markerOptions = new MarkerOptions();
        latLng = new LatLng(45.46536636352539, 9.285324096679688);
        markerOptions.position(latLng);
        markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.pin_ticketone));
        googleMap.addMarker(markerOptions);

        //RITIRO
        markerOptions = new MarkerOptions();
        latLng = new LatLng(45.46546173095703, 9.285419464111328);
        markerOptions.position(latLng);
        markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.pin_ritiro));
        googleMap.addMarker(markerOptions);

        //POSTEGGIO
        markerOptions = new MarkerOptions();
        latLng = new LatLng(45.465213775634766, 9.285282135009766);
        markerOptions.position(latLng);
        markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.pin_bici));
        googleMap.addMarker(markerOptions);

        //FOODDJ
        markerOptions = new MarkerOptions();
        latLng = new LatLng(45.46323013305664, 9.285917282104492);
        markerOptions.position(latLng);
        markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.pin_fooddj));
        googleMap.addMarker(markerOptions);

        //RETRO
        markerOptions = new MarkerOptions();
        latLng = new LatLng(45.463664, 9.286388);
        markerOptions.position(latLng);
        markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.pin_retro));
        googleMap.addMarker(markerOptions);

        //HAVAIANAS
        markerOptions = new MarkerOptions();
        latLng = new LatLng(45.4645881652832, 9.287002563476562);
        markerOptions.position(latLng);
        markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.pin_havaianas));
        googleMap.addMarker(markerOptions);

        //SPEAKER
        markerOptions = new MarkerOptions();
        latLng = new LatLng(45.46474838256836, 9.286044120788574);
        markerOptions.position(latLng);
        markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.pin_speaker));
        googleMap.addMarker(markerOptions);

        //GUARDAROBA
        markerOptions = new MarkerOptions();
        latLng = new LatLng(45.463558197021484, 9.286249160766602);
        markerOptions.position(latLng);
        markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.pin_guardaroba));
        googleMap.addMarker(markerOptions);

        //WC
        markerOptions = new MarkerOptions();
        latLng = new LatLng(45.46376419067383, 9.287004470825195);
        markerOptions.position(latLng);
        markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.pin_bagno));
        googleMap.addMarker(markerOptions);

        //WC
        markerOptions = new MarkerOptions();
        latLng = new LatLng(45.464603424072266, 9.286532402038574);
        markerOptions.position(latLng);
        markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.pin_bagno));
        googleMap.addMarker(markerOptions);

        //MIFAI
        markerOptions = new MarkerOptions();
        latLng = new LatLng(45.464202880859375, 9.28593921661377);
        markerOptions.position(latLng);
        markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.pin_mifai));
        googleMap.addMarker(markerOptions);

        //BIRRA
        markerOptions = new MarkerOptions();
        latLng = new LatLng(45.46431350708008, 9.286989212036133);
        markerOptions.position(latLng);
        markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.pin_birra));
        googleMap.addMarker(markerOptions);

        //MMG
        markerOptions = new MarkerOptions();
        latLng = new LatLng(45.46308517456055, 9.286197662353516);
        markerOptions.position(latLng);
        markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.pin_mimangi));
        googleMap.addMarker(markerOptions);

        //MEDIAROOM
        markerOptions = new MarkerOptions();
        latLng = new LatLng(45.46385192871094, 9.285975456237793);
        markerOptions.position(latLng);
        markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.pin_media_room));
        googleMap.addMarker(markerOptions);

        //BIRRA
        markerOptions = new MarkerOptions();
        latLng = new LatLng(45.46415328979492, 9.285658836364746);
        markerOptions.position(latLng);
        markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.pin_birra));
        googleMap.addMarker(markerOptions);

        //WC
        markerOptions = new MarkerOptions();
        latLng = new LatLng(45.46391677856445, 9.285323143005371);
        markerOptions.position(latLng);
        markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.pin_bagno));
        googleMap.addMarker(markerOptions);

        //PERTINI
        markerOptions = new MarkerOptions();
        latLng = new LatLng(45.4636116027832, 9.285615921020508);
        markerOptions.position(latLng);
        markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.pin_pertini));
        googleMap.addMarker(markerOptions);

        //food
        markerOptions = new MarkerOptions();
        latLng = new LatLng(45.463409423828125, 9.285836219787598);
        markerOptions.position(latLng);
        markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.pin_food));
        googleMap.addMarker(markerOptions);

        //WC
        markerOptions = new MarkerOptions();
        latLng = new LatLng(45.46363067626953, 9.286306381225586);
        markerOptions.position(latLng);
        markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.pin_bagno));
        googleMap.addMarker(markerOptions);

        //BIRRA
        markerOptions = new MarkerOptions();
        latLng = new LatLng(45.46355056762695, 9.28600788116455);
        markerOptions.position(latLng);
        markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.pin_birra));
        googleMap.addMarker(markerOptions);

        //BIRRA
        markerOptions = new MarkerOptions();
        latLng = new LatLng(45.463639, 9.286965370178223);
        markerOptions.position(latLng);
        markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.pin_birra));
        googleMap.addMarker(markerOptions);

        //food
        markerOptions = new MarkerOptions();
        latLng = new LatLng(45.4635124206543, 9.28687858581543);
        markerOptions.position(latLng);
        markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.pin_food));
        googleMap.addMarker(markerOptions);


        //BIRRA
        markerOptions = new MarkerOptions();
        latLng = new LatLng(45.46373, 9.286293);
        markerOptions.position(latLng);
        markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.pin_birra));
        googleMap.addMarker(markerOptions);

        //food
        markerOptions = new MarkerOptions();
        latLng = new LatLng(45.463993072509766, 9.286252975463867);
        markerOptions.position(latLng);
        markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.pin_food));
        googleMap.addMarker(markerOptions);

        //BIRRA
        markerOptions = new MarkerOptions();
        latLng = new LatLng(45.46343994140625, 9.286248207092285);
        markerOptions.position(latLng);
        markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.pin_birra));
        googleMap.addMarker(markerOptions);

        //BIRRA
        markerOptions = new MarkerOptions();
        latLng = new LatLng(45.464332580566406, 9.286551475524902);
        markerOptions.position(latLng);
        markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.pin_birra));
        googleMap.addMarker(markerOptions);

        //BIRRA
        markerOptions = new MarkerOptions();
        latLng = new LatLng(45.46481704711914, 9.285957336425781);
        markerOptions.position(latLng);
        markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.pin_birra));
        googleMap.addMarker(markerOptions);

        // Returning true consumes the tap, so the map's default marker behaviour does not run;
        // returning false keeps that default. Only a marker whose tag equals "makelove" is
        // consumed. The tag is null-checked first, so equals is never called on null.
        googleMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                if(null!=marker.getTag()&&marker.getTag().equals("makelove")){
                    errore(R.string.makelove);
                    // errore shows the makelove string first. The click is reported to s only when
                    // s is connected.
                    if(null!=s) s.clickmappa(null);
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * Both ACCESS_FINE_LOCATION and ACCESS_COARSE_LOCATION must be granted to open the map. If
     * either is missing, both are requested with code 103, and onRequestPermissionsResult calls
     * mappa again. The tab is highlighted only on the granted path, so the previous tab stays
     * highlighted while the request is pending.
     */
    public void mappa(View view) {
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            setTab(R.id.toolbar_mappa);
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            SupportMapFragment mapFragment = SupportMapFragment.newInstance();
            // getMapAsync is registered before the fragment is committed; onMapReady runs later,
            // once the map is ready.
            mapFragment.getMapAsync(this);
            ft.replace(R.id.container, mapFragment);
            ft.commit();
        }
        else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION,Manifest.permission.ACCESS_COARSE_LOCATION}, 103);
        }
    }
    //endregion

    @Override
    public void news(View view) {
        // When s already holds the news, newsActivity starts without a request. Otherwise s.news
        // fetches the news first, with attendere shown until the callback. Both paths start the
        // same activity with no extras.
        if(s.isNewsLoaded()){
            submit_main(new taskSubmit() {
                @Override
                public void esegui() {
                    Intent i=new Intent(MainAppActivity.this,newsActivity.class);
                    startActivity(i);
                }
            });
        }else {
            attendere();
            s.news(new serviceResult() {
                @Override
                public void res(Exception e, Object escita) {
                    stopattendere();
                    if(null!=e){
                        errore(R.string.errore_generico);
                    }else{
                        final JSONObject out=(JSONObject)escita;
                        // Only res "1" starts newsActivity; anything else shows errore_generico
                        // and nothing opens.
                        if(out.optString("res").equals("1")){
                            submit_main(new taskSubmit() {
                                @Override
                                public void esegui() {
                                    Intent i=new Intent(MainAppActivity.this,newsActivity.class);
                                    startActivity(i);
                                }
                            });
                        }else{
                            errore(R.string.errore_generico);
                        }
                    }
                }
            });
        }
    }

    /**
     * Builds the muro post dialog from add_muro. Focus and keyboard wait for the first global
     * layout of the text field, so the field is laid out before showSoftInput is asked to act on
     * it. The listener removes itself, so this happens once and not on every later layout pass.
     */
    @Override
    public void addMuro(View v){
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        LayoutInflater inflater = LayoutInflater.from(this);
        final View dialogView = inflater.inflate(R.layout.add_muro, null, false);
        final AppCompatEditText testo =dialogView.findViewById(R.id.testo);
        testo.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener(){
            @Override
            public void onGlobalLayout() {
                testo.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                testo.requestFocus();
                InputMethodManager inputMethodManager=(InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                inputMethodManager.showSoftInput(testo, InputMethodManager.SHOW_IMPLICIT);
            }
        });
        builder.setView(dialogView);
        // The dialog is created before the pubblica listener is attached, because the listener
        // closes the dialog through this reference.
        final AlertDialog dialog=builder.create();
        dialogView.findViewById(R.id.pubblica).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String tt=testo.getText().toString().trim();
                // Text that is blank after trimming is ignored and the dialog stays open;
                // otherwise the dialog closes before the post starts. Example: "  hi " posts "hi",
                // while "   " does nothing.
                if(tt.length()==0) return;
                dialog.cancel();
                post_testo_muro(tt);
            }
        });
        // Set on the created dialog's window before show. SOFT_INPUT_ADJUST_RESIZE resizes that
        // window so the field and the pubblica button stay above the keyboard.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        dialog.show();
    }

    /**
     * Only res "1" counts as success. The new_post local broadcast then tells registered
     * receivers to refresh.
     */
    private void post_testo_muro(String tt) {
        // attendere stays on until the callback's stopattendere, which runs first on every
        // outcome.
        attendere();
        final String st=tt.trim();
        s.pubblica_muro(st,new serviceResult() {
            @Override
            public void res(Exception e, Object escita) {
                stopattendere();
                // The || short-circuits, so escita is never cast when there is an exception.
                // Otherwise a res other than "1" counts as failure, just like an exception.
                if(null!=e||!((JSONObject)escita).optString("res").equals("1")){
                    errore(R.string.errore_generico);
                }else{
                    // The intent carries no extras; receivers only learn that a post succeeded.
                    Intent intent = new Intent(constants.new_post);
                    LocalBroadcastManager.getInstance(MainAppActivity.this).sendBroadcast(intent);
                }
            }
        });

    }
}
