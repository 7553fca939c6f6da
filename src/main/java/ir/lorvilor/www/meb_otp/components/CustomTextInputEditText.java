/*
 * A TextInputEditText subclass with the two inflation constructors. The three-argument constructor
 * records its default style attribute, and init runs after each constructor but does nothing.
 */
package ir.lorvilor.www.meb_otp.components;

import android.content.Context;
import android.util.AttributeSet;

import com.google.android.material.textfield.TextInputEditText;

public class CustomTextInputEditText extends TextInputEditText {
    /**
     * This stays 0 when the two-argument constructor is used.
     */
    private int style ;

    private void init(){

    }

    public CustomTextInputEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CustomTextInputEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        style = defStyleAttr;
        init();
    }



}
