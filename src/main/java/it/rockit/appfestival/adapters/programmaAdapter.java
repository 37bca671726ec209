/*
 * Renders a festival programme as a single list that mixes stage header rows and performance rows.
 * Each element is a map holding either a "palco" object, which makes it a header, or a "programma"
 * object, which makes it a performance. The presence of "palco" decides enablement, getItem and
 * which layout and holder getView uses. Performance rows look up the artist's name, picture and
 * favourite state, plus the stage name, by id through the activity's s object, and the favourite
 * button toggles that state and redraws the list.
 */
package it.rockit.appfestival.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;

import androidx.appcompat.widget.AppCompatTextView;

import it.rockit.appfestival.R;
import it.rockit.appfestival.generalActivity;
import it.rockit.appfestival.util.ImageUrl;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Locale;

import org.json.JSONObject;

public class programmaAdapter extends BaseAdapter {
	/**
	 * A map with a "palco" entry is treated as a header whatever else it holds; otherwise its
	 * "programma" entry is used.
	 */
	private ArrayList<LinkedHashMap<String, JSONObject>> el=null;
	private generalActivity activity=null;
	public programmaAdapter(generalActivity a,ArrayList<LinkedHashMap<String, JSONObject>> e) {
		activity = a;
		el  = e;
	}
	@Override
	public int getCount() {
		if (el==null) return 0; else return el.size();
	}
	@Override
	public boolean isEnabled(int position) {
		if (el==null) return false; 
		LinkedHashMap<String, JSONObject> tmp = el.get(position);
		if (tmp.get("palco")==null) return true; else return false;
	}
	@Override
	public Object getItem(int position) {
		if (el==null) return null;
		LinkedHashMap<String, JSONObject> tmp = el.get(position);
		// Headers yield null, so callers get a programme object only for enabled rows.
		if (tmp.get("palco")==null) return tmp.get("programma"); else return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		LinkedHashMap<String, JSONObject> tmp = el.get(position);

		final JSONObject dati;
		boolean palco=false;
		if (tmp.get("palco")!=null) {
			dati=tmp.get("palco");
			palco=true;
		} else {
			dati=tmp.get("programma");
		}
		if (palco) {
			TestataHolder h=null;
			// Header and performance rows use different layouts. Checking the tag type keeps a
			// recycled performance view from being bound as a header, and vice versa.
			if (convertView==null || convertView.getTag()==null || !(convertView.getTag() instanceof TestataHolder)) {
				LayoutInflater inflater = LayoutInflater.from(activity);
				convertView=  inflater.inflate(R.layout.testata_programma, parent, false);
				h=new TestataHolder();
				h.titolo=convertView.findViewById(R.id.titolo);
				h.logo=convertView.findViewById(R.id.logo);
				convertView.setTag(h);
			} else {
				h=(TestataHolder) convertView.getTag();
			}

			h.titolo.setText(dati.optString("de_nome").toUpperCase(Locale.ITALIAN));
			// With null as the default, a header without "pic" hands null to setImageUrl instead
			// of an empty string.
			String path =dati.optString("pic",null);
			h.logo.setImageUrl(path, R.drawable.coppia);
		} else {
			DettaglioHolder h=null;
			
			if (convertView==null || convertView.getTag()==null || !(convertView.getTag() instanceof DettaglioHolder)) {
				LayoutInflater inflater = LayoutInflater.from(activity);
				convertView=  inflater.inflate(R.layout.dettaglio_programma, parent, false);
				h=new DettaglioHolder();
				h.artista=convertView.findViewById(R.id.artista);
				h.image=convertView.findViewById(R.id.image);
				h.palco=convertView.findViewById(R.id.palco);
				h.preferiti=convertView.findViewById(R.id.preferiti);
				convertView.setTag(h);
			} else {
				h=(DettaglioHolder) convertView.getTag();
			}
			
			h.artista.setText(activity.s.getNomeArtista(dati.optString("id_artista")).toUpperCase(Locale.ITALIAN));
			h.image.setImageUrl(activity.s.getPicArtista(dati.optString("id_artista")), R.drawable.coppia);
			
			// The selected state is set on every bind, so a recycled button does not keep another
			// artist's favourite mark.
			if (activity.s.isPrefArtista(dati.optString("id_artista"))) {
				h.preferiti.setSelected(true);
			} else {
				h.preferiti.setSelected(false);
			}
			String nomePalco=activity.s.getNomePalco(dati.optString("id_palco")).toUpperCase(Locale.ITALIAN);
			
			// The line reads start time, then stage name; for example, ora_inizio "21:00" and
			// stage "main" give "21:00 - PALCO MAIN".
			h.palco.setText(dati.optString("ora_inizio")+" - PALCO "+nomePalco);
			h.preferiti.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Toggles by artist id, then redraws so every row of that artist rereads its
					// selected state.
					activity.s.togglePreferiti(dati.optString("id_artista"), null);
					notifyDataSetChanged();
				}
			});
		}
		

		return convertView;
	}
	
	/**
	 * Holder for header rows: the stage name and its logo.
	 */
	class TestataHolder {
		AppCompatTextView titolo=null;
		ImageUrl logo=null;
		
	}
	/**
	 * Holder for performance rows, including the favourite toggle button.
	 */
	class DettaglioHolder {
		AppCompatTextView artista=null;
		ImageUrl image=null;
		AppCompatTextView palco=null;
		ImageButton preferiti=null;
		
	}

}
