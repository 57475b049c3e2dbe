/*
 * Wires the login screen's fields to its layout. bind looks up five views in source by id and
 * casts each one into its field on target, and unbind sets those five fields back to null.
 */
package com.velvivik.sayhi.activity;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

public class LoginActivity$$ViewBinder<T extends LoginActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * Each lookup and its cast use the same id. The quoted text only names the field in the error
   * raised when the view is missing or has the wrong type.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, 2131820786, "field 'mBtnGo'");
    target.mBtnGo = finder.castView(view, 2131820786, "field 'mBtnGo'");
    view = finder.findRequiredView(source, 2131820777, "field 'mRelativeLayout'");
    target.mRelativeLayout = finder.castView(view, 2131820777, "field 'mRelativeLayout'");
    view = finder.findRequiredView(source, 2131820784, "field 'mCountryCode'");
    target.mCountryCode = finder.castView(view, 2131820784, "field 'mCountryCode'");
    view = finder.findRequiredView(source, 2131820779, "field 'tv_country'");
    target.tv_country = finder.castView(view, 2131820779, "field 'tv_country'");
    view = finder.findRequiredView(source, 2131820785, "field 'mPhoneNumber'");
    target.mPhoneNumber = finder.castView(view, 2131820785, "field 'mPhoneNumber'");
  }

  /**
   * Call only after bind; the fields then stay null until bound again.
   */
  @Override public void unbind(T target) {
    target.mBtnGo = null;
    target.mRelativeLayout = null;
    target.mCountryCode = null;
    target.tv_country = null;
    target.mPhoneNumber = null;
  }
}
