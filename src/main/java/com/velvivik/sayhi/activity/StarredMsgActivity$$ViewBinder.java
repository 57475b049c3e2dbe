/*
 * Binds the toolbar, message list and empty-state text of a StarredMsgActivity by resource id,
 * each lookup required so a missing view throws, and unbind nulls all three fields.
 */
package com.velvivik.sayhi.activity;

import butterknife.ButterKnife;

import com.velvivik.sayhi.R;

@SuppressWarnings({ "unchecked", "UnusedDeclaration" })
public class StarredMsgActivity$$ViewBinder<T extends com.velvivik.sayhi.activity.StarredMsgActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    target.toolbar = finder.castView(finder.findRequiredView(source, R.id.toolbar, "field 'toolbar'"), R.id.toolbar, "field 'toolbar'");
    target.lvChat = finder.castView(finder.findRequiredView(source, R.id.lvChat, "field 'lvChat'"), R.id.lvChat, "field 'lvChat'");
    target.tvEmpty = finder.castView(finder.findRequiredView(source, R.id.tvEmpty, "field 'tvEmpty'"), R.id.tvEmpty, "field 'tvEmpty'");
  }

  @Override public void unbind(T target) {
    target.toolbar = null;
    target.lvChat = null;
    target.tvEmpty = null;
  }
}
