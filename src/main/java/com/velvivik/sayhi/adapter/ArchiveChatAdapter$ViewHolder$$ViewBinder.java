/*
 * Binds the six views of an archived-chat row into ArchiveChatAdapter.ViewHolder and nulls them
 * again on unbind.
 */
package com.velvivik.sayhi.adapter;

import android.view.View;

import butterknife.ButterKnife;

import com.velvivik.sayhi.R;

public class ArchiveChatAdapter$ViewHolder$$ViewBinder<T extends ArchiveChatAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {
  /**
   * Every view is found with a required lookup, so a row layout lacking any of these ids fails at
   * bind time. The quoted text names the field in the error message, and castView converts each
   * view to its field's type: TextView for the four texts and the archived label, CircleImageView
   * for the picture.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.tv_name, "field 'tvName'");
    target.tvName = finder.castView(view, R.id.tv_name, "field 'tvName'");
    view = finder.findRequiredView(source, R.id.tv_last_msg, "field 'tv_last_msg'");
    target.tv_last_msg = finder.castView(view, R.id.tv_last_msg, "field 'tv_last_msg'");
    view = finder.findRequiredView(source, R.id.tv_unread_count, "field 'tv_unread_count'");
    target.tv_unread_count = finder.castView(view, R.id.tv_unread_count, "field 'tv_unread_count'");
    view = finder.findRequiredView(source, R.id.tv_last_msg_time, "field 'tvLastMsgTime'");
    target.tvLastMsgTime = finder.castView(view, R.id.tv_last_msg_time, "field 'tvLastMsgTime'");
    view = finder.findRequiredView(source, R.id.tv_archived, "field 'tv_archived'");
    target.tv_archived = finder.castView(view, R.id.tv_archived, "field 'tv_archived'");
    view = finder.findRequiredView(source, R.id.iv_profile_img, "field 'ivProfileImg'");
    target.ivProfileImg = finder.castView(view, R.id.iv_profile_img, "field 'ivProfileImg'");
  }

  /**
   * Clears all six references so the holder no longer keeps the row's views.
   */
  @Override public void unbind(T target) {
    target.tvName = null;
    target.tv_last_msg = null;
    target.tv_unread_count = null;
    target.tvLastMsgTime = null;
    target.tv_archived = null;
    target.ivProfileImg = null;
  }
}
