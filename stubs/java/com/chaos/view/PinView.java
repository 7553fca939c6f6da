/*
 * Stand-in for PinView (com.chaos.view:pinview): the project reads the entered code with
 * getText() and listens for the IME action, which an EditText does as it is.
 */
package com.chaos.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

public class PinView extends EditText {

    public PinView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
