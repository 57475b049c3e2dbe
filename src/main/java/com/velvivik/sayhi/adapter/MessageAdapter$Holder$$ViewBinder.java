/*
 * Fills a message row holder with its views. bind looks up thirteen views by id in the source,
 * casts each one and stores it in the matching holder field; unbind sets the same fields back to
 * null. Every lookup is optional, so a layout that lacks one of these views leaves that field null
 * instead of failing. That is why MessageAdapter checks fields such as iv_attachment_1 and
 * btn_invite for null before using them.
 */
package com.velvivik.sayhi.adapter;

import android.view.View;

import butterknife.ButterKnife;

public class MessageAdapter$Holder$$ViewBinder<T extends MessageAdapter.Holder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // A missing view gives null here rather than an error, and that null is then stored in the
    // field; the field name passed to castView is used only if the found view has the wrong type.
    view = finder.findOptionalView(source, 2131820924, null);
    target.tvTextMessage = finder.castView(view, 2131820924, "field 'tvTextMessage'");
    view = finder.findOptionalView(source, 2131820906, null);
    target.tvTime = finder.castView(view, 2131820906, "field 'tvTime'");
    view = finder.findOptionalView(source, 2131820908, null);
    target.progress_upload = finder.castView(view, 2131820908, "field 'progress_upload'");
    view = finder.findOptionalView(source, 2131820904, null);
    target.iv_download = finder.castView(view, 2131820904, "field 'iv_download'");
    view = finder.findOptionalView(source, 2131820902, null);
    target.tv_audio_text = finder.castView(view, 2131820902, "field 'tv_audio_text'");
    view = finder.findOptionalView(source, 2131820903, null);
    target.progress_download = finder.castView(view, 2131820903, "field 'progress_download'");
    view = finder.findOptionalView(source, 2131820905, null);
    target.ivMsgStatus = finder.castView(view, 2131820905, "field 'ivMsgStatus'");
    view = finder.findOptionalView(source, 2131820917, null);
    target.tv_contact_name = finder.castView(view, 2131820917, "field 'tv_contact_name'");
    view = finder.findOptionalView(source, 2131820918, null);
    target.tv_contact_number = finder.castView(view, 2131820918, "field 'tv_contact_number'");
    view = finder.findOptionalView(source, 2131820919, null);
    target.btn_invite = finder.castView(view, 2131820919, "field 'btn_invite'");
    view = finder.findOptionalView(source, 2131820907, null);
    target.tv_msg_ack = finder.castView(view, 2131820907, "field 'tv_msg_ack'");
    view = finder.findOptionalView(source, 2131820901, null);
    target.iv_attachment_1 = finder.castView(view, 2131820901, "field 'iv_attachment_1'");
    view = finder.findOptionalView(source, 2131820952, null);
    target.iv_attachment_2 = finder.castView(view, 2131820952, "field 'iv_attachment_2'");
  }

  /**
   * Clears every field that bind set, so the holder stops referring to the row's views.
   */
  @Override public void unbind(T target) {
    target.tvTextMessage = null;
    target.tvTime = null;
    target.progress_upload = null;
    target.iv_download = null;
    target.tv_audio_text = null;
    target.progress_download = null;
    target.ivMsgStatus = null;
    target.tv_contact_name = null;
    target.tv_contact_number = null;
    target.btn_invite = null;
    target.tv_msg_ack = null;
    target.iv_attachment_1 = null;
    target.iv_attachment_2 = null;
  }
}
