/*
 * Looks up the required date view in a row and stores it in the holder's tvDate field, failing if
 * absent; unbind clears that field again.
 */
package com.velvivik.sayhi.adapter;

import android.view.View;

import butterknife.ButterKnife;

public class MessageAdapter$DateHolder$$ViewBinder<T extends MessageAdapter.DateHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, 2131820909, "field 'tvDate'");
    target.tvDate = finder.castView(view, 2131820909, "field 'tvDate'");
  }

  @Override public void unbind(T target) {
    target.tvDate = null;
  }
}
