/*
 * Shows archived chat rooms in a list backed by a Cursor. newView inflates a row and stores a
 * ViewHolder in its tag. bindView turns the cursor row into a Room, looks up the matching Profile
 * by the room id, and fills the row from both. The name falls back to the phone number. The
 * picture is a letter tile, a Glide-loaded URL or a default drawable. The last-message text is
 * chosen by message type, the time is shown as time-ago, and an unread badge appears only for
 * positive counts. The cursor starts as null and is supplied to the adapter later.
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
import com.velvivik.sayhi.util.AppUtil;
import com.velvivik.sayhi.util.DBUtil;
import com.velvivik.sayhi.util.LetterTileProvider;
import com.velvivik.sayhi.zdb.dao.ProfileDao;
import com.velvivik.sayhi.zdb.model.ChatMessage;
import com.velvivik.sayhi.zdb.model.Profile;
import com.velvivik.sayhi.zdb.model.Room;
import com.velvivik.sayhi.R;

import de.hdodenhof.circleimageview.CircleImageView;

public class ArchiveChatAdapter extends CursorAdapter {


    private final LayoutInflater inflater;

    /**
     * Passes a null cursor with auto-requery enabled. It also stores the context in
     * CursorAdapter's mContext, which bindView uses for resources and the letter tile.
     */
    public ArchiveChatAdapter(Context context) {
        super(context, null, true);
        mContext = context;
        inflater = LayoutInflater.from(context);
    }


    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        // Inflating with a null root means any layout params on the row's root element are not
        // applied by this call.
        View view = inflater.inflate(R.layout.row_stared_msg,null,false);
        // The holder binds its views once here. bindView then reads it back from the tag instead
        // of searching the views again for every row.
        view.setTag(new ViewHolder(view));
        return view;
    }

    public class ViewHolder {
        @Bind(R.id.tv_name)
        TextView tvName;
        @Bind(R.id.tv_last_msg)
        TextView tv_last_msg;
        @Bind(R.id.tv_unread_count)
        TextView tv_unread_count;
        @Bind(R.id.tv_last_msg_time)
        TextView tvLastMsgTime;
        @Bind(R.id.tv_archived)
        TextView tv_archived;
        @Bind(R.id.iv_profile_img)
        CircleImageView ivProfileImg;

        ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        // Relies on newView having set the tag; a row view from anywhere else would fail this
        // cast.
        ViewHolder viewHolder = (ViewHolder) view.getTag();

        Room room = DBUtil.cursorToRoom(cursor);

        // The room's id is the key used to find the other user's profile.
        Profile p = ProfileDao.findProfile(room.get_id());

        int size = mContext.getResources().getDimensionPixelSize(R.dimen.profile_image_size);
        LetterTileProvider letterTileProvider = new LetterTileProvider(mContext);

        // An empty or null name shows the number instead.
        if (TextUtils.isEmpty(p.getName())) {
            viewHolder.tvName.setText(p.getNumber());
        } else {
            viewHolder.tvName.setText(p.getName());
        }
        // Unlike the check above, only a null name falls back to the number here. An empty name ""
        // gives the tile "" while tvName still shows the number.
        String p_name = null;
        if (p.getName() == null) {
            p_name = p.getNumber();
        } else {
            p_name = p.getName();
        }

        // The tile is square, using the same profile_image_size dimension for width and height. It
        // is built for every row, even when a picture is later loaded into the view.
        Bitmap tile = letterTileProvider.createLetterTile(p_name, "key", size, size);

        // Every row in this adapter is archived, so the label is always shown.
        viewHolder.tv_archived.setVisibility(View.VISIBLE);

        // Takes the time from the room itself rather than from the last message.
        viewHolder.tvLastMsgTime.setText(AppUtil.getTimeAgo(room.getLmt()));
        ChatMessage msg = room.getMsg();
        // message types: 0 text, 1 audio, 4 image, 8 video, 9 contact, 10 location
        if (msg != null && msg.getMsgType() != null) {
            // Types outside this list clear the text, so a recycled row drops its earlier summary.
            if (msg.getMsgType() == 0) {
                viewHolder.tv_last_msg.setText(room.getMsg().getMsg());
            } else if (msg.getMsgType() == 1) {
                viewHolder.tv_last_msg.setText("AUDIO ");
            } else if (msg.getMsgType() == 4) {
                viewHolder.tv_last_msg.setText("IMAGE " + (room.getMsg().getMsg() == null ? "" : room.getMsg().getMsg()));
            } else if (msg.getMsgType() == 8) {
                viewHolder.tv_last_msg.setText("VIDEO " + (room.getMsg().getMsg() == null ? "" : room.getMsg().getMsg()));
            } else if (msg.getMsgType() == 9) {
                viewHolder.tv_last_msg.setText("CONTACT ");
            } else if (msg.getMsgType() == 10) {
                viewHolder.tv_last_msg.setText("LOCATION ");
            } else {
                viewHolder.tv_last_msg.setText("");
            }
        } else {
            viewHolder.tv_last_msg.setText("");
        }

        // A null image gets the letter tile. A non-blank value that is not the literal "null" is
        // loaded as a URL. A blank or "null" value gets the bundled default picture: for example "
        // " or "null" falls through to the last branch.
        if (p.getImage() == null) {
            viewHolder.ivProfileImg.setImageBitmap(tile);
        } else if (p.getImage() != null && !p.getImage().trim().equals("") && !p.getImage().trim().equals("null")) {
            // Caches every form of the image on disk and skips the fade. The placeholder shows
            // while loading and the error drawable shows if the load fails.
            Glide
                    .with(context)
                    .load(p.getImage())
                    .asBitmap()
                    .placeholder(R.drawable.ic_account_circle_black_hdpi)
                    .error(R.drawable.ic_account_circle_black_hdpi)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .dontAnimate()
                    .centerCrop()
                    .into(viewHolder.ivProfileImg);
        } else {
            Glide
                    .with(context)
                    .load(R.drawable.profile_picture_image_small)
                    .asBitmap()
                    .placeholder(R.drawable.ic_account_circle_black_hdpi)
                    .error(R.drawable.ic_account_circle_black_hdpi)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .dontAnimate()
                    .centerCrop()
                    .into(viewHolder.ivProfileImg);

        }

        // A null unread count counts as 0, which hides the badge.
        int unReadMsgCount = 0;
        if (room.getUnreadCount() != null) {
            unReadMsgCount = room.getUnreadCount();
        }
        if (unReadMsgCount > 0) {
            viewHolder.tv_unread_count.setVisibility(View.VISIBLE);
            viewHolder.tv_unread_count.setText("" + unReadMsgCount);
        } else {
            // INVISIBLE keeps the badge's space, so the row layout does not shift between read and
            // unread rooms.
            viewHolder.tv_unread_count.setVisibility(View.INVISIBLE);
        }

    }
}
