/*
 * Creates its only child in code rather than from a layout, giving the EditText width 0 and weight
 * 1 so it fills the row's free width.
 */
package com.elroNo.instagramdownloader;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.LinearLayout;

/**
 * The link field of the download screen: a row holding the EditText that the activity reads and
 * writes through editText.
 */
public class EditTextButton extends LinearLayout {
    public EditText editText;

    public EditTextButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        editText = new EditText(context);
        addView(editText, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
    }
}
