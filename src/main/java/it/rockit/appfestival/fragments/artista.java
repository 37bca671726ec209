/*
 * Shows one artist's page, built from a JSON string passed in the fragment arguments under
 * constants.json. Parsing fills in the name, picture, bio, favourite state and external link, then
 * the performance details from the programma array. Any failure along the way is logged and
 * reported through main.errore. Separately, a one-shot layout listener waits until the image has a
 * width, then makes the image square and sizes its container around it.
 */
package it.rockit.appfestival.fragments;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageButton;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;

import it.rockit.appfestival.R;
import it.rockit.appfestival.util.ImageUrl;
import it.rockit.appfestival.util.Log;
import it.rockit.appfestival.util.constants;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class artista extends generalFragment {

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        final View ris=inflater.inflate(R.layout.fragment_artista,container,false);
        Bundle b=getArguments();
        // With no arguments the views stay empty, but the layout listener below is still
        // registered.
        if (b!=null)
            try {
                JSONObject dati=new JSONObject(b.getString(constants.json));
                // The page is filled only when res is the string "1". Any other value leaves the
                // inflated layout blank and shows no error.
                if (dati.optString("res").equals("1")) {
                    final JSONObject artista=dati.optJSONObject("artista");
                    JSONArray programma = dati.optJSONArray("programma");
                    final AppCompatTextView nome=ris.findViewById(R.id.nome);
                    final AppCompatTextView giorno = ris.findViewById(R.id.giorno);
                    final AppCompatTextView orario=ris.findViewById(R.id.orario);
                    final AppCompatTextView orario2=ris.findViewById(R.id.orario2);
                    final AppCompatTextView palco=ris.findViewById(R.id.palco);
                    final AppCompatTextView bio=ris.findViewById(R.id.bio);
                    final ImageUrl img=ris.findViewById(R.id.image);
                    final ImageButton pref=ris.findViewById(R.id.preferiti);
                    nome.setText(artista.optString("de_nome").toUpperCase(Locale.ITALIAN));
                    img.setImageUrl(artista.optString("pic"),R.drawable.coppia);
                    bio.setText(artista.optString("de_bio"));
                    // If programma is missing, optJSONArray returns null and this call throws. The
                    // catch below turns that into the generic error.
                    int len=programma.length();
                    // optString returns an empty string for a missing key, which is not "0". So
                    // the heart starts selected unless is_pref is exactly "0".
                    if (!dati.optString("is_pref").equals("0")) pref.setSelected(true);
                    final String id_artista=artista.optString("id_artista");
                    // The click sends the toggle to main.s and flips the selected state straight
                    // away, without waiting for a result. Here the button is looked up again from
                    // getView().
                    pref.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            main.s.togglePreferiti(id_artista,null);
                            final View temp=getView();
                            final ImageButton pref=temp.findViewById(R.id.preferiti);
                            pref.setSelected(!pref.isSelected());
                        }
                    });
                    // With no de_facebook value, the link view is made INVISIBLE rather than GONE,
                    // so it keeps its space in the layout.
                    if (artista.has("de_facebook") && artista.optString("de_facebook","").length()>0) {
                        final String urlrockit=artista.optString("de_facebook","");
                        ris.findViewById(R.id.guardasurockit).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(urlrockit));
                                startActivity(i);
                            }
                        });
                    } else {
                        ris.findViewById(R.id.guardasurockit).setVisibility(View.INVISIBLE);
                    }
                    // Each programma entry writes to the same giorno, orario, palco and orario2
                    // views. When there are several entries, the last one's values are what remain
                    // on screen.
                    for (int i=0; i<len; i++) {
                        final JSONObject prog=programma.optJSONObject(i);
                        // data_inizio is the full start timestamp and data is the day the set is
                        // listed under. A format mismatch throws ParseException, which goes to the
                        // catch below.
                        Date d = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ITALIAN).parse(prog.optString("data_inizio"));
                        Date p = new SimpleDateFormat("yyyy-MM-dd", Locale.ITALIAN).parse(prog.optString("data"));
                        giorno.setText(StringUtils.capitalize(new SimpleDateFormat("EEEE dd MMMM", Locale.ITALIAN).format(p)));
                        orario.setText("ORE "+new SimpleDateFormat("HH.mm",Locale.ITALIAN).format(d));
                        palco.setText("PALCO "+prog.optString("de_nome").toUpperCase(Locale.ITALIAN));
                        // getDay compares days of the week. A set listed under one day that starts
                        // after midnight has a start on the next weekday, so orario2 shows the
                        // real start date in dd/MM/yyyy form.
                        if (p.getDay()!=d.getDay()) {
                            orario2.setVisibility(View.VISIBLE);
                            orario2.setText("del " + new SimpleDateFormat("dd/MM/yyyy", Locale.ITALIAN).format(d));
                        } else {
                            orario2.setVisibility(View.GONE);
                        }
                    }
                }
            } catch (Exception e) {
                Log.error(e);
                main.errore(R.string.errore_generico);
            }
        // Layout can run before the image has been measured, so the listener keeps waiting while
        // the width is 0. It removes itself only once a real width is known.
        ris.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @SuppressWarnings("deprecation")
            @Override
            public void onGlobalLayout() {
                final View r=getView();
                final View img=r.findViewById(R.id.image);
                int w=img.getWidth();
                if (w<1) return;
                r.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                ViewGroup.LayoutParams params= img.getLayoutParams();
                params.height=w;
                img.setLayoutParams(params);
                ViewGroup.LayoutParams paramscont= r.findViewById(R.id.cont).getLayoutParams();
                // The container is as tall as the square image plus half the favourite button's
                // height. For example, w=720 and a 96 px button give 768 px, leaving half the
                // button below the image.
                paramscont.height= w+r.findViewById(R.id.preferiti).getHeight()/2;
                r.findViewById(R.id.cont).setLayoutParams(paramscont);
            }
        });
        return ris;
    }

}
