/*
 * Base fragment that keeps a reference to its hosting generalActivity in main, so subclasses can
 * reach the shared state through main.s. It also writes a fixed entry into every saved-state
 * bundle.
 */
package it.rockit.appfestival.fragments;

import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import it.rockit.appfestival.generalActivity;

public class generalFragment extends Fragment {

    public generalActivity main;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // main is set here and again in onActivityCreated. The cast fails if the host activity is
        // not a generalActivity.
        main=(generalActivity) getActivity();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        main=(generalActivity) getActivity();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Writing a constant key and value ensures the saved bundle is never empty before the
        // superclass adds its own state.
        outState.putString("WORKAROUND_FOR_BUG_19917_KEY", "WORKAROUND_FOR_BUG_19917_VALUE");
        super.onSaveInstanceState(outState);
    }

}
