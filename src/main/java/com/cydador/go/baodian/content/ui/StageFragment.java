/*
 * Inflates the fragment_stage layout without attaching it to the container and returns it; the
 * fragment holds no state and has no other behaviour.
 */
package com.cydador.go.baodian.content.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cydador.go.baodian.jichu.R;

/**
 * A simple {@link Fragment} subclass.
 */
public class StageFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_stage, container, false);
    }

}
