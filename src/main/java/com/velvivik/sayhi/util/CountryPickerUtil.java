package com.velvivik.sayhi.util;

import android.content.Context;

import com.velvivik.sayhi.R;
import com.velvivik.sayhi.zdb.model.Country;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

/**
 * Country data for the picker: the raw resource countries.json maps each lower-case ISO code to
 * its dialing code (without "+"); flags are drawables named "<iso>_flag".
 */
public class CountryPickerUtil {

    /**
     * Reads the ISO code to dialing code map. Returns an empty object if the resource cannot be
     * read or parsed.
     */
    public static JSONObject loadCountryData(Context context) {
        InputStream in = null;
        try {
            in = context.getResources().openRawResource(R.raw.countries);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            return new JSONObject(out.toString("UTF-8"));
        } catch (IOException | JSONException e) {
            Logger.error("CountryPickerUtil", e.getMessage());
            return new JSONObject();
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    /**
     * One Country per key, in a mutable list (the picker sorts it).
     */
    public static List<Country> toCountryList(JSONObject data) {
        List<Country> countries = new ArrayList<>();
        Iterator<String> keys = data.keys();
        while (keys.hasNext()) {
            String isoCode = keys.next();
            countries.add(new Country(isoCode, data.optString(isoCode)));
        }
        return countries;
    }

    /**
     * Drawable id for the given name, lower-cased as resource names are; 0 when there is none.
     */
    public static int getResId(Context context, String drawableName) {
        return context.getResources().getIdentifier(drawableName.toLowerCase(Locale.ENGLISH),
                "drawable", context.getPackageName());
    }

    public static int getDrawableResId(Context context, String drawableName) {
        return getResId(context, drawableName);
    }
}
