/*
 * Builds one Button per option in a fixed-height horizontal row, then setAction gives every button
 * one shared listener and show places the row in a parent. The constructor already sets
 * RelativeLayout params, which show reuses and amends, so the popup fits only a RelativeLayout
 * root.
 */
package com.cydador.go.baodian.content.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import app.common.Direction;

import java.util.List;

/**
 * A row of buttons, one for each option, shown over the answer screen. The click handler reads
 * the label of the button it is given.
 */
public class ChoicePopup extends LinearLayout {

    public ChoicePopup(Context context, AttributeSet attrs, List<String> options) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        // A fixed height, so the caller can place the popup before it is laid out.
        int height = (int) (56 * getResources().getDisplayMetrics().density);
        setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, height));
        for (String option : options) {
            Button button = new Button(context);
            button.setText(option);
            // Each button fills the row's height and takes the width its label needs.
            addView(button, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }

    public void setAction(OnClickListener action) {
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setOnClickListener(action);
        }
    }

    /** Adds the popup to root at the given side, marginTop below its top edge. */
    public void show(ViewGroup root, Direction side, int marginTop) {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) getLayoutParams();
        params.topMargin = marginTop;
        params.addRule(side == Direction.Left ? RelativeLayout.ALIGN_PARENT_LEFT : RelativeLayout.ALIGN_PARENT_RIGHT);
        // A view already in a parent can't be added again, so show is for a single call.
        root.addView(this, params);
    }
}
