/*
 * News screen: it sets up the custom top bar in non-root form and waits for the bound service. On
 * connection it closes itself if the service reports that news is not loaded; otherwise it puts a
 * news fragment into the container on the main thread.
 */
package it.rockit.appfestival;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import it.rockit.appfestival.fragments.news;
import it.rockit.appfestival.util.taskSubmit;

public class newsActivity extends generalActivity{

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

            // setRoot depends on the content view and custom bar set above, and is skipped when
            // there is no action bar.
            setRoot(false);
        }


    }


    @Override
    public void connessoservizio(){
        super.connessoservizio();
        // finish ends the screen before any fragment is added, so an unloaded news list is never
        // shown; with s null the fragment is still added.
        if (s!=null && !s.isNewsLoaded()) {
            finish();
            return;
        }
        submit_main(new taskSubmit() {
            @Override
            public void esegui() {
                FragmentManager fragmentManager = getSupportFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                // replace keeps a single fragment in the container even if the service connects
                // again, possibly after the state is saved.
                fragmentTransaction.replace(R.id.container, new news());
                fragmentTransaction.commitAllowingStateLoss();
            }
        });
    }

}
