/*
 * Connects ArchiveFragment's two view fields to its inflated layout. bind finds each required view
 * by numeric id and casts it into lvChats or tvEmpty. unbind clears both fields again.
 */
package com.velvivik.sayhi.fragment;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;

/**
* Generated class from Butter Knife. Do not modify!
*/
public class ArchiveFragment$$ViewBinder<T extends com.velvivik.sayhi.fragment.ArchiveFragment> implements ButterKnife.ViewBinder<T> {
@Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, 2131820886, "field 'lvChats'");
    target.lvChats = finder.castView(view, 2131820886, "field 'lvChats'");
    view = finder.findRequiredView(source, 2131820819, "field 'tvEmpty'");
    target.tvEmpty = finder.castView(view, 2131820819, "field 'tvEmpty'");
  }

@Override public void unbind(T target) {
    target.lvChats = null;
    target.tvEmpty = null;
  }
}
