/*
 * Dialog that lists countries sorted by their localized names and reports the tapped country, with
 * its flag drawable id, to a CountryPickerCallbacks. The constructor loads and sorts the list.
 * onCreate builds the list view and adapter, and only after that can a preselected ISO code be
 * selected.
 */
package com.velvivik.sayhi.zDialog;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.ViewCompat;
import android.support.v7.app.AppCompatDialog;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.velvivik.sayhi.R;
import com.velvivik.sayhi.adapter.CountryListAdapter;
import com.velvivik.sayhi.util.CountryPickerUtil;
import com.velvivik.sayhi.zListener.CountryPickerCallbacks;
import com.velvivik.sayhi.zdb.model.Country;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

// dialog for country list

public class CountryPickerDialog extends AppCompatDialog {

    private CountryPickerCallbacks callbacks;
    private ListView listView;
    private List<Country> countries;
    private String preselectedIsoCode;
    private boolean showDialingCode;

    public CountryPickerDialog(Context context, CountryPickerCallbacks callbacks) {
        this(context, callbacks, null, true);
    }

    public CountryPickerDialog(Context context, CountryPickerCallbacks callbacks,
            String preferredCountryIso, boolean showDialingCode) {
        super(context);
        this.callbacks = callbacks;
        this.preselectedIsoCode = preferredCountryIso;
        this.showDialingCode = showDialingCode;

        countries = CountryPickerUtil.toCountryList(CountryPickerUtil
                .loadCountryData(getContext()));
        // Sorted once here. The adapter and the click handler use this same list, so a click
        // position maps straight to a country.
        Collections.sort(countries, new Comparator<Country>() {
            @Override
            public int compare(Country lhs, Country rhs) {
                return compareByDisplayName(lhs, rhs);
            }

            private int compareByDisplayName(Country lhs, Country rhs) {
                // Pairs the UI language with each country's ISO code, so getDisplayCountry gives
                // that country's name in the UI language; for example, en with DE yields Germany.
                // The plain String compare is case-sensitive.
                Locale locale = getContext().getResources().getConfiguration().locale;
                Locale leftLocale = new Locale(locale.getLanguage(), lhs.getIsoCode());
                Locale rightLocale = new Locale(locale.getLanguage(), rhs.getIsoCode());
                return leftLocale.getDisplayCountry().compareTo(rightLocale.getDisplayCountry());
            }
        });
    }

    private void selectPreselectedCountry() {
        if (preselectedIsoCode != null) {
            // ISO codes are compared ignoring case; if several rows match, the last one stays
            // selected.
            for (int i = 0; i < listView.getCount(); i++) {
                if (((Country) listView.getItemAtPosition(i)).getIsoCode().toLowerCase()
                        .equals(preselectedIsoCode.toLowerCase())) {
                    listView.setSelection(i);
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.country_picker_dialog);
        ViewCompat.setLayoutDirection(getWindow().getDecorView(), ViewCompat.LAYOUT_DIRECTION_LOCALE);
        listView = (ListView) findViewById(R.id.country_picker_list);
        CountryListAdapter adapter = new CountryListAdapter(getContext(), countries,
                showDialingCode);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The dialog is hidden before the callback runs.
                hide();
                Country country = countries.get(position);
                int drawableResId = CountryPickerUtil
                        .getResId(getContext(), country.getIsoCode().toLowerCase(Locale.ENGLISH) + "_flag");
                callbacks.onCountrySelected(country, drawableResId);
            }
        });
        // Needs listView, so it can only run after the adapter is set above.
        selectPreselectedCountry();
    }
}
