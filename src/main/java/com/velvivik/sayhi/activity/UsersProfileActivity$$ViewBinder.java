/*
 * Connects the three views that UsersProfileActivity needs from its inflated layout to the
 * activity's fields, and clears those fields again on unbind.
 */
package com.velvivik.sayhi.activity;

import android.view.View;

import butterknife.ButterKnife;

import com.velvivik.sayhi.R;

public class UsersProfileActivity$$ViewBinder<T extends UsersProfileActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * Each lookup is required, so a missing id fails here. The quoted field name is the text the
   * error carries. castView converts the view to the field's declared type.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.container_profile_main, "field 'containerProfileMain'");
    target.containerProfileMain = finder.castView(view, R.id.container_profile_main, "field 'containerProfileMain'");
    view = finder.findRequiredView(source, R.id.toolbar, "field 'toolbar'");
    target.toolbar = finder.castView(view, R.id.toolbar, "field 'toolbar'");
    view = finder.findRequiredView(source, R.id.activity_users_profile, "field 'activityUsersProfile'");
    target.activityUsersProfile = finder.castView(view, R.id.activity_users_profile, "field 'activityUsersProfile'");
  }

  /**
   * Nulls every bound field so the activity stops holding its views once unbinding happens.
   */
  @Override public void unbind(T target) {
    target.containerProfileMain = null;
    target.toolbar = null;
    target.activityUsersProfile = null;
  }
}
