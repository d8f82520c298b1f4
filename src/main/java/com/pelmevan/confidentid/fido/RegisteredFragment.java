/*
 * Supplies a fragment whose view is the already_registered layout, inflated without attaching it,
 * so the fragment manager adds it to the container.
 */
package com.pelmevan.confidentid.fido;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

public class RegisteredFragment extends Fragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        return inflater.inflate(R.layout.already_registered, container, false);
    }
}
