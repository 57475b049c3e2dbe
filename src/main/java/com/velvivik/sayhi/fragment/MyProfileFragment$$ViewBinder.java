/*
 * Connects a MyProfileFragment's six view fields to the views of its inflated layout, and releases
 * them again. bind looks up each view by numeric id with findRequiredView, which uses the given
 * field description in its error if the view is missing. It then casts the view to the field's
 * declared type. unbind nulls the same six fields so no views stay referenced after the view is
 * torn down.
 */
package com.velvivik.sayhi.fragment;

import android.view.View;

import butterknife.ButterKnife;

public class MyProfileFragment$$ViewBinder<T extends com.velvivik.sayhi.fragment.MyProfileFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Each find-then-cast pair reuses the single view local, and each field is assigned
    // independently of the others.
    view = finder.findRequiredView(source, 2131820809, "field 'ivProfileImg'");
    target.ivProfileImg = finder.castView(view, 2131820809, "field 'ivProfileImg'");
    view = finder.findRequiredView(source, 2131820894, "field 'tvUserName'");
    target.tvUserName = finder.castView(view, 2131820894, "field 'tvUserName'");
    view = finder.findRequiredView(source, 2131820893, "field 'tv_discard'");
    target.tv_discard = finder.castView(view, 2131820893, "field 'tv_discard'");
    view = finder.findRequiredView(source, 2131820813, "field 'edtStatus'");
    target.edtStatus = finder.castView(view, 2131820813, "field 'edtStatus'");
    view = finder.findRequiredView(source, 2131820814, "field 'ivCaptureImg'");
    target.ivCaptureImg = finder.castView(view, 2131820814, "field 'ivCaptureImg'");
    view = finder.findRequiredView(source, 2131820892, "field 'fragmentMyProfile'");
    target.fragmentMyProfile = finder.castView(view, 2131820892, "field 'fragmentMyProfile'");
  }

  @Override
  public void unbind(T target) {
    target.ivProfileImg = null;
    target.tvUserName = null;
    target.tv_discard = null;
    target.edtStatus = null;
    target.ivCaptureImg = null;
    target.fragmentMyProfile = null;
  }
}
