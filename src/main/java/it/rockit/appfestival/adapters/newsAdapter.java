/*
 * Lists news entries from a JSONArray fixed at construction. Each row shows an upper-cased title,
 * the body text, a reformatted update time and, when the entry has a usable URL, a link button.
 * Rows are disabled in the list, so the link button is the only interactive part. Views are
 * recycled through a cella holder kept in the tag.
 */
package it.rockit.appfestival.adapters;

import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;

import androidx.appcompat.widget.AppCompatTextView;

import it.rockit.appfestival.R;
import it.rockit.appfestival.generalActivity;
import it.rockit.appfestival.util.Log;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class newsAdapter extends BaseAdapter {
	private generalActivity activity=null;
	private JSONArray el;
	
	public newsAdapter(generalActivity a, JSONArray e) {
		activity = a;
		el  = e;
	}
	@Override
	public boolean isEnabled(int position) {
		// Rows are not selectable; only the link button inside a row reacts to taps.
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
		AppCompatTextView data=null;
		AppCompatTextView titolo=null;
		AppCompatTextView testo=null;
		ImageButton link=null;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		cella h=null;
		if (convertView==null || convertView.getTag()==null || !(convertView.getTag() instanceof cella)) {
			LayoutInflater inflater = LayoutInflater.from(activity);
			convertView=  inflater.inflate(R.layout.cella_news, parent, false);
			h=new cella();
			h.data=convertView.findViewById(R.id.data);
			h.titolo=convertView.findViewById(R.id.titolo);
			h.testo=convertView.findViewById(R.id.testo);
			h.link=convertView.findViewById(R.id.link);

			convertView.setTag(h);
		} else {
			h=(cella) convertView.getTag();
		}
		JSONObject t = el.optJSONObject(position);
		h.titolo.setText(t.optString("de_titolo").toUpperCase(Locale.ITALIAN));
		h.testo.setText(t.optString("de_testo"));
		// Same conversion as the wall rows: "2019-07-12 21:30:00" is shown as "12 LUGLIO - 21.30".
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
		// optString returns "" for a missing key, so a missing "de_url" falls to the hidden
		// branch.
		final String url=t.optString("de_url");
		if (url!=null && url.length()>4) {
			h.link.setVisibility(View.VISIBLE);
			// A new listener is set on each bind, so a recycled button opens this row's URL,
			// captured as the final url.
			h.link.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					// startActivity throws if no app can handle the view intent; the failure is
					// only logged.
					try{activity.startActivity(browserIntent);}catch (Exception e) {Log.error(e);};
				}
			});
		} else {
			// GONE rather than INVISIBLE, so the button takes no space in rows without a link.
			h.link.setVisibility(View.GONE);
		}
		return convertView;
	}

}
