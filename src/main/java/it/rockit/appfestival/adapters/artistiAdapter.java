/*
 * Feeds a list view with one row per artist JSON object, showing the "de_nome" value in upper case
 * and the picture from "pic". Each recycled view inflates cella_artista once and caches its child
 * views in a cella tag, so later calls only rebind text and image. new_el swaps the backing list
 * and asks the list to redraw.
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

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONObject;

public class artistiAdapter extends BaseAdapter {
	private generalActivity activity=null;
	private ArrayList<JSONObject> el;
	/**
	 * Row height in pixels applied to the content view; zero or less keeps the layout's own
	 * height.
	 */
	private int height=0;
	public artistiAdapter(generalActivity a,ArrayList<JSONObject> e,int h) {
		activity = a;
		el  = e;		
		height=h;
	}
	/**
	 * Replaces the list reference, not its contents, then notifies so getCount and getView read
	 * the new data.
	 */
	public void new_el(ArrayList<JSONObject> e) {
		el=e;
		notifyDataSetChanged();
	}
	@Override
	public boolean isEnabled(int position) {
		return true;
	}
	@Override
	public int getCount() {
		if (el==null) return 0; else return el.size();
	}

	@Override
	public Object getItem(int position) {
		if (el==null) return null; else return el.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	class cella {
		AppCompatTextView nome=null;
		ImageUrl image=null;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		cella h=null;
		// A recycled view is reused only if its tag is this adapter's cella; anything else gets a
		// fresh inflation.
		if (convertView==null || convertView.getTag()==null || !(convertView.getTag() instanceof cella)) {
			LayoutInflater inflater = LayoutInflater.from(activity);
			convertView=  inflater.inflate(R.layout.cella_artista, parent, false);
			h=new cella();
			h.nome=convertView.findViewById(R.id.nome);
			h.image=convertView.findViewById(R.id.image);
			// The height override runs only at inflation, so reused rows already carry it.
			if (height>0) {
				View content=convertView.findViewById(R.id.content);
				ViewGroup.LayoutParams lp=content.getLayoutParams();
				lp.height=height;
				content.setLayoutParams(lp);
			}
			convertView.setTag(h);
		} else {
			h=(cella) convertView.getTag();
		}
		JSONObject t = el.get(position);
		h.nome.setText(t.optString("de_nome").toUpperCase(Locale.ITALIAN));
		h.image.setImageUrl(t.optString("pic"), R.drawable.coppia);
		
		return convertView;
	}

}
