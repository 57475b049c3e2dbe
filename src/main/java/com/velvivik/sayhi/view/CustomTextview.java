/*
 * Text view that draws its text in a named typeface, given directly or read from the cTypeFace XML
 * attribute, and loaded through the shared FontManager. A null name keeps the default typeface.
 */
package com.velvivik.sayhi.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.TextView;

import com.velvivik.sayhi.R;
import com.velvivik.sayhi.view.Manager.FontManager;

public class CustomTextview extends TextView {

  private ColorStateList textColors;

  private String cTypeFace;

  private Context context;

  public CustomTextview(Context context, String font) {
    super(context);
    // Set first because setCTypeFace hands this context to FontManager.
    this.context = context;
    setCTypeFace(font);
    textColors = getTextColors();
  }

  public CustomTextview(Context context, AttributeSet attrs) {
    super(context, attrs);
    this.context = context;

    // get the attributes specified in attrs.xml using the name we included
    TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.TextView);

    // get the typeface specified in attrs.xml
    setCTypeFace(typedArray.getString(R.styleable.TextView_cTypeFace));
    typedArray.recycle();
    textColors = getTextColors();
  }

  public String getCTypeFace() {
    return cTypeFace;
  }

  /**
   * Records the name even when it is null, so getCTypeFace reports the last requested value.
   */
  public void setCTypeFace(String font) {
    cTypeFace = font;
    if (font != null) {
      FontManager.getInstance(context).applyFont(this, font);
    }
  }
}
