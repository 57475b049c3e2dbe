/*
 * Connects ContactListFragment's two view fields to its inflated layout. bind looks up each
 * required view by numeric id and casts it into mRecyclerView or tv_contact_status. unbind sets
 * both fields back to null.
 */
package com.velvivik.sayhi.fragment;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;

/**
* Generated class from Butter Knife. Do not modify!
*/
public class ContactListFragment$$ViewBinder<T extends com.velvivik.sayhi.fragment.ContactListFragment> implements ButterKnife.ViewBinder<T> {
@Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, 2131820887, "field 'mRecyclerView'");
    target.mRecyclerView = finder.castView(view, 2131820887, "field 'mRecyclerView'");
    view = finder.findRequiredView(source, 2131820888, "field 'tv_contact_status'");
    target.tv_contact_status = finder.castView(view, 2131820888, "field 'tv_contact_status'");
  }

@Override public void unbind(T target) {
    target.mRecyclerView = null;
    target.tv_contact_status = null;
  }
}
