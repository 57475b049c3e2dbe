/*
 * Feeds a navigation drawer list with two kinds of row: a header bound from stored user
 * preferences, and icon-plus-title rows taken from a fixed label array. getView picks the layout
 * from getItemViewType, reuses the ViewHolder tagged on a recycled view, then either calls
 * bindHeader or sets the row's title and icon. Every position past 0 maps to items index position
 * - 1, so getCount, getItem and getView must keep that offset in step.
 */
package com.velvivik.sayhi.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.velvivik.sayhi.R;
import com.velvivik.sayhi.prefs.Prefs;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Drawer menu adapter. Position 0 is a header with the user's name and avatar; positions 1 to 4
 * are the entries of menuItems, in order.
 */
public class NavigationItemsAdapter extends BaseAdapter {

    private final Context context;
    private final static String TAG = NavigationItemsAdapter.class.getSimpleName();

    /**
     * The constructor copies this array into items, so changes to the array after construction do
     * not reach the list.
     */
    String[] menuItems = new String[]{
            "Archived chats",
            "Starred message",
            "Find friends",
            "Settings"
    };

    private LayoutInflater inflater;
    private List<String> items;
    private Prefs prefs;

    public NavigationItemsAdapter(Context context) {
        super();
        this.context = context;
        // The ArrayList copy gives a mutable list that is independent of the fixed-size view that
        // Arrays.asList returns.
        items = new ArrayList<>(Arrays.asList(menuItems));
        this.inflater = (LayoutInflater) this.context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        prefs = Prefs.init(context);

    }

    /**
     * Two types let the list recycle header and menu rows separately. A convertView passed to
     * getView therefore always comes from the layout that position needs.
     */
    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // Only position 0 is the header, and each value returned here must stay below
        // getViewTypeCount.
        return position == 0 ? 0 : 1;
    }

    @Override
    public int getCount() {
        // One extra row for the header, so four menu items give a count of 5.
        return items.size()+1;
    }

    @Override
    public Object getItem(int position) {
        // The header row has no menu entry.
        return position == 0 ? null : items.get(position - 1);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports the same id, 0.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Because the view types are separate, a recycled header view always carries a holder
        // built from lay_navigation_header, so its name and avatar fields are set.
        if (getItemViewType(position) == 0) {
            ViewHolder viewHolder;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.lay_navigation_header, parent, false);
                viewHolder = new ViewHolder(convertView);
                convertView.setTag(viewHolder);
            } else
                viewHolder = (ViewHolder) convertView.getTag();

            bindHeader(viewHolder);

        } else {
            ViewHolder viewHolder;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.itm_naivagation, parent, false);
                viewHolder = new ViewHolder(convertView);
                convertView.setTag(viewHolder);
            } else
                viewHolder = (ViewHolder) convertView.getTag();

            // Position 1 reads items[0], "Archived chats". The switch then chooses an icon for
            // positions 1 to 3 only.
            viewHolder.title.setText(items.get(position - 1));
            switch (position) {
                case 1:
                    viewHolder.icon.setImageResource(R.drawable.item_icon_archive);
                    break;
                case 2:
                    viewHolder.icon.setImageResource(R.drawable.item_icon_star);
                    break;
                case 3:
                    viewHolder.icon.setImageResource(R.drawable.item_icon_people);
                    break;

            }
        }

        return convertView;
    }

    private void bindHeader(ViewHolder holder) {
        // Example: if a local path is stored but its file has been deleted, the first test fails
        // on exists(), and the server picture is loaded if one is stored.
        holder.name.setText(prefs.getUserName());
        // Prefer the locally stored picture, then the server one, else the default image
        if (!TextUtils.isEmpty(prefs.getProfilePicLocal()) && new File(prefs.getProfilePicLocal()).exists())
            Glide.with(context).load(prefs.getProfilePicLocal()).asBitmap().placeholder(R.drawable.profile).error(R.drawable.profile)
                    .diskCacheStrategy(DiskCacheStrategy.ALL).dontAnimate().centerCrop().into(holder.avatar);
        else if (TextUtils.isEmpty(prefs.getProfilePicServer())) {
            Glide.with(context).load(R.drawable.profile).into(holder.avatar);
        } else {
            Glide.with(context).load(prefs.getProfilePicServer()).asBitmap().placeholder(R.drawable.profile).error(R.drawable.profile)
                    .diskCacheStrategy(DiskCacheStrategy.ALL).dontAnimate().centerCrop().into(holder.avatar);
        }
    }

    /**
     * One holder class serves both layouts. findViewById returns null for ids a layout lacks, so a
     * header holder has only name and avatar usable, and an item holder has only title and icon.
     */
    public class ViewHolder {
        TextView title;
        TextView name;
        ImageView avatar;
        ImageView icon;

        public ViewHolder(View view) {
            title = (TextView) view.findViewById(R.id.title);
            avatar = (ImageView) view.findViewById(R.id.avatar);
            icon = (ImageView) view.findViewById(R.id.icon);
            name = (TextView) view.findViewById(R.id.name);
        }

    }
}
