/*
 * Wires the OTP screen's fields to its layout. bind looks up six views in source by id (the four
 * digit boxes, the submit button and the layout) and casts each one into its field on target;
 * unbind sets all six back to null.
 */
package com.velvivik.sayhi.activity;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import butterknife.ButterKnife;

public class OTPVerifyActivity$$ViewBinder<T extends OTPVerifyActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * A missing view, or one of the wrong type, fails here with the quoted field name in the
   * message.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, 2131820802, "field 'edt_otp_1'");
    target.edt_otp_1 = finder.castView(view, 2131820802, "field 'edt_otp_1'");
    view = finder.findRequiredView(source, 2131820803, "field 'edt_otp_2'");
    target.edt_otp_2 = finder.castView(view, 2131820803, "field 'edt_otp_2'");
    view = finder.findRequiredView(source, 2131820804, "field 'edt_otp_3'");
    target.edt_otp_3 = finder.castView(view, 2131820804, "field 'edt_otp_3'");
    view = finder.findRequiredView(source, 2131820805, "field 'edt_otp_4'");
    target.edt_otp_4 = finder.castView(view, 2131820805, "field 'edt_otp_4'");
    view = finder.findRequiredView(source, 2131820807, "field 'btn_submit'");
    target.btn_submit = finder.castView(view, 2131820807, "field 'btn_submit'");
    view = finder.findRequiredView(source, 2131820799, "field 'mRelativeLayout'");
    target.mRelativeLayout = finder.castView(view, 2131820799, "field 'mRelativeLayout'");
  }

  /**
   * Must clear every field that bind sets; call only after bind.
   */
  @Override public void unbind(T target) {
    target.edt_otp_1 = null;
    target.edt_otp_2 = null;
    target.edt_otp_3 = null;
    target.edt_otp_4 = null;
    target.btn_submit = null;
    target.mRelativeLayout = null;
  }
}
