/*
 * Shows the festival programme for one of three days as a ListView of programmaAdapter rows,
 * ordered by time, by stage or by favourites. giorno_sel holds the day index 0 to 2 and
 * ordinamento holds the order. Each button click updates one of them and calls aggiorna_lista.
 * aggiorna_lista marks the chosen buttons as selected and pulls rows from the matching
 * main.s.getProgramma_ method. Tapping a row opens that artist through main.goArtista.
 */
package it.rockit.appfestival.fragments;

import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.annotation.Nullable;

import it.rockit.appfestival.R;
import it.rockit.appfestival.adapters.programmaAdapter;
import it.rockit.appfestival.generalActivity;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import org.json.JSONObject;

public class programma extends generalFragment {
    /**
     * -1 in either field means not yet chosen, and aggiorna_lista does nothing until both are set.
     * ordinamento uses 0 for favourites, 1 for stage and 2 for time.
     */
    int giorno_sel =-1;
    int ordinamento =-1;
    ListView lista;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_programma, container, false);

        view.findViewById(R.id.giorno1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setGiorno(0);
            }
        });

        view.findViewById(R.id.giorno2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setGiorno(1);
            }
        });
        view.findViewById(R.id.giorno3).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setGiorno(2);
            }
        });

        view.findViewById(R.id.orario).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setOrario();
            }
        });
        view.findViewById(R.id.preferiti).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setPreferiti();
            }
        });
        view.findViewById(R.id.palco).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setPalco();
            }
        });

        lista=view.findViewById(R.id.programma);
        giorno_sel=0;
        // The starting day comes from the clock compared with two fixed epoch-millisecond bounds.
        // Before the first bound it is 0, from the first up to the second it is 1, and from the
        // second on it is 2.
        long now = System.currentTimeMillis();
        if(now>=1558760400000L && now<1558846800000L){
            giorno_sel=1;
        }else if(now>=1558846800000L){
            giorno_sel=2;
        }

        ordinamento =2;
        // The inflated view is passed in because getView() still returns null inside onCreateView.
        aggiorna_lista(view);

        lista.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int pos, long l) {
                final JSONObject j_art = (JSONObject) adapterView.getItemAtPosition(pos);

                // optString returns an empty string, not null, for a missing id_artista, so
                // goArtista is then called with an empty id.
                String id_art = j_art.optString("id_artista");
                if (id_art != null) {
                    main.goArtista(id_art);
                }
            }
        });

        return view;
    }

    /**
     * Negative days are clamped to 0; the day buttons only ever pass 0, 1 or 2.
     */
    private void setGiorno(int g){
        if(g<0)g=0;
        giorno_sel=g;
        aggiorna_lista(null);
    }

    void setPalco(){
        ordinamento=1;
        aggiorna_lista(null);
    }

    void setPreferiti(){
        ordinamento=0;
        aggiorna_lista(null);
    }
    void setOrario(){
        ordinamento=2;
        aggiorna_lista(null);
    }

    private void aggiorna_lista(View v){
        if(giorno_sel==-1)return;
        if(ordinamento ==-1)return;
        if(v==null)v=getView();
        if(v==null)return;
        View g1=v.findViewById(R.id.giorno1);
        View g2=v.findViewById(R.id.giorno2);
        View g3=v.findViewById(R.id.giorno3);

        View palco=v.findViewById(R.id.palco);
        View preferiti=v.findViewById(R.id.preferiti);
        View orario=v.findViewById(R.id.orario);

        //inizio pressione sui giorni
        if(giorno_sel ==0) {
            g1.setSelected(true);
            g2.setSelected(false);
            g3.setSelected(false);
        }
        else if(giorno_sel ==1) {
            g2.setSelected(true);
            g1.setSelected(false);
            g3.setSelected(false);
        }
        else if(giorno_sel ==2) {
            g3.setSelected(true);
            g1.setSelected(false);
            g2.setSelected(false);
        }
        //fine pressione sui giorni

        //pressione ordinamento
        if(ordinamento ==2) {
            palco.setSelected(false);
            preferiti.setSelected(false);
            orario.setSelected(true);
        }
        else if(ordinamento ==0) {
            preferiti.setSelected(true);
            palco.setSelected(false);
            orario.setSelected(false);
        }
        else if(ordinamento ==1) {
            preferiti.setSelected(false);
            orario.setSelected(false);
            palco.setSelected(true);
        }

        // Any ordinamento other than 0 or 1 falls through to the by-time list. Each call sets a
        // new adapter, so the list starts again from its top after every change.
        ArrayList<LinkedHashMap<String,JSONObject>> ls=null;
        // main is taken again from the hosting activity when it is null or has no service, and the
        // service is then checked once more before any rows are requested.
        if(main==null) main=(generalActivity)getActivity();
        if(main.s==null) main=(generalActivity)getActivity();
        // Until the service connects nothing is drawn; connessoservizio then shows a new programma.
        if(main.s==null) return;

        if(ordinamento ==1){
            ls=main.s.getProgramma_perpalco(giorno_sel, "");
        }
        else if(ordinamento ==0){
            ls=main.s.getProgramma_perpreferito(giorno_sel,"");
        }else{
            ls= main.s.getProgramma_perorario(giorno_sel, "");
        }

        // A null ls leaves the previous adapter and its rows on screen.
        if(lista !=null && ls !=null)
            lista.setAdapter(new programmaAdapter(main,ls));
    }

    private Parcelable mListState = null;

    @Override
    public void onPause() {
        super.onPause();
        if(lista!=null)mListState = lista.onSaveInstanceState();
    }
}
