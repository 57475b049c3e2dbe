/*
 * Lazily created singleton that turns typeface names into Typeface objects once and sets them on
 * text views, so repeated requests for one name share a single Typeface. It keeps the caller's
 * application context rather than the context it was given.
 */
package com.velvivik.sayhi.view.Manager;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.widget.TextView;

import com.velvivik.sayhi.util.AppUtil;

import java.util.ArrayList;
import java.util.HashMap;

// Typeface instances are cached and shared across custom components
public class FontManager {

  private static FontManager instance;

  private Context context;

  private HashMap<String, Typeface> typefaceCache = new HashMap<>();

  private ArrayList<String> loadedFontNames = new ArrayList<>();

  private FontManager(Context context) {
    this.context = context.getApplicationContext();
  }

  public static FontManager getInstance(Context context) {
    if (instance == null) {
      instance = new FontManager(context);
    }
    return instance;
  }

  public void applyFont(View view, String typefaceName) {
    if (!(view instanceof TextView)) {
      return;
    }
    int index = loadedFontNames.indexOf(typefaceName);
    if (index == -1) {
      loadedFontNames.add(typefaceName);
    } else {
      typefaceName = loadedFontNames.get(index);
    }
    // A failed load is stored as null, which get cannot tell apart from a missing key, so that
    // name is loaded again on each call.
    Typeface typeface = typefaceCache.get(typefaceName);
    if (typeface == null) {
      typeface = AppUtil.loadTypeface(context, "font", typefaceName);
      typefaceCache.put(typefaceName, typeface);
    }
    // Falls back to Typeface.DEFAULT, so an unknown name still replaces any earlier custom
    // typeface on the view.
    if (typeface != null) {
      ((TextView) view).setTypeface(typeface);
    } else {
      ((TextView) view).setTypeface(Typeface.DEFAULT);
    }
  }
}
