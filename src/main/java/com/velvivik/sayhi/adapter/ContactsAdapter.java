/*
 * Shows contacts from a cursor as list rows with name, phone, avatar and an invite button. newView
 * inflates a row and stores a ContactHolder under a tag key, and bindView reads that holder back,
 * maps the current cursor row to a LocalContact through DBUtil and fills the views. A contact with
 * no profile gets the default avatar and a visible invite button that opens an SMS app with the
 * invite text. A contact with a profile has its image loaded by Glide and the button hidden.
 */
package com.velvivik.sayhi.adapter;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.Telephony;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.velvivik.sayhi.R;
import com.velvivik.sayhi.util.DBUtil;
import com.velvivik.sayhi.zdb.model.LocalContact;

import de.hdodenhof.circleimageview.CircleImageView;

public class ContactsAdapter extends CursorAdapter {

    private Context context;
    private Cursor cursor;
    private LayoutInflater layoutInflater;


    /**
     * Starts with a null cursor, so the list shows nothing until a cursor is supplied through the
     * CursorAdapter API; true turns on automatic requery.
     */
    public ContactsAdapter(Context context) {
        super(context, null, true);
        this.context = context;
        layoutInflater = LayoutInflater.from(this.context);
    }

    @Override
    public void bindView(View view, Context context, final Cursor cursor) {
        this.cursor = cursor;
        // Rows passed here come from newView, which sets this tag key, so the holder is found
        // without any findViewById calls.
        ContactHolder mHolder = (ContactHolder) view.getTag(R.id.tag_contact_holder);
        final LocalContact contact = DBUtil.cursorToObject(cursor, LocalContact.class);
        mHolder.mTvName.setText(contact.getName());

        // Visibility is set in both branches because rows are recycled; setting only one case
        // would leave the previous contact's state on a reused row.
        if (contact.get_profile() == null)
            mHolder.tv_invite.setVisibility(View.VISIBLE);
        else
            mHolder.tv_invite.setVisibility(View.GONE);

        // Setting empty text instead of skipping the call clears a number left over from a
        // recycled row.
        if (contact.getPhone() != null) mHolder.mTvPhone.setText(contact.getPhone());
        else mHolder.mTvPhone.setText("");

        // Glide shows the default drawable while loading and on error, caches on disk, and skips
        // the fade.
        if (contact.get_profile() == null)
            mHolder.iv_profile_img.setImageDrawable(this.context.getResources().getDrawable(R.drawable.ic_contact_default));
        else
            Glide
                    .with(context)
                    .load(contact.get_profile().getImage())
                    .asBitmap()
                    .placeholder(R.drawable.ic_contact_default)
                    .error(R.drawable.ic_contact_default)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .dontAnimate()
                    .fitCenter()
                    .into(mHolder.iv_profile_img);

        // A new listener is set on every bind so the click uses this row's contact and not the one
        // a recycled view first showed.
        mHolder.tv_invite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // From KitKat on, the SEND intent carries the contact's phone in an address extra
                // and is pinned to the default SMS app if one exists. Older versions open a blank
                // sms: URI with only the body, so no recipient is filled in.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    String defaultSmsPackageName = Telephony.Sms.getDefaultSmsPackage(ContactsAdapter.this.context);

                    Intent sendIntent = new Intent(Intent.ACTION_SEND);
                    sendIntent.setType("text/plain");
                    sendIntent.putExtra("address",
                            contact.getPhone());
                    sendIntent.putExtra(Intent.EXTRA_TEXT,
                            ContactsAdapter.this.context.getString(R.string.invite_text));

                    if (defaultSmsPackageName != null)// Can be null in case that there is no default, then the user would be able to choose
                    // any app that support this intent.
                    {
                        sendIntent.setPackage(defaultSmsPackageName);
                    }
                    ContactsAdapter.this.context.startActivity(sendIntent);

                } else {

                    Intent smsIntent = new Intent(Intent.ACTION_VIEW);
                    smsIntent.setData(Uri.parse("sms:"));
                    smsIntent.putExtra("sms_body",
                            ContactsAdapter.this.context.getString(R.string.invite_text));
                    ContactsAdapter.this.context.startActivity(smsIntent);

                }
            }

        });
    }


    @Override
    public View newView(Context context, Cursor cursor, ViewGroup viewGroup) {
        // Inflated with a null parent, so the root layout parameters from the XML are not resolved
        // against the list.
        View v = layoutInflater.inflate(R.layout.itm_contact, null);
        v.setTag(R.id.tag_contact_holder, new ContactHolder(v));
        return v;
    }

    /**
     * Fields are package-private so the binder class in this package can assign them; the
     * constructor binds all of them from the row view at once.
     */
    public class ContactHolder {

        @Bind(R.id.mTvName)
        TextView mTvName;
        @Bind(R.id.mTvPhone)
        TextView mTvPhone;
        @Bind(R.id.tv_invite)
        TextView tv_invite;
        @Bind(R.id.iv_profile_img)
        CircleImageView iv_profile_img;
        @Bind(R.id.rlMain)
        RelativeLayout rlMain;


        public ContactHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }

}
