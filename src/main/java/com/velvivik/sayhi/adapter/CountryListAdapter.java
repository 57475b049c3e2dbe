/*
 * Lists countries for a picker. Each row shows a flag and the country's name, optionally followed
 * by its dialing code. getView reuses row views through an Item holder kept in the view tag. The
 * name comes from a Locale built from the ISO code, and the flag drawable is looked up by a name
 * derived from the same code through CountryPickerUtil. The list passed in is kept by reference,
 * so changes to it appear once the adapter is notified.
 */
package com.velvivik.sayhi.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.velvivik.sayhi.util.CountryPickerUtil;
import com.velvivik.sayhi.zdb.model.Country;
import com.velvivik.sayhi.R;

import java.util.List;
import java.util.Locale;

public class CountryListAdapter extends BaseAdapter {

    private static final String TAG = CountryListAdapter.class.getSimpleName();

    private final Context context;
    private LayoutInflater layoutInflater;
    private List<Country> countries;
    private boolean showDialingCode;

    public CountryListAdapter(Context context, List<Country> countries, boolean showDialingCode) {
        this.context = context;
        this.countries = countries;
        this.showDialingCode = showDialingCode;
        layoutInflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return countries.size();
    }

    @Override
    public Object getItem(int position) {
        return countries.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        Item item;
        Country country = countries.get(position);
        // Inflates only when the list has no view to recycle; on reuse the holder in the tag saves
        // the findViewById calls.
        if (view == null) {
            item = new Item();

            view = layoutInflater.inflate(R.layout.itm_country, parent, false);
            item.setImageView((ImageView) view.findViewById(R.id.icon));
            item.setTextView((TextView) view.findViewById(R.id.tv_country_name));

            view.setTag(item);
        } else {
            item = (Item) view.getTag();
        }

        // Only the country part drives the name: getDisplayCountry() turns an ISO code such as DE
        // into that country's name in the default locale's language.
        Locale locale = new Locale(
                context.getResources().getConfiguration().locale.getLanguage(),
                country.getIsoCode()
        );

        // With showDialingCode set and dialing code 49, the suffix is " (+49)", giving for example
        // "Germany (+49)"; otherwise it is empty.
        String countryCodeStyled =
                (showDialingCode ? " (+" + country.getDialingCode() + ")" : "");
        item.getTextView().setText(locale.getDisplayCountry() + countryCodeStyled);

        // ISO code DE becomes de_flag; Locale.ENGLISH keeps the lowercasing the same under any
        // device locale, such as the Turkish dotless i.
        String drawableName = country.getIsoCode().toLowerCase(Locale.ENGLISH) + "_flag";
        item.getImageView().setImageResource(CountryPickerUtil.getDrawableResId(context, drawableName));

        return view;
    }

    /**
     * Holds one row's text and image views so that a recycled row needs no lookups.
     */
    public static class Item {
        private TextView textView;
        private ImageView imageView;

        public ImageView getImageView() {
            return imageView;
        }

        public void setImageView(ImageView imageView) {
            this.imageView = imageView;
        }

        public void setTextView(TextView textView) {
            this.textView = textView;
        }

        public TextView getTextView() {
            return textView;
        }
    }
}
