/*
 * Edit text that keeps a typeface name and applies it through FontManager, reading the name from
 * the cTypeFace attribute when it is inflated from XML.
 */
package com.velvivik.sayhi.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.EditText;

import com.velvivik.sayhi.R;
import com.velvivik.sayhi.view.Manager.FontManager;

// custom edittext to apply custom typeface
public class CustomEditText extends EditText {
    private Context context;
    private String cTypeFace;

    public CustomEditText(Context context, String font) {
        super(context);
        this.context = context;
        // Only stores the name; the typeface is applied on the next setCTypeFace or setInputType
        // call.
        cTypeFace = font;
    }

    public CustomEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;

        // get the attributes specified in attrs.xml using the name we included

        TypedArray typedArray = context.obtainStyledAttributes(attrs,
                R.styleable.TextView);
        cTypeFace = typedArray.getString(R.styleable.TextView_cTypeFace);
        typedArray.recycle();
        setCTypeFace(cTypeFace);
    }

    public void setCTypeFace(String font) {
        this.cTypeFace = font;
        if (font != null) {
            FontManager.getInstance(context).applyFont(this, font);
        }

    }

    @Override
    public void setInputType(int type) {
        super.setInputType(type);
        // Changing the input type can replace the typeface, for example password types switch to
        // monospace, so the stored one is applied again. While cTypeFace is still null this does
        // nothing, which also covers any call made from the superclass constructor.
        setCTypeFace(cTypeFace);
    }
}
