/*
 * Shows one web page: it sets up the non-root top bar, then gives a web fragment the address
 * passed under constants.link. The fragment is added in onCreate without waiting for the service;
 * with no address the container stays empty.
 */
package it.rockit.appfestival;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import it.rockit.appfestival.fragments.web;
import it.rockit.appfestival.util.constants;

public class webActivity extends generalActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_onlycontainer);
        ActionBar actionBar = getSupportActionBar();
        if(actionBar!=null) {
            actionBar.setElevation(0);
            actionBar.setDisplayShowHomeEnabled(false);
            actionBar.setDisplayShowCustomEnabled(true);
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setCustomView(R.layout.action_bar);
            View parent = (View) actionBar.getCustomView().getParent();
            if (parent != null) {
                parent.setPadding(0, 0, 0, 0);

                if (parent instanceof Toolbar)
                    ((Toolbar) parent).setContentInsetsAbsolute(0, 0);
            }
            setRoot(false);
        }




        Intent intent= getIntent();
        // A missing intent or extra leaves only the bar on screen.
        if(intent==null || intent.getStringExtra(constants.link)==null){
            return;
        }
        String link= intent.getStringExtra(constants.link);

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        web fs= new web();
        Bundle bundle= new Bundle();
        // The address is forwarded to the fragment under the same key, constants.link.
        bundle.putString(constants.link,link);
        fs.setArguments(bundle);

        fragmentTransaction.replace(R.id.container, fs);
        // This runs in onCreate, before any state is saved, so a plain commit is used.
        fragmentTransaction.commit();



    }
}
