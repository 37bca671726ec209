/*
 * Shows the wall as a paged ListView whose rows come from main.s.getMuro() through a muroAdapter.
 * update(null) only redraws the adapter from that source. update(from) asks main.s.muro for the
 * page after the given id and redraws when that succeeds. Scrolling to the end while idle calls
 * update with the adapter's from_id. Pull-to-refresh requests the wall again from the start, and a
 * local constants.new_post broadcast redraws it. The update_state flag keeps at most one paged
 * request pending.
 */
package it.rockit.appfestival.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;

import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import it.rockit.appfestival.R;
import it.rockit.appfestival.adapters.muroAdapter;
import it.rockit.appfestival.generalActivity;
import it.rockit.appfestival.util.Log;
import it.rockit.appfestival.util.constants;
import it.rockit.appfestival.util.serviceResult;
import it.rockit.appfestival.util.taskSubmit;

import org.json.JSONObject;

public class muro extends generalFragment{
    ListView list=null;
    /**
     * Set while a paged request is pending, so further end-of-list scrolls are dropped until its
     * callback clears it.
     */
    boolean update_state=false;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_muro, container, false);
        try {
            list = view.findViewById(R.id.muro);
            muroAdapter adapter = new muroAdapter(main);
            list.setAdapter(adapter);
            list.setOnScrollListener(new AbsListView.OnScrollListener() {
                // The listener keeps the last reported position and state because the end-of-list
                // check runs when scrolling stops, not in onScroll.
                public int currentFirstVisibleItem;
                public int currentVisibleItemCount;
                public int currentScrollState;
                public int totalItemCount;

                @Override
                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                    this.currentFirstVisibleItem = firstVisibleItem;
                    this.currentVisibleItemCount = visibleItemCount;
                    this.totalItemCount = totalItemCount;
                }

                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {
                    this.currentScrollState = scrollState;
                    this.isScrollCompleted();
                }

                // loads the next page once scrolling stops at the end of the list
                private void isScrollCompleted() {
                    // Example: with 20 rows and 6 visible starting at 14, 14 + 6 equals 20, so
                    // once the state is idle the next page is requested. The
                    // currentVisibleItemCount > 0 test skips the check before any row has been
                    // shown.
                    if (this.currentVisibleItemCount > 0 && this.currentFirstVisibleItem + this.currentVisibleItemCount == this.totalItemCount && this.currentScrollState == SCROLL_STATE_IDLE) {
                        muroAdapter adapter = (muroAdapter) list.getAdapter();
                        update(adapter.from_id);
                    }
                }
            });
            final SwipeRefreshLayout swiperoll = view.findViewById(R.id.swiperoll);
            swiperoll.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    // Passing null asks for the wall from the beginning; on success the adapter is
                    // refilled through update(null). The spinner is stopped on every outcome.
                    main.s.muro(null, new serviceResult() {
                        @Override
                        public void res(Exception e, Object risul) {
                            generalActivity.submit_main(new taskSubmit() {
                                @Override
                                public void esegui() {
                                    swiperoll.setRefreshing(false);
                                }
                            });
                            if (e != null) {
                                main.errore(R.string.errore_generico);
                            } else {
                                JSONObject js = (JSONObject) risul;
                                if (js.optString("res").equals("1")) {
                                    generalActivity.submit_main(new taskSubmit() {
                                        @Override
                                        public void esegui() {
                                            update(null);
                                        }
                                    });
                                } else {
                                    main.errore(R.string.errore_generico);
                                }
                            }
                        }
                    });
                }
            });
            // The first draw uses whatever the service already holds, without a network call.
            update(null);
        }catch (Exception e){
            Log.error(e);
            main.errore(R.string.errore_generico);
        }
        return view;
    }

    /**
     * With a non-null from, fetches the page after that id and redraws on success; with null it
     * only redraws. The wait indicator is shown for the paged request and hidden in its callback
     * whatever the outcome.
     */
    private void update(String from){
        if(from!=null){
            if(update_state)return;
            update_state=true;
            main.attendere();
            main.s.muro(from, new serviceResult() {
                @Override
                public void res(Exception e, Object risul) {
                    // Cleared before the result is checked, so a failed request does not block
                    // later paging.
                    update_state=false;
                    main.stopattendere();
                    if(e!=null){
                        main.errore(R.string.errore_generico);
                    }else{
                        JSONObject j=(JSONObject)risul;
                        if(j.optString("res").equals("1")){
                            generalActivity.submit_main(new taskSubmit() {
                                @Override
                                public void esegui() {
                                    update(null);
                                }
                            });
                        }else{
                            // A res other than "1" removes the scroll listener, so this view asks
                            // for no more pages; only a new onCreateView attaches it again.
                            list.setOnScrollListener(null);
                        }
                    }
                }
            });
        }else{
            // list is null before onCreateView has run, so broadcasts arriving earlier draw
            // nothing. The redraw also stops the refresh spinner while the view still exists.
            if(list!=null){
                generalActivity.submit_main(new taskSubmit() {
                    @Override
                    public void esegui() {
                        ((muroAdapter)list.getAdapter()).setElements(main.s.getMuro());
                        View v=getView();
                        if(v!=null)
                            ((SwipeRefreshLayout) v.findViewById(R.id.swiperoll)).setRefreshing(false);
                    }
                });
            }
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Any constants.new_post local broadcast triggers a redraw until onDestroy. update(null)
        // does nothing until list has been set in onCreateView.
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(mMessageReceiver, new IntentFilter(constants.new_post));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering here pairs with the registration in onCreate, so the receiver does not
        // outlive the fragment.
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(mMessageReceiver);
    }

    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Each constants.new_post broadcast queues one redraw from the service's current wall
            // data.
            generalActivity.submit_main(new taskSubmit() {
                @Override
                public void esegui() {
                    update(null);
                }
            });
        }
    };
}
