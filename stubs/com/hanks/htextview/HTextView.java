/*
 * Stand-in for HTextView (com.hanks:htextview), which is not served: a TextView that shows the
 * text it is given. The animation type is kept but no animation is drawn.
 */
package com.hanks.htextview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class HTextView extends TextView {

    private HTextViewType animateType = HTextViewType.SCALE;

    public HTextView(Context context) {
        super(context);
    }

    public HTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setAnimateType(HTextViewType type) {
        animateType = type;
    }

    public void animateText(CharSequence text) {
        setText(text);
    }
}
