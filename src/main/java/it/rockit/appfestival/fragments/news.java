/*
 * Lists news in a ListView fed by main.s.getNews() through a newsAdapter, with pull-to-refresh. A
 * refresh calls main.s.news. On res "1", a new adapter is built on the main thread from
 * main.s.getNews() and set on the list. An exception or any other res shows the generic error, and
 * the spinner is stopped on every outcome.
 */
package it.rockit.appfestival.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.annotation.Nullable;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import it.rockit.appfestival.R;
import it.rockit.appfestival.adapters.newsAdapter;
import it.rockit.appfestival.generalActivity;
import it.rockit.appfestival.util.serviceResult;
import it.rockit.appfestival.util.taskSubmit;

import org.json.JSONObject;

public class news extends generalFragment {

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_news, container, false);
        // Without the activity or its service, the layout is returned with no adapter and no
        // refresh listener.
        if(main==null)return view;
        if(main.s==null)return view;

        ListView list=view.findViewById(R.id.news);
        newsAdapter adapter=new newsAdapter(main,main.s.getNews());
        list.setAdapter(adapter);

        final SwipeRefreshLayout swiperoll=view.findViewById(R.id.swiperoll);
        swiperoll.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                main.s.news(new serviceResult() {
                    @Override
                    public void res(Exception e, Object risul) {
                        generalActivity.submit_main(new taskSubmit() {
                            @Override
                            public void esegui() {
                                swiperoll.setRefreshing(false);
                            }
                        });

                        if(e!=null){
                            main.errore(R.string.errore_generico);
                        }
                        else{
                            JSONObject js=(JSONObject)risul;
                            if(js.optString("res").equals("1")){
                                generalActivity.submit_main(new taskSubmit() {
                                    @Override
                                    public void esegui() {
                                        // The list is looked up again through getView(); if the
                                        // fragment's view is gone by the time the callback runs,
                                        // nothing is redrawn.
                                        View v=getView();
                                        if(v==null)return;
                                        ListView list=v.findViewById(R.id.news);
                                        newsAdapter adapter=new newsAdapter(main,main.s.getNews());
                                        list.setAdapter(adapter);
                                    }
                                });
                            }else{
                                main.errore(R.string.errore_generico);
                            }
                        }
                    }
                });
            }
        });
        return view;
    }
}
