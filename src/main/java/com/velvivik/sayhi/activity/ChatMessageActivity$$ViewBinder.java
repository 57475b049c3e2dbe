/*
 * Wires each ButterKnife-annotated view field of a ChatMessageActivity to the view with the
 * matching resource id, and later clears those fields. bind looks up every id as a required view,
 * casts it to the field's declared type and assigns it. unbind sets the same fields back to null.
 * The fields therefore hold views only between the two calls, and every field assigned in bind
 * needs a matching line in unbind.
 */
package com.velvivik.sayhi.activity;

import android.view.View;

import butterknife.ButterKnife;

import com.velvivik.sayhi.R;

public class ChatMessageActivity$$ViewBinder<T extends ChatMessageActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * Each pair of calls finds the view by its resource id in the source and assigns it after
   * casting. The quoted string names the field in the error reported when a required view is
   * missing or has the wrong type. The source is whatever the Finder resolves views from; for
   * ButterKnife.bind(this) that is the activity itself.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.toolbar, "field 'toolbar'");
    target.toolbar = finder.castView(view, R.id.toolbar, "field 'toolbar'");
    view = finder.findRequiredView(source, R.id.abToolbar, "field 'abToolbar'");
    target.abToolbar = finder.castView(view, R.id.abToolbar, "field 'abToolbar'");
    view = finder.findRequiredView(source, R.id.lvChat, "field 'lvChat'");
    target.lvChat = finder.castView(view, R.id.lvChat, "field 'lvChat'");
    view = finder.findRequiredView(source, R.id.main_activity_emoji, "field 'main_activity_emoji'");
    target.main_activity_emoji = finder.castView(view, R.id.main_activity_emoji, "field 'main_activity_emoji'");
    view = finder.findRequiredView(source, R.id.etSend, "field 'etSend'");
    target.etSend = finder.castView(view, R.id.etSend, "field 'etSend'");
    view = finder.findRequiredView(source, R.id.cardViewMsg, "field 'cardViewMsg'");
    target.cardViewMsg = finder.castView(view, R.id.cardViewMsg, "field 'cardViewMsg'");
    view = finder.findRequiredView(source, R.id.btnSendMessage, "field 'btnSendMessage'");
    target.btnSendMessage = finder.castView(view, R.id.btnSendMessage, "field 'btnSendMessage'");
    view = finder.findRequiredView(source, R.id.btn_scroll_down, "field 'btn_scroll_down'");
    target.btn_scroll_down = finder.castView(view, R.id.btn_scroll_down, "field 'btn_scroll_down'");
    view = finder.findRequiredView(source, R.id.card_view_down, "field 'card_view_down'");
    target.card_view_down = finder.castView(view, R.id.card_view_down, "field 'card_view_down'");
    view = finder.findRequiredView(source, R.id.tv_title, "field 'tv_title'");
    target.tv_title = finder.castView(view, R.id.tv_title, "field 'tv_title'");
    view = finder.findRequiredView(source, R.id.tvLastSeen, "field 'tvLastSeen'");
    target.tvLastSeen = finder.castView(view, R.id.tvLastSeen, "field 'tvLastSeen'");
    view = finder.findRequiredView(source, R.id.iv_frnd_image, "field 'iv_frnd_image'");
    target.iv_frnd_image = finder.castView(view, R.id.iv_frnd_image, "field 'iv_frnd_image'");
    view = finder.findRequiredView(source, R.id.message_activity_rl_main, "field 'message_activity_rl_main'");
    target.message_activity_rl_main = finder.castView(view, R.id.message_activity_rl_main, "field 'message_activity_rl_main'");
    view = finder.findRequiredView(source, R.id.rl_friend_profile, "field 'rl_friend_profile'");
    target.rl_friend_profile = finder.castView(view, R.id.rl_friend_profile, "field 'rl_friend_profile'");
  }

  /**
   * Nulls exactly the fields that bind assigned, in the same order, so the activity no longer
   * holds references to its views. A field added to bind must also be added here, or it keeps its
   * view after unbinding.
   */
  @Override public void unbind(T target) {
    target.toolbar = null;
    target.abToolbar = null;
    target.lvChat = null;
    target.main_activity_emoji = null;
    target.etSend = null;
    target.cardViewMsg = null;
    target.btnSendMessage = null;
    target.btn_scroll_down = null;
    target.card_view_down = null;
    target.tv_title = null;
    target.tvLastSeen = null;
    target.iv_frnd_image = null;
    target.message_activity_rl_main = null;
    target.rl_friend_profile = null;
  }
}
