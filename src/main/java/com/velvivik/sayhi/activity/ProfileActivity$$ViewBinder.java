/*
 * Fills the six view fields of a ProfileActivity from its layout and clears them again. bind looks
 * up each view by resource id through the ButterKnife Finder and casts it to the field's type.
 * unbind sets every field back to null so the views can be released.
 */
package com.velvivik.sayhi.activity;

import butterknife.ButterKnife;

import com.velvivik.sayhi.R;

@SuppressWarnings({ "unchecked", "UnusedDeclaration" })
public class ProfileActivity$$ViewBinder<T extends com.velvivik.sayhi.activity.ProfileActivity> implements ButterKnife.ViewBinder<T> {
  // Each lookup is required: if an id is missing from the source, findRequiredView throws, and the
  // quoted field name appears in the error.
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    target.mProfileImage = finder.castView(finder.findRequiredView(source, R.id.imageView_profile, "field 'mProfileImage'"), R.id.imageView_profile, "field 'mProfileImage'");
    target.iv_capture_img = finder.castView(finder.findRequiredView(source, R.id.iv_capture_img, "field 'iv_capture_img'"), R.id.iv_capture_img, "field 'iv_capture_img'");
    target.mUserName = finder.castView(finder.findRequiredView(source, R.id.editText_name, "field 'mUserName'"), R.id.editText_name, "field 'mUserName'");
    target.mUserStatus = finder.castView(finder.findRequiredView(source, R.id.editText_status, "field 'mUserStatus'"), R.id.editText_status, "field 'mUserStatus'");
    target.mButtonGo = finder.castView(finder.findRequiredView(source, R.id.button_go, "field 'mButtonGo'"), R.id.button_go, "field 'mButtonGo'");
    target.mRelativeLayout = finder.castView(finder.findRequiredView(source, R.id.relativeLayout, "field 'mRelativeLayout'"), R.id.relativeLayout, "field 'mRelativeLayout'");
  }

  @Override public void unbind(T target) {
    target.mProfileImage = null;
    target.iv_capture_img = null;
    target.mUserName = null;
    target.mUserStatus = null;
    target.mButtonGo = null;
    target.mRelativeLayout = null;
  }
}
