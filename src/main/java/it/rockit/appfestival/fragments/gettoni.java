/*
 * Shows the user's tokens as two lists built from a JSON array of token objects: tokens still
 * valid, and tokens already used. When the arguments carry a JSON string, onCreateView draws from
 * it; without arguments it shows the empty panel instead. onResume then asks main.s.listagettoni
 * for fresh data. It redraws through aggiorna_gettoni on the main thread, or switches to the empty
 * panel when the returned data array is empty. Each valid token cell opens main.apriqr with that
 * token's JSON, and both buy buttons forward to MainAppActivity.compragettoni.
 */
package it.rockit.appfestival.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;

import it.rockit.appfestival.MainAppActivity;
import it.rockit.appfestival.R;
import it.rockit.appfestival.generalActivity;
import it.rockit.appfestival.util.Log;
import it.rockit.appfestival.util.constants;
import it.rockit.appfestival.util.serviceResult;
import it.rockit.appfestival.util.taskSubmit;

import org.json.JSONArray;
import org.json.JSONObject;

public class gettoni extends generalFragment {
    boolean gettonifirst=true;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_gettoni, container, false);

        // Arguments mean token data is already at hand, so the list section is shown. If the
        // bundle holds a JSON string it is drawn at once, passing the new view because getView()
        // is still null inside onCreateView.
        Bundle b=getArguments();
        if(b!=null){
            view.findViewById(R.id.gettoni).setVisibility(View.VISIBLE);
            view.findViewById(R.id.gettonifirst).setVisibility(View.GONE);
            gettonifirst=false;

            String json=b.getString(constants.json);
            if(json!=null)
                aggiorna_gettoni(json,view,inflater);
        }
        else{
            view.findViewById(R.id.gettonifirst).setVisibility(View.VISIBLE);
            view.findViewById(R.id.gettoni).setVisibility(View.GONE);
        }
        // Each buy button is optional in the layout, so a missing id just skips its listener. The
        // cast requires the fragment to be hosted by MainAppActivity.
        View compra=view.findViewById(R.id.compragettoni1);
        if(compra!=null)
            compra.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((MainAppActivity)getActivity()).compragettoni(v);
                }
            });

        compra=view.findViewById(R.id.compragettoni2);
        if(compra!=null)
            compra.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((MainAppActivity)getActivity()).compragettoni(v);
                }
            });

        return view;
    }

    /**
     * Rebuilds both token lists from a JSON array string. A null v falls back to getView(), and
     * with no view at all nothing happens. Any parse or view error is logged and ends the rebuild,
     * leaving the cells added so far in place.
     */
    private void aggiorna_gettoni(String json,View v,LayoutInflater inflater){
        if(v==null)
            v=getView();
        if(v==null)return;

        try{
            JSONArray arr=new JSONArray(json);
            LinearLayout lntu=v.findViewById(R.id.nonusati);
            // Clearing first keeps repeated calls, such as one from onCreateView followed by one
            // from onResume, from stacking duplicate cells.
            lntu.removeAllViews();

            boolean has_usati=false;
            int n=arr.length();
            for(int i=0;i<n;i++){
                final JSONObject g=arr.getJSONObject(i);
                // Only valido equal to "1" counts as unused. Any other value sets has_usati, but
                // the second pass draws only tokens whose valido is "0".
                if(!g.getString("valido").equals("1")){
                    has_usati=true;
                    continue;
                }

                final View cella=inflater.inflate(R.layout.cella_gettone,null,false);
                ((AppCompatTextView)cella.findViewById(R.id.totale)).setText(g.optJSONObject("amount").optString("total")+"€");
                // Counts come from items by sku: "2" fills the beer count, "1" the cocktail count,
                // and other skus are ignored. For items
                // [{sku:"2",quantity:3},{sku:"1",quantity:1}] the cell reads 3 BIRRA and 1
                // COCKTAIL. A repeated sku replaces the earlier quantity rather than adding to it.
                int birre=0,cocktail=0;

                JSONArray art=g.getJSONArray("items");
                for(int j=0;j<art.length();j++){
                    JSONObject jja=art.getJSONObject(j);
                    if(jja.optString("sku").equals("2")){
                        birre=jja.getInt("quantity");
                    }else if(jja.optString("sku").equals("1")){
                        cocktail=jja.getInt("quantity");
                    }
                }
                ((AppCompatTextView)cella.findViewById(R.id.birra)).setText(birre+" BIRRA");
                ((AppCompatTextView)cella.findViewById(R.id.cocktail)).setText(cocktail+" COCKTAIL");
                // g is final so the listener can hand this token's full JSON to main.apriqr.
                cella.findViewById(R.id.qr).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        main.apriqr(g.toString());
                    }
                });
                lntu.addView(cella);
            }

            // The used section appears only when the first pass met a token that is not valid;
            // otherwise its label and list are both hidden.
            if(has_usati){
                v.findViewById(R.id.labelusati).setVisibility(View.VISIBLE);
                LinearLayout lt=v.findViewById(R.id.usati);
                lt.setVisibility(View.VISIBLE);
                lt.removeAllViews();
                for(int i=0;i<n;i++){
                    JSONObject g=arr.getJSONObject(i);
                    if(g.getString("valido").equals("0")){
                        // Used tokens get a cell from a separate layout with no QR listener, using
                        // the same total and count logic as the valid ones.
                        View cella=inflater.inflate(R.layout.cella_gettone_usato,null,false);
                        ((AppCompatTextView)cella.findViewById(R.id.totale)).setText(g.optJSONObject("amount").optString("total")+"€");
                        int birre=0,cocktail=0;

                        JSONArray art=g.getJSONArray("items");
                        for(int j=0;j<art.length();j++){
                            JSONObject jja=art.getJSONObject(j);
                            if(jja.optString("sku").equals("2")){
                                birre=jja.getInt("quantity");
                            }else if(jja.optString("sku").equals("1")){
                                cocktail=jja.getInt("quantity");
                            }
                        }
                        ((AppCompatTextView)cella.findViewById(R.id.birra)).setText(birre+" BIRRA");
                        ((AppCompatTextView)cella.findViewById(R.id.cocktail)).setText(cocktail+" COCKTAIL");
                        lt.addView(cella);
                    }
                }
            }else{
                v.findViewById(R.id.labelusati).setVisibility(View.GONE);
                v.findViewById(R.id.usati).setVisibility(View.GONE);
            }
        }catch (Exception e){
            Log.error(e);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Without a connected service nothing is fetched, and the view keeps whatever onCreateView
        // drew.
        if(main.s==null)return;
        main.s.listagettoni(new serviceResult() {
            @Override
            public void res(Exception e, Object extra) {
                if(e==null){
                    final JSONObject j=(JSONObject)extra;
                    // With res "1", an empty data array swaps to the empty panel. A non-empty
                    // array is redrawn on the main thread, passing null so aggiorna_gettoni looks
                    // up the current view itself. Any other res, or an exception, shows the
                    // generic error.
                    if(j.optString("res").equals("1")){
                        if(j.optJSONArray("data").length()==0){
                            final View v=getView();
                            if(v==null)return;
                            v.findViewById(R.id.gettonifirst).setVisibility(View.VISIBLE);
                            v.findViewById(R.id.gettoni).setVisibility(View.GONE);
                        }else{
                            generalActivity.submit_main(new taskSubmit() {
                                @Override
                                public void esegui() {
                                    final View v=getView();
                                    if(v==null)return;
                                    v.findViewById(R.id.gettoni).setVisibility(View.VISIBLE);
                                    v.findViewById(R.id.gettonifirst).setVisibility(View.GONE);
                                    aggiorna_gettoni(j.optJSONArray("data").toString(),null,getLayoutInflater());
                                }
                            });
                        }
                    }else{
                        main.errore(R.string.errore_generico);
                    }
                }
                else main.errore(R.string.errore_generico);
            }
        });
    }
}
