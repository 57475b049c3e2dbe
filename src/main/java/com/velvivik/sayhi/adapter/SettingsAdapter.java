/*
 * Lists four fixed settings labels, one text row each, and reuses recycled rows through a
 * ViewHolder tagged on the view. Row positions map directly to items indexes, with no header
 * offset.
 */
package com.velvivik.sayhi.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.velvivik.sayhi.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SettingsAdapter extends BaseAdapter {

    private final Context context;
    private final static String TAG = SettingsAdapter.class.getSimpleName();

    String[] menuItems = new String[]{
            "Help & Feedback",
            "Terms & conditions",
            "About us",
            "Rate our App"
    };

    private LayoutInflater inflater;
    private List<String> items;


    public SettingsAdapter(Context context) {
        super();
        this.context = context;
        // A mutable copy of the label array. getCount, getItem and getView all read this list, not
        // the array.
        items = new ArrayList<>(Arrays.asList(menuItems));
        inflater = (LayoutInflater) this.context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    }
    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row shares the id 0.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder viewHolder;
        // A view recycled by the list already carries its holder, so only new views are inflated
        // and searched for their title.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.itm_settings, parent, false);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else
            viewHolder = (ViewHolder) convertView.getTag();


        viewHolder.title.setText(items.get(position));
        return convertView;

    }

    public class ViewHolder {
        TextView title;

        public ViewHolder(View view) {
            // The title is looked up under R.id.tv_name in the itm_settings layout.
            title = (TextView) view.findViewById(R.id.tv_name);
        }
    }
}
