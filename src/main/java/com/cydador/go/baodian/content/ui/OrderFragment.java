/*
 * Inflates the fragment_order layout without attaching it and holds no state. Unlike the other
 * fragments here, it extends the platform Fragment, so it needs the platform fragment manager.
 */
package com.cydador.go.baodian.content.ui;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cydador.go.baodian.jichu.R;

public class OrderFragment extends Fragment {

    public OrderFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_order, container, false);
    }
}
