/*
 * Connects an OthersProfileFragment's five view fields to views of its layout by numeric id, and
 * clears them on unbind. bind finds each required view, failing with the given field description
 * if it is absent, and casts it to the field type. unbind nulls all five so the fragment keeps no
 * views after its view is destroyed.
 */
package com.velvivik.sayhi.fragment;

import android.view.View;

import butterknife.ButterKnife;

public class OthersProfileFragment$$ViewBinder<T extends com.velvivik.sayhi.fragment.OthersProfileFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, 2131820896, "field 'ivProfileImgOthers'");
    target.ivProfileImgOthers = finder.castView(view, 2131820896, "field 'ivProfileImgOthers'");
    // The ids for tvUserName, edtStatus and ivCaptureImg are the same numbers the
    // MyProfileFragment binder uses.
    view = finder.findRequiredView(source, 2131820894, "field 'tvUserName'");
    target.tvUserName = finder.castView(view, 2131820894, "field 'tvUserName'");
    view = finder.findRequiredView(source, 2131820813, "field 'edtStatus'");
    target.edtStatus = finder.castView(view, 2131820813, "field 'edtStatus'");
    view = finder.findRequiredView(source, 2131820814, "field 'ivCaptureImg'");
    target.ivCaptureImg = finder.castView(view, 2131820814, "field 'ivCaptureImg'");
    view = finder.findRequiredView(source, 2131820895, "field 'fragmentOthersProfile'");
    target.fragmentOthersProfile = finder.castView(view, 2131820895, "field 'fragmentOthersProfile'");
  }

  @Override
  public void unbind(T target) {
    target.ivProfileImgOthers = null;
    target.tvUserName = null;
    target.edtStatus = null;
    target.ivCaptureImg = null;
    target.fragmentOthersProfile = null;
  }
}
