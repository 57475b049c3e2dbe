/*
 * Draws square avatar tiles. Each tile is a new bitmap filled with the primary colour, carrying
 * either one or two uppercase initials centred on it, or a default avatar image when the first
 * character is not an ASCII letter or digit. The constructor prepares the paint, the text size and
 * the default bitmap once. Every createLetterTile call then reuses one Canvas, one char buffer and
 * one bounds rect, so one instance draws one tile at a time.
 */
package com.velvivik.sayhi.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.TextPaint;

import com.velvivik.sayhi.R;

public class LetterTileProvider
{

    private final Bitmap defaultBitmap;
    private final TextPaint textPaint = new TextPaint();
    private final int tileTextSize;
    private final Rect textBounds = new Rect();
    private final Canvas canvas = new Canvas();
    /**
     * Holds the initials passed to drawText. The second slot may be char 0 when the name has no
     * space.
     */
    private final char[] letters = new char[2];
    private Context context;
    /**
     * Reset at the start of every createLetterTile call, so the initial ' ' never reaches drawing.
     */
    private char secondLetter = ' ';

    public LetterTileProvider(Context context)
    {
        this.context = context;
        final Resources resources = context.getResources();
        textPaint.setTypeface(Typeface.create("sans-serif-light", Typeface.NORMAL));
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setAntiAlias(true);

        tileTextSize = resources.getDimensionPixelSize(R.dimen.letter_tile_text_size);
        defaultBitmap = BitmapFactory.decodeResource(resources, R.drawable.ic_avatar);
    }

    private static boolean isLetterOrDigit(char c)
    {
        // Checks ASCII ranges only, so a name starting with 'É' or a non-Latin letter falls back
        // to the default image.
        return 'A' <= c && c <= 'Z' || 'a' <= c && c <= 'z' || '0' <= c && c <= '9';
    }

    /**
     * lastName is not read.
     */
    public Bitmap createLetterTile(String firstName, String lastName,
                                   int width, int height)
    {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // A null firstName keeps '0', which passes the letter-or-digit check and draws a "0" tile.
        char firstLetter = '0';
        secondLetter = 0;

        if (firstName != null)
        {
            // An empty name gives ' ', which fails the check and selects the default image.
            firstLetter = firstName.isEmpty() ? ' ' : firstName.charAt(0);
            if (firstName.trim().contains(" "))
            {
                // The second initial is the character right after the first space. For example,
                // "ann lee" gives 'l', and the tile reads "AL".
                secondLetter = firstName.charAt(firstName.indexOf(" ") + 1);
            }
            else
            {
                secondLetter = 0;
            }
        }

        final Canvas c = canvas;
        c.setBitmap(bitmap);
        c.drawColor(context.getResources().getColor(R.color.colorPrimary));

        boolean isTextTile = isLetterOrDigit(firstLetter);

        if (isTextTile)
        {
            letters[0] = Character.toUpperCase(firstLetter);
            letters[1] = Character.toUpperCase(secondLetter);
            textPaint.setTextSize(tileTextSize);
            // Only the first letter is measured. Half its glyph height is added to the vertical
            // centre so that the baseline roughly centres the text.
            textPaint.getTextBounds(letters, 0, 1, textBounds);
            c.drawText(letters, 0, 2,
                    0 + width / 2,
                    0 + height / 2 + (textBounds.bottom - textBounds.top) / 2,
                    textPaint);
        }
        else
        {
            // The default image is drawn unscaled, with its top-left corner at 2/7 of the width
            // and 1/3 of the height. For a 70x70 tile, that corner is (20, 23).
            c.drawBitmap(defaultBitmap,
                    0 + width * 2 / 7,
                    0 + height / 3,
                    null);
        }

        return bitmap;
    }
}
