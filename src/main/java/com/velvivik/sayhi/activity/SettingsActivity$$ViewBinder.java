/*
 * Assigns the toolbar, app bar layout, settings list and root layout of a SettingsActivity by
 * resource id, and nulls the same four fields in unbind. Every lookup is required, so a missing id
 * makes bind throw with the quoted field name in the error.
 */
package com.velvivik.sayhi.activity;

import butterknife.ButterKnife;

import com.velvivik.sayhi.R;

@SuppressWarnings({ "unchecked", "UnusedDeclaration" })
public class SettingsActivity$$ViewBinder<T extends com.velvivik.sayhi.activity.SettingsActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    target.toolbar = finder.castView(finder.findRequiredView(source, R.id.toolbar, "field 'toolbar'"), R.id.toolbar, "field 'toolbar'");
    target.abToolbar = finder.castView(finder.findRequiredView(source, R.id.ab_toolbar, "field 'abToolbar'"), R.id.ab_toolbar, "field 'abToolbar'");
    target.lvItemSettings = finder.castView(finder.findRequiredView(source, R.id.lvItemSettings, "field 'lvItemSettings'"), R.id.lvItemSettings, "field 'lvItemSettings'");
    target.activitySettings = finder.castView(finder.findRequiredView(source, R.id.activity_settings, "field 'activitySettings'"), R.id.activity_settings, "field 'activitySettings'");
  }

  @Override public void unbind(T target) {
    target.toolbar = null;
    target.abToolbar = null;
    target.lvItemSettings = null;
    target.activitySettings = null;
  }
}
