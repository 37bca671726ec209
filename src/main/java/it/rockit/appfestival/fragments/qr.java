/*
 * Shows one token full-screen from the JSON string in its arguments. It displays the QR image from
 * the qr URL, the total with a TOTALE prefix, and the beer and cocktail counts. Counts are read
 * from items by sku, "2" for beers and "1" for cocktails, and a later item with the same sku
 * replaces the earlier quantity. Without arguments the bare layout is shown. A JSONException is
 * logged and leaves the fields set before it in place.
 */
package it.rockit.appfestival.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;

import it.rockit.appfestival.R;
import it.rockit.appfestival.util.ImageUrl;
import it.rockit.appfestival.util.Log;
import it.rockit.appfestival.util.constants;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class qr extends generalFragment {
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view=inflater.inflate(R.layout.fragment_qr,container,false);

        Bundle bundle=getArguments();
        if(bundle!=null){
            String json=bundle.getString(constants.json);
            ImageUrl v=view.findViewById(R.id.image);
            try {
                JSONObject g=new JSONObject(json);
                // optString gives an empty URL when the qr key is missing; R.drawable.coppia is
                // passed to setImageUrl alongside the URL.
                v.setImageUrl(g.optString("qr"),R.drawable.coppia);
                ((AppCompatTextView)view.findViewById(R.id.totale)).setText("TOTALE "+g.getJSONObject("amount").optString("total")+"€");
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
                ((AppCompatTextView)view.findViewById(R.id.birra)).setText(birre+" BIRRA");
                ((AppCompatTextView)view.findViewById(R.id.cocktail)).setText(cocktail+" COCKTAIL");

            } catch (JSONException e) {
                Log.error(e);
            }
        }
        return view;
    }
}
