/*
 * Lists artists in a three-column grid, with a search field that filters as the user types. The
 * grid is set up only after the first layout pass, because the column width comes from the
 * measured view width. Each text change and the first layout both go through aggiorna_grid, which
 * asks main.s for the matching artists and hands them to the adapter. The scroll state saved in
 * onPause is restored the next time the layout listener runs.
 */
package it.rockit.appfestival.fragments;

import android.os.Bundle;
import android.os.Parcelable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.GridView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;

import it.rockit.appfestival.R;
import it.rockit.appfestival.adapters.artistiAdapter;
import it.rockit.appfestival.generalActivity;

import java.util.ArrayList;

import org.json.JSONObject;

public class artisti extends generalFragment {


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        final View ris=inflater.inflate(R.layout.fragment_artisti,container,false);
        final AppCompatEditText cerca=ris.findViewById(R.id.cerca);
        // Filtering happens in afterTextChanged, so each edit re-queries the full list with the
        // complete current text.
        cerca.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                aggiorna_grid();
            }
        });
        // The listener removes itself on its first pass with a view, so the adapter and click
        // handler are set up once per view.
        ris.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @SuppressWarnings("deprecation")
            @Override
            public void onGlobalLayout() {
                final View layout = getView();
                if (layout == null) return;
                layout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                // The width is split into three equal columns. A 1080 px wide layout gives l=360,
                // which is passed to the adapter.
                int l = layout.getWidth() / 3;
                grid=layout.findViewById(R.id.artisti);
                // The adapter starts with null data. The aggiorna_grid call on the next line
                // supplies the first list.
                grid.setAdapter(new artistiAdapter(main, null, l));
                aggiorna_grid();
                grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // Each grid item is a JSONObject. Tapping one opens that artist's page
                        // through main.goArtista, using its id_artista.
                        JSONObject o = (JSONObject) parent.getItemAtPosition(position);
                        final String idex = o.optString("id_artista");
                        if (idex != null) {
                            main.goArtista(idex);
                        }
                    }
                });
                // mListState is cleared after use, so a saved position is restored only once.
                if (mListState != null)
                    grid.onRestoreInstanceState(mListState);
                mListState = null;
            }
        });
        return ris;
    }

    /**
     * Set in the layout listener. onPause reads it to save the scroll position.
     */
    GridView grid;
    private Parcelable mListState = null;

    /**
     * Rebuilds the grid contents from the trimmed search text. An empty query is still passed to
     * getArtisti. Before the layout listener has attached the adapter, the lookup finds none, and
     * the result is dropped.
     */
    private void aggiorna_grid() {
        final View view = getView();
        if (view == null) return;
        // main is fetched from the activity again here, because the text watcher can fire before
        // main or main.s has been set.
        if (main==null) main=(generalActivity) getActivity();
        if (main.s==null) main=(generalActivity) getActivity();
        final AppCompatEditText cerca= view.findViewById(R.id.cerca);
        String q=cerca.getText().toString().trim();
        ArrayList<JSONObject> a=main.s.getArtisti(q);
        artistiAdapter aa = (artistiAdapter) ((GridView)view.findViewById(R.id.artisti)).getAdapter();
        if (aa!=null)
            aa.new_el(a);
    }

    /**
     * The saved state is applied by the layout listener when the view is laid out again.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (grid!=null)
            mListState = grid.onSaveInstanceState();
    }

}
