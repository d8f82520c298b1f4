package com.veldenia.fragment;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

/**
 * A fragment that ends itself, as an activity finishes: it removes itself from the fragment manager that holds it.
 */
public class FinishableFragment extends Fragment {

    public void finish() {
        FragmentManager manager = getFragmentManager();
        if (manager != null && !manager.isDestroyed() && isAdded() && !isRemoving()) {
            manager.beginTransaction().remove(this).commitAllowingStateLoss();
        }
    }
}
