/*
 * Fills the five view fields of RoomAdapter.ViewHolder from a source view by numeric resource id,
 * and clears them again on unbind. bind looks up each view with findRequiredView, which fails with
 * the quoted field name when the view is absent, then casts it to the field's type. unbind sets
 * the same five fields back to null.
 */
package com.velvivik.sayhi.adapter;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import de.hdodenhof.circleimageview.CircleImageView;

public class RoomAdapter$ViewHolder$$ViewBinder<T extends RoomAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {
  /**
   * Reached through ButterKnife.bind(this, view) in the holder's constructor, with the row view as
   * source.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, 2131820925, "field 'tvName'");
    target.tvName = finder.castView(view, 2131820925, "field 'tvName'");
    view = finder.findRequiredView(source, 2131820949, "field 'tv_last_msg'");
    target.tv_last_msg = finder.castView(view, 2131820949, "field 'tv_last_msg'");
    view = finder.findRequiredView(source, 2131820950, "field 'tv_unread_count'");
    target.tv_unread_count = finder.castView(view, 2131820950, "field 'tv_unread_count'");
    view = finder.findRequiredView(source, 2131820948, "field 'tvLastMsgTime'");
    target.tvLastMsgTime = finder.castView(view, 2131820948, "field 'tvLastMsgTime'");
    view = finder.findRequiredView(source, 2131820809, "field 'ivProfileImg'");
    target.ivProfileImg = finder.castView(view, 2131820809, "field 'ivProfileImg'");
  }

  @Override public void unbind(T target) {
    target.tvName = null;
    target.tv_last_msg = null;
    target.tv_unread_count = null;
    target.tvLastMsgTime = null;
    target.ivProfileImg = null;
  }
}
