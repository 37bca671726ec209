/*
 * Shows wall messages from a JSONArray as non-clickable rows with the upper-cased author name, the
 * text, a reformatted timestamp and an avatar from "fb_pic". setElements installs a new array,
 * records the id of its last message in from_id and triggers a redraw. getView recycles rows
 * through a cella holder stored as the view tag.
 */
package it.rockit.appfestival.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import androidx.appcompat.widget.AppCompatTextView;

import it.rockit.appfestival.R;
import it.rockit.appfestival.generalActivity;
import it.rockit.appfestival.util.ImageUrl;
import it.rockit.appfestival.util.Log;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class muroAdapter extends BaseAdapter {
	private generalActivity activity=null;
	private JSONArray el=null;
	/**
	 * Holds the id of the last message in the most recent non-empty array. An empty array leaves
	 * the previous value in place, and the field stays null until the first non-empty one.
	 */
	public String from_id=null;
	public muroAdapter(generalActivity a) {
		activity = a;		
	}
	public void setElements(JSONArray msgs) {
		el=msgs;
		// length()-1 is the last index; for example, 20 messages give index 19.
		if (el.length()>0) {
			from_id=el.optJSONObject(el.length()-1).optString("id");
		}
		notifyDataSetChanged();
	}
	@Override
	public boolean isEnabled(int position) {
		// Every row is disabled, so the list ignores taps on messages.
		return false;
	}
	@Override
	public int getCount() {
		if (el==null) return 0; else return el.length();
	}

	@Override
	public Object getItem(int position) {
		if (el==null) return null; else return el.optJSONObject(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	class cella {
		AppCompatTextView nome=null;
		AppCompatTextView data=null;
		AppCompatTextView testo=null;
		ImageUrl avatar=null;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		cella h=null;
		if (convertView==null || convertView.getTag()==null || !(convertView.getTag() instanceof cella)) {
			LayoutInflater inflater = LayoutInflater.from(activity);
			convertView=  inflater.inflate(R.layout.cella_muro, parent, false);
			h=new cella();
			h.data=convertView.findViewById(R.id.data);
			h.nome=convertView.findViewById(R.id.nome);
			h.testo=convertView.findViewById(R.id.testo);
			h.avatar=convertView.findViewById(R.id.avatar);


			convertView.setTag(h);
		} else {
			h=(cella) convertView.getTag();
		}
		JSONObject t = el.optJSONObject(position);
		h.nome.setText(t.optString("de_nome").toUpperCase(Locale.ITALIAN));
		h.testo.setText(t.optString("de_testo"));
		// Converts "data_update" from "yyyy-MM-dd HH:mm:ss" to the Italian day, month name and
		// time; for example, "2019-07-12 21:30:00" becomes "12 LUGLIO - 21.30".
		SimpleDateFormat sdfIn = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",Locale.ITALIAN);
		try {
			Date d = sdfIn.parse(t.optString("data_update"));
			SimpleDateFormat sdfOut = new SimpleDateFormat("dd MMMM - HH.mm",Locale.ITALIAN);
			String s=sdfOut.format(d).toUpperCase(Locale.ITALIAN);
			h.data.setText(s);
		} catch (Exception e) {
			Log.error(e);
			h.data.setText("");
		}
		h.avatar.setImageUrl(t.optString("fb_pic"), R.drawable.coppia);
		
		return convertView;
	}
}
