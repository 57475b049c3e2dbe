/*
 * Binds chat room rows from a database cursor into a list. newView inflates a row and tags it with
 * a ButterKnife-bound ViewHolder. bindView turns the current cursor row into a Room, looks up the
 * matching Profile, and fills in the name, last-message preview, relative time, avatar and unread
 * badge. The adapter starts with no cursor, so rows appear only once a cursor is handed to it.
 * Each bind does a profile lookup and builds a fresh letter tile.
 */
package com.velvivik.sayhi.adapter;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.support.v4.widget.CursorAdapter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.velvivik.sayhi.R;
import com.velvivik.sayhi.util.AppUtil;
import com.velvivik.sayhi.util.DBUtil;
import com.velvivik.sayhi.util.LetterTileProvider;
import com.velvivik.sayhi.zdb.dao.ProfileDao;
import com.velvivik.sayhi.zdb.model.ChatMessage;
import com.velvivik.sayhi.zdb.model.Profile;
import com.velvivik.sayhi.zdb.model.Room;

import de.hdodenhof.circleimageview.CircleImageView;

public class RoomAdapter extends CursorAdapter {


    private final LayoutInflater inflater;

    public RoomAdapter(Context context) {
        // The null cursor leaves the adapter empty, and true turns on CursorAdapter's auto-requery
        // behavior.
        super(context, null, true);
        // mContext is CursorAdapter's own protected field, and bindView reads resources through
        // it.
        this.mContext = context;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        View view = inflater.inflate(R.layout.itm_room, null, false);
        ViewHolder holder = new ViewHolder(view);
        view.setTag(holder);
        return view;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        // The holder comes from the tag set in newView, so every view bound here must have been
        // created by newView.
        ViewHolder holder = (ViewHolder) view.getTag();

        Room room = DBUtil.cursorToRoom(cursor);
        // Relies on a non-null Profile for each room id, since every later use dereferences it
        // without a check.
        final Profile profile = ProfileDao.findProfile(room.get_id());
        final int size = mContext.getResources().getDimensionPixelSize(R.dimen.contact_default_icon_size);
        LetterTileProvider tileProvider = new LetterTileProvider(mContext);

        // TextUtils.isEmpty treats null and "" alike, so in either case the number is shown
        // instead.
        if (TextUtils.isEmpty(profile.getName())) {
            holder.tvName.setText(profile.getNumber());
        } else {
            holder.tvName.setText(profile.getName());
        }

        // The tile text uses the name whenever it is non-null, even when it is "". For an empty
        // name, the tile and the label can therefore differ.
        Bitmap bitmap = tileProvider.createLetterTile((profile.getName() == null ? profile.getNumber() : profile.getName()), "key", size, size);

        holder.tvLastMsgTime.setText(AppUtil.getTimeAgo(room.getLmt()));

        ChatMessage chatMessage = room.getMsg();
        // Types 0, 1, 4, 8, 9 and 10 are text, audio, image, video, contact and location. Any
        // other type clears the recycled row's previous text.
        if (chatMessage != null && chatMessage.getMsgType() != null) {

            if (chatMessage.getMsgType() == 0) {
                holder.tv_last_msg.setText(room.getMsg().getMsg());
            } else if (chatMessage.getMsgType() == 1) {
                holder.tv_last_msg.setText("AUDIO ");
            } else if (chatMessage.getMsgType() == 4) {
                holder.tv_last_msg.setText("IMAGE " + (room.getMsg().getMsg() == null ? "" : room.getMsg().getMsg()));
            } else if (chatMessage.getMsgType() == 8) {
                holder.tv_last_msg.setText("VIDEO " + (room.getMsg().getMsg() == null ? "" : room.getMsg().getMsg()));
            } else if (chatMessage.getMsgType() == 9) {
                holder.tv_last_msg.setText("CONTACT ");
            } else if (chatMessage.getMsgType() == 10) {
                holder.tv_last_msg.setText("LOCATION ");
            } else {
                holder.tv_last_msg.setText("");
            }
        } else {
            holder.tv_last_msg.setText("");
        }

        // A null image shows the letter tile. Any non-null string goes to Glide, including a blank
        // one or the text "null"; those two reach the final branch, which makes the same request
        // as the middle one.
        if (profile.getImage() == null) {
            holder.ivProfileImg.setImageBitmap(bitmap);
        } else if (profile.getImage() != null && !profile.getImage().trim().equals("") && !profile.getImage().trim().equals("null")) {

            Glide.with(context)
                    .load(profile.getImage())
                    .asBitmap()
                    .placeholder(R.drawable.profile)
                    .error(R.drawable.profile)
                    .fitCenter()
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .dontAnimate()
                    .into(holder.ivProfileImg);

        } else {

            Glide.with(context)
                    .load(profile.getImage())
                    .asBitmap()
                    .placeholder(R.drawable.profile)
                    .error(R.drawable.profile)
                    .fitCenter()
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .dontAnimate()
                    .into(holder.ivProfileImg);
        }

        // A null count is treated as 0. For a count of 3 the badge shows "3". For 0, INVISIBLE
        // hides the badge but keeps its space in the row layout.
        int unReadMsgCount = room.getUnreadCount() != null ? room.getUnreadCount() : 0;
        if (unReadMsgCount > 0) {
            holder.tv_unread_count.setVisibility(View.VISIBLE);
            holder.tv_unread_count.setText(unReadMsgCount + "");
        } else
            holder.tv_unread_count.setVisibility(View.INVISIBLE);
    }

    /**
     * The fields must stay non-private because the binder class assigns them directly from the
     * same package.
     */
    public class ViewHolder {

        @Bind(R.id.tv_name)
        TextView tvName;
        @Bind(R.id.tv_last_msg)
        TextView tv_last_msg;
        @Bind(R.id.tv_unread_count)
        TextView tv_unread_count;
        @Bind(R.id.tv_last_msg_time)
        TextView tvLastMsgTime;

        @Bind(R.id.iv_profile_img)
        CircleImageView ivProfileImg;

        ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }

    }
}
