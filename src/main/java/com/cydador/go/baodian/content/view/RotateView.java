/*
 * An ImageView made clickable in its constructor, so it takes taps and reports clicks to a
 * listener without an XML clickable attribute.
 */
package com.cydador.go.baodian.content.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * The image button that closes a screen or dialog (quit on the answer screen, close in the
 * problem picker).
 */
public class RotateView extends ImageView {
    public RotateView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
    }
}
