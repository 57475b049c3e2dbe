/*
 * Stand-in for HTextView's HTextViewType (com.hanks:htextview, not served): the animation types
 * the app picks; the stand-in HTextView keeps the type but draws no animation.
 */
package com.hanks.htextview;

public enum HTextViewType {
    SCALE, EVAPORATE, TYPER
}
