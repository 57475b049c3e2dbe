/*
 * Binds the four view fields of a RoomListFragment from a source view and clears them again. bind
 * looks up each required view by id and casts it to the field's type, with the quoted field name
 * used in the lookup's error text, so bind must run before the fragment touches these fields.
 */
package com.velvivik.sayhi.fragment;

import android.view.View;

import butterknife.ButterKnife;

public class RoomListFragment$$ViewBinder<T extends com.velvivik.sayhi.fragment.RoomListFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, 2131820886, "field 'lvChats'");
    target.lvChats = finder.castView(view, 2131820886, "field 'lvChats'");
    view = finder.findRequiredView(source, 2131820819, "field 'tvEmpty'");
    target.tvEmpty = finder.castView(view, 2131820819, "field 'tvEmpty'");
    view = finder.findRequiredView(source, 2131820890, "field 'search_room'");
    target.search_room = finder.castView(view, 2131820890, "field 'search_room'");
    view = finder.findRequiredView(source, 2131820891, "field 'fab_new_chat'");
    target.fab_new_chat = finder.castView(view, 2131820891, "field 'fab_new_chat'");
  }

  /**
   * Nulls the same four fields that bind set, so the fragment holds no views after its layout is
   * released.
   */
  @Override public void unbind(T target) {
    target.lvChats = null;
    target.tvEmpty = null;
    target.search_room = null;
    target.fab_new_chat = null;
  }
}
