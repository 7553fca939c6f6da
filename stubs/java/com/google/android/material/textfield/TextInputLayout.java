/*
 * Stand-in for Material Components' TextInputLayout (com.google.android.material:material).
 * A vertical LinearLayout around one EditText: the hint it is given (android:hint in the layout or
 * setHint) and the typeface from setTypeface are shown on that EditText.
 */
package com.google.android.material.textfield;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

public class TextInputLayout extends LinearLayout {
    private EditText editText;
    private CharSequence hint;
    private Typeface typeface;

    public TextInputLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.hint});
        hint = a.getText(0);
        a.recycle();
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        super.addView(child, index, params);
        if (child instanceof EditText) {
            editText = (EditText) child;
            apply();
        }
    }

    public void setHint(CharSequence hint) {
        this.hint = hint;
        apply();
    }

    public void setTypeface(Typeface typeface) {
        this.typeface = typeface;
        apply();
    }

    private void apply() {
        if (editText == null) return;
        if (hint != null) editText.setHint(hint);
        if (typeface != null) editText.setTypeface(typeface);
    }
}
