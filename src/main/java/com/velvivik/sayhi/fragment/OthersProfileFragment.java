/*
 * Shows another user's profile read-only, filling the name, picture and status views once, when
 * the view is created, from the Profile held in the activity's prefs. Bound views are released in
 * onDestroyView.
 */
package com.velvivik.sayhi.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.velvivik.sayhi.R;
import com.velvivik.sayhi.view.CustomTextview;
import com.velvivik.sayhi.zdb.model.Profile;

public class OthersProfileFragment extends BaseFragment {
    @Bind(R.id.iv_profile_img_others)
    ImageView ivProfileImgOthers;
    @Bind(R.id.tv_user_name)
    CustomTextview tvUserName;
    @Bind(R.id.edt_status)
    CustomTextview edtStatus;
    @Bind(R.id.iv_capture_img)
    ImageButton ivCaptureImg;
    @Bind(R.id.fragment_others_profile)
    RelativeLayout fragmentOthersProfile;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_others_profile, container, false);
        ButterKnife.bind(this, view);
        // If no friend profile is stored, every view keeps what the layout defines.
        Profile profile = activity.prefs.getFriendProfile();
        if (profile != null) {
            if (!TextUtils.isEmpty(profile.getName())) {
                tvUserName.setText(profile.getName());
            }
            // With no image path, the image view keeps its layout content; otherwise Glide loads
            // the path as a center-cropped bitmap, showing the default image while loading and on
            // error.
            if (!TextUtils.isEmpty(profile.getImage())) {
                Glide.with(activity)
                        .load(profile.getImage())
                        .asBitmap()
                        .placeholder(R.drawable.default_image)
                        .error(R.drawable.default_image)
                        .dontAnimate()
                        .centerCrop()
                        .into(ivProfileImgOthers);
            }
            // Status always gets text once a profile exists, falling back to the literal "No
            // status" when the status is empty or null.
            if(!TextUtils.isEmpty(profile.getStatus())){
                edtStatus.setText(profile.getStatus());
            }else {
                edtStatus.setText("No status");
            }
        }
        return view;
    }

    @Override
    public void onDestroyView() {
        // Unbinding after the superclass call nulls the bound views, so nothing here may touch
        // them afterwards.
        super.onDestroyView();
        ButterKnife.unbind(this);
    }
}
