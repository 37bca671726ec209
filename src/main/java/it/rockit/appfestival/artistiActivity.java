/*
 * Artist list screen: it sets up the custom top bar in its non-root form, with only the back
 * button shown. Once the bound service connects, it puts an artisti fragment into the container.
 */
package it.rockit.appfestival;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import it.rockit.appfestival.fragments.artisti;
import it.rockit.appfestival.util.taskSubmit;

public class artistiActivity extends generalActivity{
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
            // The custom view's parent is the bar's Toolbar; clearing its padding and content
            // insets lets the custom layout span the full width.
            View parent = (View) actionBar.getCustomView().getParent();
            if (parent != null) {
                parent.setPadding(0, 0, 0, 0);

                if (parent instanceof Toolbar)
                    ((Toolbar) parent).setContentInsetsAbsolute(0, 0);
            }

            // setRoot looks the bar buttons up by id, so it runs only after the content view and
            // custom bar are set; it is skipped when there is no action bar.
            setRoot(false);
        }
    }

    @Override
    public void connessoservizio() {
        super.connessoservizio();
        // connessoservizio is called from onServiceConnected; submit_main runs the transaction on
        // the main thread, and plain commit is used.
        submit_main(new taskSubmit() {
            @Override
            public void esegui() {
                FragmentManager fragmentManager = getSupportFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.replace(R.id.container, new artisti());
                fragmentTransaction.commit();
            }
        });

    }
}
